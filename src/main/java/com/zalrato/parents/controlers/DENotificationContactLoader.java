/*
 * Loads the contacts available for notifications from "getNotificationContactsV2", optionally
 * filtered by a search term and with thumbnail URLs requested. The "data" array of the reply is
 * loaded into one DENotificationContacts created with the activity. getContacts returns that
 * instance.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DENotificationContacts;

import org.json.JSONObject;

// método contato através de notificação
public class DENotificationContactLoader extends DEServiceCaller {
    private DENotificationContacts contacts;
    /**
     * Empty by default, so an empty string is sent when setSearchTerm is never called.
     */
    private String searchTerm = "";

    public DENotificationContactLoader(Activity activity) {
        super(activity, "responsible", "getNotificationContactsV2");
        contacts = new DENotificationContacts(activity);
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        // register code
        JSONObject jsonIn = new JSONObject();
        jsonIn.put("registerCode", getRegisterCode());
        // Flag asking the service to include thumbnail URLs for the contacts.
        jsonIn.put("thumbnailURL", true);
        jsonIn.put("searchTerm", searchTerm);
        return jsonIn;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonOut) throws Exception {
        // The status is set before loading, so a failure is also visible through getContacts.
        contacts.setServiceResponse(serviceResponse);

        if (serviceResponse.isResponseOk()) {
            JSONSafe safeOutput = new JSONSafe(jsonOut);
            contacts.load(safeOutput.getJSONArray("data"));
        }
    }

    public final DENotificationContacts getContacts() {
        return contacts;
    }
}
