/*
 * Models a calendar event with its date, start and finish times, and the list of student
 * confirmations, and converts it to and from JSON. load reads the scalar fields, then passes the
 * confirmations array to loadEvents, which builds one DECalendarConfirmation per entry. save does
 * the reverse through saveConfirmations. getUnreadNotification counts the confirmations flagged
 * new.
 */
package com.zalrato.parents.models;

import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DETime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DECalendarEvent {
    
    private Integer idEvent;
    private String name;
    private DEDate date;
    private DETime startTime;
    private DETime finishTime;
    private ArrayList<DECalendarConfirmation> confirmationList;
    
    public DECalendarEvent() {
        // Created empty so that addConfirmation and loadEvents can append without a null check.
        this.confirmationList = new ArrayList<>();
    }
    
    public void load(JSONObject data) throws Exception {
    
        setIdEvent(data.getInt("idEvent"));
        setName(data.getString("name"));
        setDate (new DEDate(data.getString("date")));
        setStartTime (new DETime(data.getString("startTime")));
        setFinishTime (new DETime(data.getString("finishTime")));
        loadEvents(data.getJSONArray("confirmations"));
    }
    
    public void loadEvents(JSONArray data) throws Exception {
    
        // Appends to the existing list without clearing it, so loading twice also keeps the
        // earlier confirmations.
        for (int i = 0; i < data.length(); i++) {

            DECalendarConfirmation cc = new DECalendarConfirmation();
            cc.load(data.getJSONObject(i));
            addConfirmation(cc);
        }
    }
    
    public JSONObject save() throws Exception {
        JSONObject data = new JSONObject();
        data.put("idEvent", getIdEvent());
        data.put("name", getName());
        // Date and times are stored as their toString text, which load passes back to the DEDate
        // and DETime constructors.
        data.put("date", getDate().toString());
        data.put("startTime", getStartTime().toString());
        data.put("finishTime", getFinishTime().toString());

        data.put("confirmations", saveConfirmations());

        return data;
    }

    public JSONArray saveConfirmations() throws Exception {

        JSONArray evArray = new JSONArray();

        for (DECalendarConfirmation ce : getConfirmationList()) {
            JSONObject jsonObject = ce.save();
            evArray.put(jsonObject);
        }

        return evArray;
    }
    
    public final Integer getIdEvent() {
        return idEvent;
    }
    
    public final void setIdEvent(Integer idEvent) {
        this.idEvent = idEvent;
    }
    
    public final String getName() {
        return name;
    }
    
    public final void setName(String name) {
        this.name = name;
    }
    
    public final DEDate getDate() {
        return date;
    }
    
    public final void setDate(DEDate date) {
        this.date = date;
    }
    
    public final DETime getStartTime() {
        return startTime;
    }
    
    public final void setStartTime(DETime startTime) {
        this.startTime = startTime;
    }
    
    public final DETime getFinishTime() {
        return finishTime;
    }
    
    public final void setFinishTime(DETime finishTime) {
        this.finishTime = finishTime;
    }
    
    /**
     * Returns the live list; changes made by callers affect counts and saved output.
     */
    public final ArrayList<DECalendarConfirmation> getConfirmationList() {
        return confirmationList;
    }
    
    public final void addConfirmation(DECalendarConfirmation calendarConfirmation) {
        this.confirmationList.add(calendarConfirmation);
    }
    
    public final Integer getUnreadNotification() {
        
        int qtd = 0;
        
        for (DECalendarConfirmation ce : this.confirmationList) {
            // Each isNew is unboxed, so every confirmation must have it set, as load does; e.g.
            // three confirmations with two flagged new give 2.
            if (ce.isNew()) qtd++;
        }
        
        return qtd;
    }
}
