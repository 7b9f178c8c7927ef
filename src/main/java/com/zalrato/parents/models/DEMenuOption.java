/*
 * Models one menu entry: an identifier, a display name, a bitmap resource id and an update
 * counter. `load` and `save` use the JSON keys "id", "name", "bitmap" and "updates".
 * `getUpdateCountOutput` turns the counter into short badge text.
 */
package com.zalrato.parents.models;

import org.json.JSONObject;

public class DEMenuOption {

    // Data members
    private Integer idMenu;
    private String name;
    private Integer bitmapResource;
    private Integer updateCount;

    // Constructor
    public DEMenuOption() {
        // The counter starts at zero so that `getUpdateCountOutput` can unbox it before any load;
        // the other fields stay null here.
        this.updateCount = 0;
    }

    public DEMenuOption(Integer idMenu, String name, Integer bitmapResource) {
        // Fill data
        this.idMenu = idMenu;
        this.name = name;
        this.bitmapResource = bitmapResource;
        this.updateCount = 0;
    }

    // Data loading
    public void load(JSONObject menuOptionData) throws Exception {
        // Menu identification
        this.setIdMenu(menuOptionData.getInt("id"));
        // `getInt` and `getString` throw if a key is missing or cannot be converted, and fields
        // set before that point keep their new values; for example, a missing "bitmap" leaves the
        // id and name already updated.
        this.setName(menuOptionData.getString("name"));
        // Load bitmap for this menu
        this.setBitmapResource(menuOptionData.getInt("bitmap"));
        // Number of updates
        this.setUpdateCount(menuOptionData.getInt("updates"));
    }

    // Data saving
    public JSONObject save() throws Exception {
        JSONObject menuOptionData = new JSONObject();

        // Save data
        menuOptionData.put("id", this.getIdMenu());
        menuOptionData.put("name", this.getName());
        menuOptionData.put("bitmap", this.getBitmapResource());
        // The keys mirror `load`, so this object can be read back by it, as long as no field is
        // null, since `JSONObject.put` drops a key whose value is null.
        menuOptionData.put("updates", this.getUpdateCount());

        // Return
        return menuOptionData;
    }

    // Getters and setters
    public final Integer getIdMenu() {
        return idMenu;
    }

    public final void setIdMenu(Integer idMenu) {
        this.idMenu = idMenu;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final Integer getBitmapResource() {
        return bitmapResource;
    }

    public final void setBitmapResource(Integer bitmapResource) {
        this.bitmapResource = bitmapResource;
    }

    public final Integer getUpdateCount() {
        return updateCount;
    }

    /**
     * Worked values: 12 gives "+9", 5 gives "5", and 0 or any negative count gives an empty
     * string; a null count set through `setUpdateCount` fails when it is unboxed here.
     */
    public final String getUpdateCountOutput() {
        // Get output value
        if (this.updateCount > 9) {
            // Items greater than 9
            return "+9";
        }
        else if (this.updateCount > 0) {
            // Normal data (number)
            return Integer.toString(this.updateCount);
        }
        else {
            // No data
            return "";
        }
    }

    public final void setUpdateCount(Integer updateCount) {
        this.updateCount = updateCount;
    }
}
