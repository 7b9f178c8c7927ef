package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.common.services.DEServiceResponse;

import org.json.JSONObject;

/**
 * Holds one notification thread: its contacts and its messages, with the last server response.
 */
public class DENotification
{

    private DENotificationMessages messageList = new DENotificationMessages();
    private DENotificationMessageContacts contacts;
    private DEServiceResponse serviceResponse;
    private Context context = null;

    public DENotification(Context context)
    {
        super();
        contacts = new DENotificationMessageContacts(this.context);
        serviceResponse = new DEServiceResponse(true);
        this.context = context;

    }

    /**
     * Both collections are rebuilt from scratch. A missing "contacts" or "notifications" array
     * throws before anything is replaced or after only the contacts are, so a partly loaded object
     * is possible.
     */
    public void load(JSONObject jsonObject) throws Exception
    {
        contacts = new DENotificationMessageContacts(context);
        contacts.load(jsonObject.getJSONArray("contacts"));

        messageList = new DENotificationMessages();
        messageList.load(jsonObject.getJSONArray("notifications"));
    }

    /**
     * Writes the same keys that load reads, so save() output can be fed back into load().
     */
    public JSONObject save() throws Exception
    {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("contacts", contacts.save());
        jsonObject.put("notifications", messageList.save());

        return jsonObject;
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
     * Gets the object with all messages loaded
     * @return messages received and sent
     */
    public final DENotificationMessages getMessages()
    {
        return this.messageList;
    }

    /**
     * Get all contacts related to messages. My contact and my kid contact
     * @return Return the message contacts with my contact and my kid (that teacher sent me messages)
     */
    public final DENotificationMessageContacts getContacts() {return contacts;
    }

    /**
     * Set all contacts related to messages. My contact and my kid contact
     * @param messageContacts Set all contacts related to me and more
     */
    public final void setContacts(DENotificationMessageContacts messageContacts)
    {
        this.contacts = messageContacts;
    }


}
