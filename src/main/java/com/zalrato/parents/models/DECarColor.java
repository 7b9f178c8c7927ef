/*
 * Describes one car color by its id and resolves its drawable and display name from resources
 * named after that id. setId with a Context fills both, while load and save copy the stored values
 * without looking anything up. Colors sort by display name.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.parents.R;

import org.json.JSONObject;

public class DECarColor implements Comparable<DECarColor> {

    private Integer             resourceId = 0;
    private String              id = "";
    private String              name = "";

    public DECarColor() {
    }
    public DECarColor(String id, Context context) {
        setId(id, context);
    }


    /**
     * Looks up the drawable "arriving_car_<id>". An empty id or an exception gives the white
     * image, while an id with no such drawable gives getIdentifier's 0.
     */
    private int getColorResourceId(Context context) {
        try {
            if ((id.isEmpty())) {
                return R.drawable.arriving_car_white;
            }
            return context.getResources().getIdentifier("arriving_car_" + id, "drawable", context.getPackageName());
        } catch (Exception ignored) {
        }
        return R.drawable.arriving_car_white;
    }
    /**
     * An unknown id yields resource id 0, whose getString throws and is caught here, so the name
     * becomes empty.
     */
    private String getColorName(Context context) {
        try {
            if ((id.isEmpty()))
                return "";

            return context.getString(context.getResources().getIdentifier("car_color_" + id, "string", context.getPackageName()));
        } catch (Exception ignored) {
        }
        return "";
    }



    public final void load(JSONObject colorObject) throws Exception {
        setResourceId(colorObject.getInt("resourceId"));
        setId(colorObject.getString("id"));
        setName(colorObject.getString("name"));
    }

    public final JSONObject save() throws Exception {
        JSONObject colorObject = new JSONObject();

        colorObject.put("resourceId", getResourceId());
        colorObject.put("id", getId());
        colorObject.put("name", getName());

        return colorObject;
    }


    public Integer getResourceId() {
        return resourceId;
    }
    public void setResourceId(Integer resourceId) {
        this.resourceId = resourceId;
    }

    public String getId() {
        return id;
    }
    /**
     * Changes only the id; resourceId and name keep their old values.
     */
    public void setId(String id) {
        this.id = id;
    }
    public void setId(String id, Context context) {
        this.id = id;
        setResourceId(getColorResourceId(context));
        setName(getColorName(context));
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }



    @Override
    public int compareTo(DECarColor other) {
        // Sorts by the localized name, so list order can change with the device language.
        return this.getName().compareTo(other.getName());
    }
}
