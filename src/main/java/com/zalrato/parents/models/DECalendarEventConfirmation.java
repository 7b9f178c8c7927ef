package com.zalrato.parents.models;

/**
 * One inbox entry: a calendar event with the confirmation of one of its students. The entries of
 * an event share the same event object.
 */
public class DECalendarEventConfirmation {

    private DECalendarEvent event;
    private DECalendarConfirmation confirmation;

    public DECalendarEvent getEvent() {
        return event;
    }

    public void setEvent(DECalendarEvent event) {
        this.event = event;
    }

    public DECalendarConfirmation getConfirmation() {
        return confirmation;
    }

    public void setConfirmation(DECalendarConfirmation confirmation) {
        this.confirmation = confirmation;
    }
}
