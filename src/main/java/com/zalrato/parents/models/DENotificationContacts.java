package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Flat list of contacts for the thread list, each filled through loadForList.
 */
public class DENotificationContacts
{

    private ArrayList<DENotificationContact> contactList = new ArrayList<>();
    private DEServiceResponse serviceResponse = new DEServiceResponse(true);
    private Context context;

    public DENotificationContacts(Context context)
    {
        super();
        this.context = context;
    }


    public void load(JSONArray jsonParameterInput) throws Exception
    {
        DENotificationContact contact;

        // Loading replaces the list instead of appending to it.
        contactList.clear();

        for (int index=0; index<jsonParameterInput.length(); index++)
        {
            JSONObject jsonParameter = jsonParameterInput.getJSONObject(index);

            contact = new DENotificationContact(context);
            // Each row must carry the keys loadForList reads; a failing row throws and leaves the
            // list with only the rows before it.
            contact.loadForList(jsonParameter);
            contactList.add(contact);
        }
    }

    /**
     * Saves the object itself to JSON structure. Need compatibility with the load(JSONObject)
     * @return    JSON array with the contents of the object save in a valid JSON structure
     * @throws Exception In case fails during load
     */
    public JSONArray save() throws Exception
    {

        // Keeps the list order, and each entry carries both id keys.
        JSONArray jsonArray = new JSONArray();
        for (DENotificationContact notificationContact: contactList)
        {
            JSONObject jsonObject = notificationContact.save();
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Get the response from server requests
     * @return Service response structure containing the response from the server
     */
    public final DEServiceResponse getServiceResponse()
    {
        return serviceResponse;
    }

    /**
     * Set the response from server requests
     * @param serviceResponse The service response to save for future interpretation
     */
    public final void setServiceResponse(DEServiceResponse serviceResponse)
    {
        this.serviceResponse = serviceResponse;
    }

    /**
     * Get the list of message contacts for 'Thread' list
     * @return Return the message contacts for 'Thread' list
     */
    public final ArrayList<DENotificationContact> getContactList()
    {
        return contactList;
    }

    public final void addContact(DENotificationContact contact)
    {
        contactList.add(contact);
    }

    public final void clearContactList(){contactList.clear();}
}
