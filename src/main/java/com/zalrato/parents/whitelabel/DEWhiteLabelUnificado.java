package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.models.DEMenuUpdates;
import com.zalrato.parents.views.DECalendarEventView;
import com.zalrato.parents.views.DECalendarViewNew;

/**
 * Unificado
 *
 * This version uses the calendar and news sections.
 */
final public class DEWhiteLabelUnificado extends DEWhiteLabelBase implements DEWhiteLabelInterface {

    @Override
    public double getMainMenuTopLeftImageSizePercentage() {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuTopLeftImageSizePercentage();
    }

    @Override
    public double getMainMenuTopRightImageSizePercentage() {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuTopRightImageSizePercentage();
    }

    @Override
    public double getMainMenuBottomLeftImageSizePercentage() {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuBottomLeftImageSizePercentage();
    }

    @Override
    public double getMainMenuBottomRightImageSizePercentage() {
        return DEWhiteLabelFactory.getWhiteLabelDefault().getMainMenuBottomRightImageSizePercentage();
    }

    @Override
    public double getMainMenuCenterImageSizePercentage() {
        return 0.45;
    }

    @Override
    public void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates) {
        // First start with the default menu
        DEWhiteLabelFactory.getWhiteLabelDefault().setupMainMenu(activity, menuUpdates);

        // Now replace the Menu Top Right with News...
        DETextView titleView = (DETextView) activity.findViewById(R.id.titleTopRight);
        titleView.setText(R.string.title_news);

        ImageView iconTopRight = (ImageView) activity.findViewById(R.id.imageTopRight);
        iconTopRight.setImageResource(R.drawable.ic_main_news);

        // And the Menu Bottom Left with Calendar...
        DETextView titleViewBL = (DETextView) activity.findViewById(R.id.titleBottomLeft);
        titleViewBL.setText(R.string.title_calendar);

        ImageView iconBottomLeft = (ImageView) activity.findViewById(R.id.imageBottomLeft);
        iconBottomLeft.setImageResource(R.drawable.ic_main_calendar);
    }

    /**
     * Show or hide the shortcuts used by Unificado
     */
    @Override
    public void setupShortcutMenu(Activity activity, DEMenuUpdates menuUpdates) {
        // The default visibility is applied first. The steps below then override individual
        // shortcuts, each together with its separator so that no separator is left orphaned.
        DEWhiteLabelFactory.getWhiteLabelDefault().setupShortcutMenu(activity, menuUpdates);

        // ARRIVING shown when enabled for the login
        if (DELogin.isArrivingEnabled(activity)) {
            // When arriving is not enabled, the shortcut keeps whatever visibility the default
            // setup gave it. It is not forced to GONE here.
            activity.findViewById(R.id.shortcut_arriving).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_arriving_separator).setVisibility(View.VISIBLE);
        }

        // CLASS EVENTS shown
        activity.findViewById(R.id.shortcut_classdiary_events).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.shortcut_classdiary_events_separator).setVisibility(View.VISIBLE);

        // TEXT hidden
        activity.findViewById(R.id.shortcut_texts).setVisibility(View.GONE);
        activity.findViewById(R.id.shortcut_texts_separator).setVisibility(View.GONE);

        // PHOTO ALBUM hidden
        activity.findViewById(R.id.shortcut_photo_album).setVisibility(View.GONE);
        activity.findViewById(R.id.shortcut_photo_album_separator).setVisibility(View.GONE);

        // TEST RESULTS shown
        activity.findViewById(R.id.shortcut_test_results).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.shortcut_test_results_separator).setVisibility(View.VISIBLE);

        // TEST CONTENTS shown
        activity.findViewById(R.id.shortcut_test_contents).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.shortcut_test_contents_separator).setVisibility(View.VISIBLE);

        // PDF hidden
        activity.findViewById(R.id.shortcut_pdf).setVisibility(View.GONE);
        activity.findViewById(R.id.shortcut_pdf_separator).setVisibility(View.GONE);
    }

    /**
     * Sums the unread counts of the listed timeline types. Types missing from the array add
     * nothing. Type 1 is opened by the center entry but is not counted here. Example: counts {2:3,
     * 7:1} give 4.
     */
    private int getTimelineUnreadCount(DEMenuUpdates menuUpdates){
        int totalUnreadTimeline = 0;
        SparseArray<Integer> sparsearray =  menuUpdates.getTimelineTypeCount();
        int[] timelinetypes = {2, 3, 7, 10, 12, 9, 6, 13, 15, 14};
        for(int i = 0; i <timelinetypes.length;i++){
            // SparseArray.get returns null for an absent key. Unboxing that null would throw, so
            // absent keys are skipped.
            if(sparsearray.get(timelinetypes[i]) != null) {
                totalUnreadTimeline += sparsearray.get(timelinetypes[i]);
            }
        }
        return totalUnreadTimeline;
    }

    /**
     * Unread count for news, which is type 11 only. The sum is 0 when type 11 is absent.
     */
    private int getNewsUnreadCount(DEMenuUpdates menuUpdates){
        int totalUnreadTimeline = 0;
        SparseArray<Integer> sparsearray =  menuUpdates.getTimelineTypeCount();
        int[] timelinetypes = {11};
        for(int i = 0; i <timelinetypes.length;i++){
            if(sparsearray.get(timelinetypes[i]) != null) {
                totalUnreadTimeline += sparsearray.get(timelinetypes[i]);
            }
        }
        return totalUnreadTimeline;
    }

    /**
     * Show notification on all active menu entries
     */
    @Override
    public void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates) {
        // The default handler runs first, so the steps below overwrite its badges for the entries
        // this label repurposes.
        DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuNotificationUpdate(activity, menuUpdates);

        // Reset the count on the top right menu
        DETextView notificationTopRight = (DETextView) activity.findViewById(R.id.notificationTopRight);
        // Clears the default badge on the top right entry. It is set again below with the news
        // count, so the final value is always the news count.
        setNotificationUpdate(notificationTopRight, 0);

        // Last events from calendar
        DETextView notificationBottomLeft = (DETextView) activity.findViewById(R.id.notificationBottomLeft);
        setNotificationUpdate(notificationBottomLeft, menuUpdates.getCalendarCount());
        View subTitleBottomLeft = activity.findViewById(R.id.subTitleBottomLeft);
        // The bottom left subtitle from the default menu is always hidden here, because this entry
        // shows the calendar.
        subTitleBottomLeft.setVisibility(View.GONE);

        // Last updates on diary
        DETextView notificationCenter = (DETextView) activity.findViewById(R.id.notificationCenter);
        // The center badge counts the types in getTimelineUnreadCount. It must stay in step with
        // the type list the center click opens.
        setNotificationUpdate(notificationCenter, getTimelineUnreadCount(menuUpdates));

        // News
        DETextView notificationNews = (DETextView) activity.findViewById(R.id.notificationTopRight);
        setNotificationUpdate(notificationNews, getNewsUnreadCount(menuUpdates));
    }

    /**
     * Show calendar instead of other default menus
     */
    @Override
    public Intent handleMainMenuClick(Activity activity, int idMenu, DEMenuUpdates menuUpdates) {
        Intent intent;
        switch(idMenu) {
            case R.id.menuBottomLeft:
                // The calendar screen depends on the flag in menuUpdates: the new calendar view
                // when it is enabled, the event view otherwise.
                if (menuUpdates.isNewCalendarEnabled()) {
                    intent = new Intent(activity, DECalendarViewNew.class);
                } else {
                    intent = new Intent(activity, DECalendarEventView.class);
                }
                break;
            case R.id.menuTopRight:
                int[] timelineTypes = {11};
                // Calls this label's own getFilteredTimeline, not the default's. Only news, type
                // 11, is shown, which matches getNewsUnreadCount.
                intent = getFilteredTimeline(activity, menuUpdates, timelineTypes);
                break;
            case R.id.menuCenter:
                // This list includes type 1, which the center badge does not count. Keep both
                // lists in mind when changing either.
                int[] types = {2, 3, 7, 1, 10, 12, 9, 6, 13, 15, 14};
                intent = DEWhiteLabelFactory.getWhiteLabelDefault().getFilteredTimeline(activity, menuUpdates, types);
                break;
            default:
                intent = DEWhiteLabelFactory.getWhiteLabelDefault().handleMainMenuClick(activity, idMenu, menuUpdates);
                break;
        }
        return intent;
    }

    @Override
    public String getDefaultSchoolName() {
        return "";
    }
}
