package com.zalrato.parents.models;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Messages of a thread keyed by message id; SparseArray keeps them sorted by id.
 */
public class DENotificationMessages
{

    private SparseArray<DENotificationMessage> messageList = new SparseArray<>();

    /**
     * Load JSON with the correspondent fields
     * @param jsonParameterInput JSON to read and extract the contents
     * @throws Exception In case fails during read
     */
    public final void load(JSONArray jsonParameterInput) throws Exception
    {
        // Does not clear first, so loading twice merges into the existing messages.
        for (int index=0; index<jsonParameterInput.length(); index++)
        {
            DENotificationMessage message = new DENotificationMessage();
            message.load(jsonParameterInput.getJSONObject(index));
            // A repeated id replaces the earlier message with the same key.
            messageList.append(message.getIdMessage(), message);
        }
    }

    /**
     * Saves the object itself to JSON structure. Need compatibility with the load(JSONObject)
     * @return    JSON array with the contents of the object save in a valid JSON structure
     * @throws Exception In case fails during load
     */
    public final JSONArray save() throws Exception
    {
        //Save messages
        JSONArray jsonArray = new JSONArray();
        for (int index=0; index < messageList.size(); index++)
        {
            DENotificationMessage message = messageList.valueAt(index);
            JSONObject jsonObject = message.save();
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Get the list of messages related to current thread
     * @return Messages collection related to current Thread
     */
    public final SparseArray<DENotificationMessage> getMessageList() {return messageList;}

    /**
     * Set the list of messages to represent thread
     * @param messageList collection to set
     */
    public final void setMessageList(SparseArray<DENotificationMessage> messageList) {this.messageList = messageList;}

    /**
     * Add messages to the current collection. If the current list is empty the new list is taken as is,
     * otherwise only messages not yet in the collection are added
     * @param messageListToBeAdded Messages to be added to the current collection
     */
    public final void addMessageList(SparseArray<DENotificationMessage> messageListToBeAdded)
    {
        // An empty source leaves the collection unchanged.
        if (messageListToBeAdded.size()<=0) return;

        // When empty, the given array itself is adopted, not copied, so later changes to it show
        // up here.
        if (messageList.size()==0) this.setMessageList(messageListToBeAdded);
        else
        {
            for (int index = 0; index < messageListToBeAdded.size(); index++)
            {
                DENotificationMessage message;
                message = messageListToBeAdded.valueAt(index);
                //Skip messages already in the collection
                if (messageList.get(message.getIdMessage()) == null)
                    messageList.append(message.getIdMessage(), message);
            }
        }
    }
}
