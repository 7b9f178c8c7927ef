/*
 * Holds one car of a responsible person, with its plate, model, color id and sharing flag, plus a
 * DEServiceResponse object. load reads the ids through loadID and the other fields through
 * JSONSafe, and save writes every field back under plain keys. The color id is turned into a
 * drawable and a display name on demand, from resources named after it.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.R;

import org.json.JSONObject;

public class DECarData {

    private Integer             idCar = 0;
    private Integer             idResponsible = 0;
    /**
     * A new car starts out shared and white.
     */
    private boolean             isShared = true;
    private String              plate = "";
    private String              model = "";
    private String              color = "white";
    private DEServiceResponse   serviceResponse = new DEServiceResponse(true);

    public DECarData() {}



    public final void load(JSONObject carJSON) throws Exception {

        JSONSafe jsonSafe = new JSONSafe(carJSON);

        this.loadID(carJSON);
        setShared(jsonSafe.getBoolean("isShared"));
        setPlate(jsonSafe.getString("plate"));
        setModel(jsonSafe.getString("model"));
        setColor(jsonSafe.getString("color"));

    }

    /**
     * Reads only the two ids. With {"FK_idResponsible":0,"idResponsible":7}, the responsible id
     * becomes 7 because the 0 triggers the second read.
     */
    public final void loadID(JSONObject carJSON) throws Exception {

        JSONSafe jsonSafe = new JSONSafe(carJSON);

        setIdCar(jsonSafe.getInt("idCar"));
        setIdResponsible(jsonSafe.getInt("FK_idResponsible"));
        // Fall back to the plain key when the foreign key is absent
        if (getIdResponsible() == 0) {
            setIdResponsible(jsonSafe.getInt("idResponsible"));
        }

    }

    public final JSONObject save() throws Exception {
        JSONObject object = new JSONObject();
        // Written as "idResponsible", so a saved object loads back through the second read in
        // loadID.
        object.put("idResponsible", getIdResponsible());
        object.put("idCar", getIdCar());
        object.put("isShared", isShared());
        object.put("plate", getPlate());
        object.put("model", getModel());
        object.put("color", getColor());

        return object;
    }



    public final DEServiceResponse getServiceResponse() { return  this.serviceResponse; }
    public final void setServiceResponse(DEServiceResponse serviceResponse) { this.serviceResponse = serviceResponse; }



    public Integer getIdResponsible() {
        return idResponsible;
    }
    public void setIdResponsible(Integer idResponsible) { this.idResponsible = idResponsible; }

    public Integer getIdCar() {
        return idCar;
    }
    public void setIdCar(Integer idCar) { this.idCar = idCar; }


    public boolean isShared() {
        return isShared;
    }
    public void setShared(boolean shared) {
        isShared = shared;
    }

    public String getPlate() {
        return plate;
    }
    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getModel() {
        return model;
    }
    /**
     * Gives the model, a space, then the color name, for example "Sedan Blue". With an empty or
     * unknown color the text ends in a space, as in "Sedan ".
     */
    public String getDescription(Context context) {
        return getModel().concat(" ").concat(getColorName(context));
    }
    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }
    /**
     * An empty color or any exception from the lookup also gives the white image.
     */
    public int getColorResourceId(Context context) {

        try {

            if ((color.isEmpty()))
            return R.drawable.arriving_car_white;

            // Same name-based lookup as DECarColor; an unknown color falls back to the white
            // image.
            int resourceId = context.getResources().getIdentifier("arriving_car_" + color, "drawable", context.getPackageName());
            if (resourceId != 0)
                return resourceId;

        } catch (Exception ignored) {
        }
        return R.drawable.arriving_car_white;
    }
    /**
     * Empty for an empty color, or when no "car_color_<color>" string exists, since getString on
     * id 0 throws and is caught.
     */
    public String getColorName(Context context) {
        try {
            if ((color.isEmpty()))
                return "";

            return context.getString(context.getResources().getIdentifier("car_color_" + color, "string", context.getPackageName()));

        } catch (Exception ignored) {
        }
        return "";
    }

}
