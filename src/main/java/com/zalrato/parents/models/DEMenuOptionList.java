/*
 * Keeps the ordered list of menu options. The list is either filled with six defaults built from
 * string and drawable resources, or restored from a JSON array, and it can be saved back the same
 * way. `doUpdateList` copies counts from a `DEMenuUpdates` into the calendar, diary and
 * notification entries, found by id. It therefore needs those entries to be present first, either
 * through `doInitMenuEntries` or through loaded data that contains them.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.parents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEMenuOptionList {

    // Data members
    ArrayList<DEMenuOption> menuList;

    // Constructor
    public DEMenuOptionList() {
        // Reset
        menuList = new ArrayList<>();
    }

    // Loading
    public void load(JSONArray menuItemsData) throws Exception {
        // Reset list
        menuList.clear();

        // Run throu all data
        for (int i = 0; i < menuItemsData.length(); i++) {
            // Get this item
            JSONObject menuItemData = menuItemsData.getJSONObject(i);

            // Create this item
            DEMenuOption menuOptionItem = new DEMenuOption();

            // Add result
            menuOptionItem.load(menuItemData);
            menuList.add(menuOptionItem);
        }
    }

    // Creates a JSON array that represents this object
    public JSONArray save() throws Exception {
        JSONArray resultArray = new JSONArray();

        // Run throu all items
        for (DEMenuOption menuItem : menuList) {
            resultArray.put(menuItem.save());
        }

        // Return result
        return resultArray;
    }

    // Initialization
    public void doInitMenuEntries(Context context) throws Exception {
        // Reset list
        menuList.clear();
        // Fill default options
        menuList.add(new DEMenuOption(R.string.menu_diary, context.getString(R.string.menu_diary), R.drawable.ic_diary));
        menuList.add(new DEMenuOption(R.string.menu_notification, context.getString(R.string.menu_notification), R.drawable.ic_notification));
        menuList.add(new DEMenuOption(R.string.menu_calendar, context.getString(R.string.menu_calendar), R.drawable.ic_calendar));
        menuList.add(new DEMenuOption(R.string.menu_medicine, context.getString(R.string.menu_medicine), R.drawable.ic_medicine));
        menuList.add(new DEMenuOption(R.string.menu_data, context.getString(R.string.menu_data), R.drawable.ic_data_maintain));
        menuList.add(new DEMenuOption(R.string.menu_settings, context.getString(R.string.menu_settings), R.drawable.ic_settings));
    }

    // Status update
    public void doUpdateList(DEMenuUpdates updateList) throws Exception {
        // Update item numbers
        this.getById(R.string.menu_calendar).setUpdateCount(updateList.getCalendarCount());
        this.getById(R.string.menu_diary).setUpdateCount(updateList.getDiaryCount());
        this.getById(R.string.menu_notification).setUpdateCount(updateList.getNotificationCount());
    }

    // Private item get by id
    private DEMenuOption getById(Integer idMenu) {
        for (DEMenuOption menuOption : this.menuList) {
            // An option whose id is still null, such as one made by the no-argument constructor
            // and never loaded, throws a NullPointerException at this comparison.
            if (menuOption.getIdMenu().equals(idMenu)) {
                // Found
                return menuOption;
            }
        }
        // Not found
        return null;
    }

    // Getters and Setters
    public final ArrayList<DEMenuOption> getMenuList() {
        // Returns the internal list itself, so any changes made by callers show up in later `save`
        // and `doUpdateList` calls.
        return menuList;
    }
}
