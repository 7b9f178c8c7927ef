package com.zalrato.parents.models;

import android.content.Context;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Splits thread contacts into my own contact, responsibles, and professionals, keyed by contact
 * id.
 */
public class DENotificationMessageContacts
{
    //Your own details
    private DENotificationContact myContact;

    //Mom-Dad, Advisor, Level manager, Director etc.
    private SparseArray<DENotificationContact> destinationContactResponsibles = new SparseArray<>();

    //teacher related
    private SparseArray<DENotificationContact> destinationContactProfessinals = new SparseArray<>();
    private Context context;

    public DENotificationMessageContacts(Context context)
    {
        super();
        this.myContact = new DENotificationContact(this.context);
        this.context = context;
    }

    /**
     * Clears both maps but keeps myContact, so a payload without an "isMe" entry leaves the
     * previous one in place.
     */
    public final void load(JSONArray jsonParameterInput) throws Exception
    {
        DENotificationContact notificationContact;
        destinationContactResponsibles.clear();
        destinationContactProfessinals.clear();

        for (int index=0; index<jsonParameterInput.length(); index++)
        {
            JSONObject jsonParameter = jsonParameterInput.getJSONObject(index);

            notificationContact = new DENotificationContact(context);
            notificationContact.load(jsonParameter);

            // A contact with id 0 ends the whole load, and later array entries are not read.
            if (notificationContact.getIdContact().equals(0)){
                return;
            }
            // isMe is checked before isResponsible, so my own entry never goes into either map.
            if (notificationContact.isMe())
                this.myContact  = notificationContact;
            else if (notificationContact.isResponsible())
                destinationContactResponsibles.append (notificationContact.getIdContact(), notificationContact);
            else
                destinationContactProfessinals.append (notificationContact.getIdContact(), notificationContact);
        }
    }

    /**
     * Saves the object itself to JSON structure. Need compatibility with the load(JSONObject)
     * @return    JSON array with the contents of the object save in a valid JSON structure
     * @throws Exception In case fails during load
     */
    public final JSONArray save() throws Exception
    {
        JSONArray jsonArray = new JSONArray();

        // Output order is responsibles, then professionals, then my contact. load() sorts them by
        // their flags, so this order is not needed to read them back.
        for (int index=0; index < destinationContactResponsibles.size(); index++)
        {
            DENotificationContact notificationContact = destinationContactResponsibles.valueAt(index);
            JSONObject jsonObject = notificationContact.save();
            jsonArray.put(jsonObject);
        }

        for (int index=0; index < destinationContactProfessinals.size(); index++)
        {
            DENotificationContact notificationContact = destinationContactProfessinals.valueAt(index);
            JSONObject jsonObject = notificationContact.save();
            jsonArray.put(jsonObject);
        }

        // myContact is always written, even when it was never loaded.
        jsonArray.put(myContact.save());
        return jsonArray;
    }

    /**
     * Get the list of message Responsible (kids) collection
     * @return Return the message Responsible (kids) collection
     */
    public final SparseArray<DENotificationContact> getDestinationContactResponsibles()
    {return destinationContactResponsibles;}

    /**
     * Get the list of professionals related to the messages
     * @return Return the Professinal collection
     */
    public final SparseArray<DENotificationContact> getDestinationContactProfessionals(){
        return destinationContactProfessinals; }

    /**
     * Get one single destination contact from the responsibles or professionals list
     * @param idContact idContact of the destination contact to get
     * @param isResponsible   Flag to confirm if the contact reference is responsible or professional
     * @return Contact found in the list
     */
    public final DENotificationContact getDestinationContact(Integer idContact, Boolean isResponsible)
    {return isResponsible ? destinationContactResponsibles.get(idContact) : destinationContactProfessinals.get(idContact);}

    /**
     * Add destination contacts to the dictionary if professionals or responsible list
     * @param destinationContactSource contacts to copy into this collection; contacts already present are skipped
     */
    public final void addDestinationContacts(SparseArray<DENotificationContact> destinationContactSource)
    {
        // Existing entries win: a contact whose id is already present in the matching map is not
        // replaced.
        for (int index=0; index< destinationContactSource.size(); index++)
        {
            DENotificationContact notificationContact = destinationContactSource.valueAt(index);

            if (notificationContact.isResponsible())
            {
                if (destinationContactResponsibles.get(notificationContact.getIdContact()) == null)
                    destinationContactResponsibles.append(notificationContact.getIdContact(), notificationContact);
            }
            else
            if (destinationContactProfessinals.get(notificationContact.getIdContact()) == null)
                destinationContactProfessinals.append(notificationContact.getIdContact(), notificationContact);
        }
    }

    /**
     * Get my own details with related kids
     * @return Return my own details
     */
    public final DENotificationContact getMyContact()
    {
        return myContact;
    }

    /**
     * Set my own details with related kids
     * @param myContact set my own details
     */
    public final void setMyContact(DENotificationContact myContact)
    {
        this.myContact = myContact;
    }

    /**
     * Sets my own details unless the contact id is 0
     * @param myContact set my own details
     */
    public final void addMyContact(DENotificationContact myContact)
    {
        // An id of 0 marks an empty contact, so it never overwrites the current one.
        if (!myContact.getIdContact().equals(0))
            this.myContact = myContact;
    }
}
