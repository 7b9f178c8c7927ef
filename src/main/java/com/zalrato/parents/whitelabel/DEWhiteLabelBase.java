/*
 * Shared helpers for the white-label variants: a badge writer that caps counts and hides empty
 * badges, and two builders of Intents that open DETimelineView with a list of post filter ids.
 */
package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalrato.common.views.DETextView;
import com.zalrato.parents.models.DEMenuUpdates;
import com.zalrato.parents.views.DETimelineView;

import org.json.JSONArray;

public class DEWhiteLabelBase {

    protected void setNotificationUpdate(DETextView text, int count) {
        text.setText(getUpdateCountOutput(count));
        text.setVisibility(text.getText().length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Counts above 9 collapse to "+9" (12 gives "+9"), 1 to 9 print as digits, and zero or
     * negative give an empty string, which setNotificationUpdate turns into View.GONE.
     */
    private String getUpdateCountOutput(int count) {
        if (count > 9)
            return "+9";

        return count > 0 ? Integer.toString(count) : "";
    }

    public Intent getFilteredTimeline(Activity activity, DEMenuUpdates menuUpdate, int filter) {
        return getFilteredTimeline(activity, menuUpdate, new int[] { filter });
    }

    /**
     * Filter ids travel as a JSON array string, so {3, 7} becomes "[3,7]" under "filter.posts";
     * the single-int overload passes a one-element array.
     */
    public Intent getFilteredTimeline(Activity activity, DEMenuUpdates menuUpdate, int[] filters) {
        Intent intent = new Intent(activity.getApplicationContext(), DETimelineView.class);
        JSONArray filter_ids = new JSONArray();
        for (int filter : filters) {
            filter_ids.put(filter);
        }
        intent.putExtra("filter.posts", filter_ids.toString());
        intent.putExtra("enable.publish", menuUpdate.isEnablePublishTimeline());
        return intent;
    }
}
