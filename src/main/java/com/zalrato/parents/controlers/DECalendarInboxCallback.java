package com.zalrato.parents.controlers;

/**
 * Implemented by the activity holding the calendar inbox fragments, which is told when an answer
 * changed the stored events so it can refresh what depends on them.
 */
public interface DECalendarInboxCallback {

    void onDataUpdated();
}
