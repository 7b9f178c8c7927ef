/*
 * Holds one gate: its id, display name, Location and a GPS perimeter. load reads it from JSON and
 * save writes it back. save always writes the name under "name", so a saved gate reloads through
 * the first branch of load. Gates sort by name through compareTo, and each gate carries its own
 * service response, which starts as successful.
 */
package com.zalrato.parents.models;

import android.location.Location;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

public class DEGateData implements Comparable<DEGateData> {
    private Integer idGate = 0;
    private String name = "";
    /**
     * One Location object per gate; setLocation(double, double) writes into it in place instead of
     * replacing it.
     */
    private Location location = new Location("destination");
    private int perimeter = 250;
    private DEServiceResponse serviceResponse = new DEServiceResponse(true);

    public final void load(JSONObject jsonObject) throws Exception {
        JSONSafe json = new JSONSafe(jsonObject);
        setIdGate(json.getInt("idGate"));
        // Accepts either key; if neither is present the name keeps its current value, which is ""
        // for a new gate.
        if(json.has("name")){
            setName(json.getString("name"));
        }else if(json.has("gateName")){
            setName(json.getString("gateName"));
        }
        setLocation(json.getDouble("latitude"), json.getDouble("longitude"));
        // Goes through setPerimeter, so a zero or negative gpsPerimeter becomes 250.
        setPerimeter(json.getInt("gpsPerimeter"));
    }

    public final JSONObject save() throws Exception {
        JSONObject json = new JSONObject();
        json.put("idGate", getIdGate());
        json.put("name", getName());
        json.put("latitude", getLocation().getLatitude());
        json.put("longitude",getLocation().getLongitude());
        json.put("gpsPerimeter", getPerimeter());
        return json;
    }

    // Service Response - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final DEServiceResponse getServiceResponse() {
        return serviceResponse;
    }

    public final void setServiceResponse(DEServiceResponse serviceResponse) {
        this.serviceResponse = serviceResponse;
    }

    // idGate - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public Integer getIdGate() {
        return idGate;
    }

    public void setIdGate(Integer idGate) {
        this.idGate = idGate;
    }

    // name - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // location - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Mutates the current Location, so a Location object passed earlier to setLocation(Location)
     * is changed as well.
     */
    public void setLocation(double latitude, double longitude){
        this.location.setLatitude(latitude);
        this.location.setLongitude(longitude);
    }


    // perimeter - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public int getPerimeter() {
        return perimeter;
    }

    public void setPerimeter(int perimeter) {
        // Example: 0 or -5 store 250, while 400 stores 400.
        this.perimeter = perimeter <= 0 ? 250 : perimeter;
    }

    @Override
    public int compareTo(DEGateData gate) {
        return this.getName().compareTo(gate.getName());
    }
}
