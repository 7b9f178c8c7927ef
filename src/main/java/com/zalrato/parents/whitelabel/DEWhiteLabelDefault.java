/*
 * Supplies the standard main-menu behaviour, used directly or as the delegate of other variants:
 * it fixes tile image sizes, picks each tile's title and icon, shows or hides shortcut entries,
 * writes badge counts and maps tile clicks to activity Intents. Every decision reads flags from
 * DELogin for the given activity and from the DEMenuUpdates argument, and no state is kept between
 * calls. The report-card setting ties the methods together: "MAIN_BUTTON" makes the bottom-right
 * tile the report card in its title, badge and click target, while "MAIN_LEFT" moves it into the
 * shortcut menu and the extras indicator.
 */
package com.zalrato.parents.whitelabel;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zalrato.common.views.DETextView;
import com.zalrato.parents.R;
import com.zalrato.parents.models.DELogin;
import com.zalrato.parents.models.DEMenuUpdates;
import com.zalrato.parents.views.DEArrivingView;
import com.zalrato.parents.views.DECalendarEventView;
import com.zalrato.parents.views.DECalendarViewNew;
import com.zalrato.parents.views.DEDiaryViewList;
import com.zalrato.parents.views.DEEmbedUI5;
import com.zalrato.parents.views.DEHealthMenuView;
import com.zalrato.parents.views.DEMainMenu;
import com.zalrato.parents.views.DENotificationContactListView;
import com.zalrato.parents.views.DEReportCardView;
import com.zalrato.parents.views.DETimelineView;

/**
 * Has no fields, so the fresh instances that DEWhiteLabelFactory.getWhiteLabelDefault hands to the
 * EstrelaDoSaber and Fundamental variants all behave alike.
 */
public final class DEWhiteLabelDefault extends DEWhiteLabelBase implements DEWhiteLabelInterface {

    public double getMainMenuCenterImageSizePercentage() { return 0.4; }
    /**
     * The other three corners return this value, so changing 0.2 here resizes all four corner
     * images; the center stays at 0.4.
     */
    public double getMainMenuTopLeftImageSizePercentage() { return 0.2; }

    /**
     * Fallback school name, which Fundamental reuses by delegation.
     */
    public String getDefaultSchoolName() { return "Minha Agenda"; }

    @Override
    public double getMainMenuTopRightImageSizePercentage() {
        return getMainMenuTopLeftImageSizePercentage();
    }

    @Override
    public double getMainMenuBottomLeftImageSizePercentage() {
        return getMainMenuTopLeftImageSizePercentage();
    }

    @Override
    public double getMainMenuBottomRightImageSizePercentage() {
        return getMainMenuTopLeftImageSizePercentage();
    }

    /**
     * Only the center, bottom-left and bottom-right tiles get titles and icons here; the top tiles
     * keep what the layout defines.
     */
    public void setupMainMenu(Activity activity, DEMenuUpdates menuUpdates) {
        // The center title follows the timeline flag, the same test
        // handleMainMenuNotificationUpdate uses for the center badge and handleMainMenuClick uses
        // for the target screen.
        if (DELogin.isTimelineEnabled(activity)) {
            DETextView centerTitle = ((DETextView) activity.findViewById(R.id.titleCenter));
            centerTitle.setText(activity.getResources().getString(R.string.timeline_title));
        } else {
            DETextView centerTitle = ((DETextView) activity.findViewById(R.id.titleCenter));
            centerTitle.setText(activity.getResources().getString(R.string.menu_diary));
        }

        // With arriving enabled, bottom-left is the arriving tile; otherwise it shows class
        // activities, and a click then opens DEEmbedUI5 with "studentTasks".
        if (DELogin.isArrivingEnabled(activity)) {
            ((DETextView) activity.findViewById(R.id.titleBottomLeft)).setText(R.string.title_arriving);
            ((ImageView) activity.findViewById(R.id.imageBottomLeft)).setImageResource(R.drawable.arriving_main_white);
        } else {
            ((DETextView) activity.findViewById(R.id.titleBottomLeft)).setText(R.string.class_activities);
            ((ImageView) activity.findViewById(R.id.imageBottomLeft)).setImageResource(R.drawable.ic_main_class);
        }

        // Only the exact value "MAIN_BUTTON" puts the report card on the bottom-right tile; any
        // other value, "MAIN_LEFT" included, shows health there.
        boolean reportCard = menuUpdates.getReportCardIdButtonSetting().equals("MAIN_BUTTON");
        if (reportCard) {
            ((DETextView) activity.findViewById(R.id.titleBottomRight)).setText(R.string.title_report_card);
            ((ImageView) activity.findViewById(R.id.imageBottomRight)).setImageResource(R.drawable.ic_main_report_card);
        } else {
            ((DETextView) activity.findViewById(R.id.titleBottomRight)).setText(R.string.title_health);
            ((ImageView) activity.findViewById(R.id.imageBottomRight)).setImageResource(R.drawable.ic_main_health);
        }

    }

    /**
     * Hidden entries use View.GONE, so they take no space in the shortcut list; each DELogin flag
     * is read once up front.
     */
    public void setupShortcutMenu(Activity activity, DEMenuUpdates menuUpdates) {
        boolean isArrivingActive = DELogin.isArrivingEnabled(activity);
        boolean isFinancialActive = DELogin.isFinancialMuralFeedEnabled(activity);
        boolean isMultipleLogin = DELogin.isMultipleLogin(activity);

        // Student logins hide the parent-oriented shortcuts such as profile, medicines, financial
        // and report card; the blocks after this if/else (login switching, tests, class, access)
        // still apply to students.
        if (menuUpdates.isStudentLogin()) {
            activity.findViewById(R.id.cars_shortcut_seprator).setVisibility(View.GONE);

            activity.findViewById(R.id.shortcut_texts_separator).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_arriving).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_arriving_separator).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_reportcard).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_medicines).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_medicines_separator).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_medicine_records).setVisibility(View.GONE);

            activity.findViewById(R.id.shortcut_financial).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_financial_separator).setVisibility(View.GONE);
            activity.findViewById(R.id.profile).setVisibility(View.GONE);
            activity.findViewById(R.id.line_shortcut_cars).setVisibility(View.GONE);
            activity.findViewById(R.id.cars_shortcut).setVisibility(View.GONE);
        } else {
            // For other logins, medicines and profile are always shown, while the cars, financial
            // and report-card shortcuts follow their flags.
            activity.findViewById(R.id.cars_shortcut_seprator).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_texts_separator).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_medicines).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_medicines_separator).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_medicine_records).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.profile).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.cars_shortcut).setVisibility(isArrivingActive ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.line_shortcut_cars).setVisibility(isArrivingActive ? View.VISIBLE : View.GONE);

            activity.findViewById(R.id.shortcut_financial).setVisibility(isFinancialActive ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.shortcut_financial_separator).setVisibility(isFinancialActive ? View.VISIBLE : View.GONE);

            // The arriving shortcut is hidden in both branches whatever the arriving flag; with
            // arriving enabled the feature shows on the bottom-left main tile instead.
            activity.findViewById(R.id.shortcut_arriving).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_arriving_separator).setVisibility(View.GONE);

            // Only "MAIN_LEFT" shows the report-card shortcut; with "MAIN_BUTTON" it stays hidden
            // because the card is already on the bottom-right main tile.
            boolean reportCard = menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT");
            if (reportCard) {
                activity.findViewById(R.id.shortcut_reportcard).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(R.id.shortcut_reportcard).setVisibility(View.GONE);
                activity.findViewById(R.id.shortcut_reportcard_separator).setVisibility(View.GONE);
            }
        }

        // The four change-login entries and their title appear only for multiple logins, for
        // students and parents alike.
        if (isMultipleLogin) {
            activity.findViewById(R.id.shortcut_change_login_1).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_change_login_2).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_change_login_3).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_change_login_4).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.shortcut_title_login).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.shortcut_change_login_1).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_change_login_2).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_change_login_3).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_change_login_4).setVisibility(View.GONE);
            activity.findViewById(R.id.shortcut_title_login).setVisibility(View.GONE);
        }

        // Test results and test contents shortcuts are hidden in every case in this variant.
        activity.findViewById(R.id.shortcut_test_results).setVisibility(View.GONE);
        activity.findViewById(R.id.shortcut_test_results_separator).setVisibility(View.GONE);
        activity.findViewById(R.id.shortcut_test_contents).setVisibility(View.GONE);
        activity.findViewById(R.id.shortcut_test_contents_separator).setVisibility(View.GONE);

        // The class shortcut follows the arriving flag even for students, since it sits outside
        // the student check; with arriving off, class activities sit on the bottom-left main tile
        // instead.
        activity.findViewById(R.id.shortcut_class).setVisibility(isArrivingActive ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.shortcut_class_separator).setVisibility(isArrivingActive ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.shortcut_access).setVisibility(menuUpdates.isAccessControlEnabled() ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.shortcut_access_separator).setVisibility(menuUpdates.isAccessControlEnabled() ? View.VISIBLE : View.GONE);
    }


    /**
     * Each badge goes through setNotificationUpdate, so it caps at "+9" and vanishes at zero; the
     * bottom-left badge always receives 0 and is therefore always hidden.
     */
    @SuppressWarnings({"WeakerAccess", "RedundantStringToString"})
    public void handleMainMenuNotificationUpdate(Activity activity, DEMenuUpdates menuUpdates) {
        setNotificationUpdate(((DETextView) activity.findViewById(R.id.notificationTopLeft)), menuUpdates.getNotificationCount());
        setNotificationUpdate(((DETextView) activity.findViewById(R.id.notificationTopRight)), menuUpdates.getCalendarCount());
        setNotificationUpdate(((DETextView) activity.findViewById(R.id.notificationBottomLeft)), 0);

        // The report-card count shows on the bottom-right badge only when the card is the main
        // button; otherwise health is shown there with no badge.
        if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_BUTTON"))
            setNotificationUpdate(((DETextView) activity.findViewById(R.id.notificationBottomRight)), menuUpdates.getReportCardCount());
        else
            setNotificationUpdate(((DETextView) activity.findViewById(R.id.notificationBottomRight)), 0);

        if (DELogin.isTimelineEnabled(activity)) {
            setNotificationUpdate(((DETextView) activity.findViewById(R.id.notificationCenter)), menuUpdates.getTimelineCount());
        } else {
            setNotificationUpdate(((DETextView) activity.findViewById(R.id.notificationCenter)), menuUpdates.getDiaryCount());
        }

        // The extras indicator turns on for any unread document, or for a positive report-card
        // count while the card sits in the shortcut menu. Example: 0 unread documents, setting
        // "MAIN_BUTTON" and 5 report cards give GONE, since that 5 is already on the bottom-right
        // badge.
        if (menuUpdates.getUnreadDocuments() > 0
                || ((menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT")) && (menuUpdates.getReportCardCount() > 0))) {
            activity.findViewById(R.id.notificationExtras).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.notificationExtras).setVisibility(View.GONE);
        }

        activity.findViewById(R.id.highlight_documents).setVisibility((menuUpdates.getUnreadDocuments() > 0) ? View.VISIBLE : View.GONE);
        // highlight_report_card is changed only under "MAIN_LEFT"; for any other setting its
        // visibility stays as it was.
        if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_LEFT")) {
            activity.findViewById(R.id.highlight_report_card).setVisibility((menuUpdates.getReportCardCount() > 0) ? View.VISIBLE : View.GONE);
        }

        // The bottom-left subtitle is visible only when arriving is enabled and a trip is active.
        if (DELogin.isArrivingEnabled(activity)) {
            activity.findViewById(R.id.subTitleBottomLeft).setVisibility(DELogin.isTripActive(activity) ? View.VISIBLE : View.GONE);
        } else {
            activity.findViewById(R.id.subTitleBottomLeft).setVisibility(View.GONE);
        }

    }

    /**
     * Maps a clicked tile id to the Intent to start, using the activity as context; it never
     * returns null, because any other id falls to an Intent for DEMainMenu.
     */
    @SuppressWarnings("ConstantConditions")
    public Intent handleMainMenuClick(Activity activity, int id, DEMenuUpdates menuUpdates) {
        Intent intent;
        switch (id) {
            // Only the timeline receives the publish flag; the diary list gets no extras.
            case R.id.menuCenter:
                if (DELogin.isTimelineEnabled(activity)) {
                    intent = new Intent(activity, DETimelineView.class);
                    intent.putExtra("enable.publish", menuUpdates.isEnablePublishTimeline());
                } else {
                    intent = new Intent(activity, DEDiaryViewList.class);
                }
                break;
            case R.id.menuTopRight:
                if (menuUpdates.isNewCalendarEnabled())
                    intent = new Intent(activity, DECalendarViewNew.class);
                else
                    intent = new Intent(activity, DECalendarEventView.class);

                break;
            // The contact list receives the student-login flag plus the send, audio and
            // student-send permissions as boolean extras.
            case R.id.menuTopLeft:
                intent = new Intent(activity, DENotificationContactListView.class);
                intent.putExtra("isStudentLogin", menuUpdates.isStudentLogin());
                intent.putExtra("enable.send", menuUpdates.isEnableSendNotification());
                intent.putExtra("enable.send.audio", menuUpdates.isEnableSendAudio());
                intent.putExtra("notification.send.student", menuUpdates.isEnableNotificationSendStudent());
                break;
            case R.id.menuBottomLeft:
                if (DELogin.isArrivingEnabled(activity)) {
                    intent = new Intent(activity, DEArrivingView.class);
                } else {
                    intent = new Intent(activity, DEEmbedUI5.class);
                    intent.putExtra("initialView", "studentTasks");
                }
                break;
            // This is the same "MAIN_BUTTON" test as in setupMainMenu, so the tile opens the
            // screen its title names; the health menu receives check-in, medicine and guideline
            // settings.
            case R.id.menuBottomRight:
                if (menuUpdates.getReportCardIdButtonSetting().equals("MAIN_BUTTON")) {
                    intent = new Intent(activity, DEReportCardView.class);
                } else {
                    intent = new Intent(activity, DEHealthMenuView.class);
                    intent.putExtra("enable.checkin", menuUpdates.isCheckinEnabled());
                    intent.putExtra("enable.maintain", menuUpdates.isEnableMaintainMedicines());

                    intent.putExtra("guidelines.enable", menuUpdates.isEnableMedicineGuidelines());
                    intent.putExtra("guidelines.title", menuUpdates.getMedicineguidelinesTitle());
                    intent.putExtra("guidelines.mediaUrl", menuUpdates.getMedicineGuidelinesUrl());
                    intent.putExtra("guidelines.fileName", menuUpdates.getMedicineGuidelinesFileName());
                }
                break;
            default:
                intent = new Intent(activity, DEMainMenu.class);
                break;
        }
        return intent;
    }
}
