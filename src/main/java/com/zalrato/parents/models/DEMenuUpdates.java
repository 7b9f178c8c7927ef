/*
 * Holds the per-menu unread counts, feature flags, permissions and agenda reminders that come from
 * one server JSON object. load copies that object into fields and fills defaults for optional
 * keys. save writes most of the fields back in a shape load accepts again. The confirmed events
 * become DECalendarEventAlarm objects in alarms. setAndroidAlarms turns them into AlarmManager
 * broadcasts and records the list in user preferences under CALENDAR_ALARMS_TAG, and
 * cancelAndroidAlarms reads that record to cancel the previous round, so scheduling cancels first
 * and saves the new list last.
 */
package com.zalrato.parents.models;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DETime;
import com.zalrato.parents.alarms.AlarmReceiver;
import com.zalrato.parents.alarms.AlarmReceiver2;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Indica a quantidade de novidades para cada menu e guarda os alarmes da agenda
 */
public class DEMenuUpdates {

    private boolean isReviewEnabled;

    public boolean isReviewEnabled() {
        return isReviewEnabled;
    }

    /**
     * Set only through its setter; load and save never touch it.
     */
    private DEServiceResponse serviceResponse;

    private Integer notificationCount = 0;  // qtd de comunicados
    private Integer calendarCount = 0;      // qtd de agenda
    private Integer diaryCount = 0;         // qtd de diário

    private Integer idSchoolImage;
    private Integer timelineCount = 0;
    /**
     * Title and text of the contact-data update request. load fills them from requestTitle and
     * requestDescription, and save does not write them back.
     */
    private String requesDatatUpdateTitle = "", requesDatatUpdateText = "";
    private boolean requestDataIsPhoneRequired, requestDataIsEmailRequired, isContactDataUpdateRequired;
    private String paymentURL = "";
    private boolean isPaymentAlert;
    private String schoolMediaURL = "";
    private boolean isActiveTrip;
    private int idTrip;
    private boolean isMultipleLogin;
    /**
     * Null when the last load had no pendingSurveys key, and save then leaves the key out.
     */
    private JSONArray pendingSurveys;
    private boolean enableAccessControl;

    public String getRequesDatatUpdateTitle() {
        return requesDatatUpdateTitle;
    }

    public String getRequesDatatUpdateText() {
        return requesDatatUpdateText;
    }

    public boolean isRequestDataIsPhoneRequired() {
        return requestDataIsPhoneRequired;
    }

    public boolean isRequestDataIsEmailRequired() {
        return requestDataIsEmailRequired;
    }

    public boolean isContactDataUpdateRequired() { return isContactDataUpdateRequired; }

    public String getPaymentURL(){return paymentURL;}

    public boolean isPaymentAlert(){ return isPaymentAlert; }

    /**
     * One entry per confirmed event, in server order; each position is the alarmIndex that its
     * reminders carry.
     */
    private ArrayList<DECalendarEventAlarm> alarms = new ArrayList<>();

    public ArrayList<DECalendarEventAlarm> getAlarms() {
        return alarms;
    }

    private int unreadDocuments = 0;
    public boolean isCheckinForced() {return forceCheckin;}

    public boolean isCheckinEnabled() {return enableCheckin;}

    public boolean isAccessControlEnabled(){return enableAccessControl;}

    public boolean isNewCalendarEnabled(){
        return enableNewCalendar;
    }

    public JSONArray getPendingSurveys() {
        return pendingSurveys;
    }


    /**
     * carrega do JSON as informações
     */
    public void load(JSONObject result) throws Exception
    {
        // These four counts are required keys: a missing or non-numeric one makes getInt throw out
        // of load, after the fields before it have changed and while the rest stay as they were.
        setCalendarCount(result.getInt("calendarCount"));
        setDiaryCount(result.getInt("diaryCount"));
        setNotificationCount(result.getInt("notificationCount"));
        idSchoolImage = result.getInt("idSchoolImage");
        // Optional keys are checked with has first. A missing key gives 0, "" or false instead of
        // an exception, so each load resets these fields rather than keeping earlier values.
        timelineCount = result.has("timelineCount") ? result.getInt("timelineCount") : 0;
        isPaymentAlert = result.has("isPaymentAlert") && result.getBoolean("isPaymentAlert");
        pendingSurveys = result.has("pendingSurveys") ? result.getJSONArray("pendingSurveys") : null;
        paymentURL = result.has("paymentURL") ? result.getString("paymentURL") : "";
        schoolMediaURL = result.has("schoolMediaURL") ? result.getString("schoolMediaURL") : "";
        unreadDocuments = result.has("unreadDocuments") ? result.getInt("unreadDocuments") : 0;
        enableNewCalendar = result.has("isNewCalendarEnabled") && result.getBoolean("isNewCalendarEnabled");
        enableAccessControl = result.has("isAccessControlEnabled") && result.getBoolean("isAccessControlEnabled");
        enableReportCard = result.has("isReportCardEnabled") && result.getBoolean("isReportCardEnabled");
        isStudentLogin = result.has("isStudentLogin") && result.getBoolean("isStudentLogin");
        enableCheckin = result.has("isCheckinEnabled") && result.getBoolean("isCheckinEnabled");
        forceCheckin = result.has("forceCheckin") && result.getBoolean("forceCheckin");
        isReviewEnabled = result.has("isReviewEnabled") && result.getBoolean("isReviewEnabled");
        isContactDataUpdateRequired = result.has("isContactDataUpdateRequired") && result.getBoolean("isContactDataUpdateRequired");
        requesDatatUpdateTitle = result.has("requestTitle") ? result.getString("requestTitle") : "";
        requesDatatUpdateText = result.has("requestDescription") ? result.getString("requestDescription") : "";
        requestDataIsPhoneRequired = result.has("isPhoneRequired") && result.getBoolean("isPhoneRequired");
        requestDataIsEmailRequired = result.has("isEmailRequired") && result.getBoolean("isEmailRequired");
        isMultipleLogin = result.has("isMultipleLogin") && result.getBoolean("isMultipleLogin");
        // reportReportCardCount is read, and required, only when isReportCardEnabled is true. It
        // is decided here, before the student-login override below, so a student login without
        // that flag still gets a count of 0.
        reportCardCount = enableReportCard ? result.getInt("reportReportCardCount") : 0;

        // An explicit server setting wins; otherwise the button is MAIN_BUTTON when the report
        // card is enabled and HIDE when it is not.
        if(result.has("reportCardIdButtonSetting"))
            reportCardIdButtonSetting = result.getString("reportCardIdButtonSetting");
        else if (enableReportCard)
            reportCardIdButtonSetting = "MAIN_BUTTON";
        else
            reportCardIdButtonSetting = "HIDE";

        // A student login always shows the report card as the main button, overriding both the
        // server setting and the flag.
        if(isStudentLogin) {
            reportCardIdButtonSetting = "MAIN_BUTTON";
            enableReportCard = true;
        }


        // Without an authorizations block, every permission keeps its current value. With the
        // block, each key that is absent or false turns that permission off.
        if (result.has("authorizations")) {
            JSONObject authorizations = result.getJSONObject("authorizations");

            enableMaintainMedicines = authorizations.has("medicine.maintain") && authorizations.getBoolean("medicine.maintain");
            enablePublishTimeline = authorizations.has("timeline.publish") && authorizations.getBoolean("timeline.publish");
            enableSendNotification = authorizations.has("notification.send") && authorizations.getBoolean("notification.send");
            enableNotificationSendStudent = authorizations.has("notification.send.student") && authorizations.getBoolean("notification.send.student");
            enableStudentDataMaintain = authorizations.has("student.data.maintain") && authorizations.getBoolean("student.data.maintain");
            enableStudentPictureMaintain = authorizations.has("student.picture.maintain") && authorizations.getBoolean("student.picture.maintain");
            enableStudentAlergyMaintain = authorizations.has("student.alergy.maintain") && authorizations.getBoolean("student.alergy.maintain");
            enableStudentPickerMaintain = authorizations.has("student.picker.maintain") && authorizations.getBoolean("student.picker.maintain");
            enableResponsibleDataMaintain = authorizations.has("responsible.data.maintain") && authorizations.getBoolean("responsible.data.maintain");
            enableResponsiblePictureMaintain = authorizations.has("responsible.picture.maintain") && authorizations.getBoolean("responsible.picture.maintain");
            enableSendAudio = authorizations.has("responsible.send.audio") && authorizations.getBoolean("responsible.send.audio");
        }

        // Without confirmedEvents, the alarms list keeps whatever it held before this load.
        if (result.has("confirmedEvents"))
            loadAlarms(result.getJSONArray("confirmedEvents"));

        // Two trip formats are accepted. In the activeTrip array, a null or empty array means no
        // trip and the first element supplies idTrip. The other is the flat isActiveTrip/idTrip
        // pair that save writes, so a saved object reloads through the second branch. With neither
        // key, there is no trip.
        if(result.has("activeTrip")) {
            isActiveTrip = result.has("activeTrip") && !result.isNull("activeTrip") && result.getJSONArray("activeTrip").length()>0;
            if(isActiveTrip)
                idTrip = result.getJSONArray("activeTrip").getJSONObject(0).getInt("idTrip");
            else
                idTrip = 0;

        } else if (result.has("isActiveTrip")){
            isActiveTrip = result.getBoolean("isActiveTrip");

            if(isActiveTrip)
                idTrip = result.getInt("idTrip");
            else
                idTrip = 0;
        } else {
            isActiveTrip = false;
            idTrip = 0;
        }

        // Once the block is present, all four keys are required; without it, the guideline fields
        // keep their previous values.
        if (result.has("medicineGuidelines")) {
            JSONObject jsonMedicineGuidelines = result.getJSONObject("medicineGuidelines");
            enableMedicineGuidelines = jsonMedicineGuidelines.getBoolean("isEnabled");
            medicineguidelinesTitle = jsonMedicineGuidelines.getString("title");
            medicineGuidelinesUrl = jsonMedicineGuidelines.getString("mediaUrl");
            medicineGuidelinesFileName = jsonMedicineGuidelines.getString("originalFileName");
        }

        // The SparseArray is not cleared first, so post types from an earlier load on this
        // instance remain, and a repeated idPostType overwrites its count. save does not write
        // these counts.
        if (result.has("timelineTypeCount")) {
            JSONArray timelineData = result.getJSONArray("timelineTypeCount");
            for(int i = 0; i < timelineData.length(); i++)
            {
                JSONObject singleTypeCount = timelineData.getJSONObject(i);
                int idPostType = singleTypeCount.getInt("idPostType");
                int unreadCount = singleTypeCount.getInt("unreadCount");
                timelineTypeCount.append(idPostType, unreadCount);
            }
        }
    }

    /**
     * The true default for enableNewCalendar only holds until the first load, which sets it false
     * when its key is missing.
     */
    private boolean enableMedicineGuidelines, enableNewCalendar = true, isStudentLogin;
    private String medicineguidelinesTitle = "", medicineGuidelinesUrl = "", medicineGuidelinesFileName = "";
    /**
     * Unread counts keyed by idPostType.
     */
    private SparseArray<Integer> timelineTypeCount = new SparseArray<>();

    public SparseArray<Integer> getTimelineTypeCount() {
        return timelineTypeCount;
    }

    public int getUnreadDocuments() {
        return unreadDocuments;
    }

    public boolean isEnableMedicineGuidelines() {
        return enableMedicineGuidelines;
    }

    public boolean isStudentLogin() {
        return isStudentLogin;
    }

    public String getMedicineguidelinesTitle() {
        return medicineguidelinesTitle;
    }

    public String getMedicineGuidelinesUrl() {
        return medicineGuidelinesUrl;
    }

    public String getMedicineGuidelinesFileName() {
        return medicineGuidelinesFileName;
    }


    private boolean enableSendNotification = true;
    /**
     * Serializa as informações em JSON
     */
    public JSONObject save() throws Exception
    {
        // Writes the flat isActiveTrip/idTrip form, the authorization and medicine-guideline
        // blocks, and the report-card fields. It leaves out the contact-data request fields, the
        // timeline type counts and the alarms. Loading this object therefore resets the request
        // fields to ""/false and keeps the type counts and alarms from before.
        JSONObject result = new JSONObject();

        result.put("calendarCount", getCalendarCount());
        result.put("diaryCount", getDiaryCount());
        result.put("notificationCount", getNotificationCount());
        result.put("idSchoolImage", getIdSchoolImage());
        result.put("timelineCount", timelineCount);
        result.put("isPaymentAlert", isPaymentAlert);
        result.put("paymentURL", paymentURL);
        result.put("schoolMediaURL", schoolMediaURL);
        result.put("isActiveTrip", isActiveTrip);
        result.put("idTrip", idTrip);
        result.put("unreadDocuments", unreadDocuments);
        result.put("isNewCalendarEnabled", enableNewCalendar);
        result.put("isAccessControlEnabled", enableAccessControl);
        result.put("isCheckinEnabled", enableCheckin);
        result.put("isReviewEnabled", isReviewEnabled);
        result.put("forceCheckin", forceCheckin);
        result.put("isStudentLogin", isStudentLogin);
        result.put("isMultipleLogin", isMultipleLogin);

        if (pendingSurveys != null)
            result.put("pendingSurveys", pendingSurveys);

        JSONObject authorizations = new JSONObject();
        authorizations.put("medicine.maintain", enableMaintainMedicines);
        authorizations.put("timeline.publish", enablePublishTimeline);
        authorizations.put("notification.send", enableSendNotification);
        authorizations.put("notification.send.student", enableNotificationSendStudent);
        authorizations.put("student.data.maintain", enableStudentDataMaintain);
        authorizations.put("student.picture.maintain", enableStudentPictureMaintain);
        authorizations.put("student.alergy.maintain", enableStudentAlergyMaintain);
        authorizations.put("student.picker.maintain", enableStudentPickerMaintain);
        authorizations.put("responsible.data.maintain", enableResponsibleDataMaintain);
        authorizations.put("responsible.picture.maintain", enableResponsiblePictureMaintain);
        authorizations.put("responsible.send.audio", enableSendAudio);
        result.put("authorizations", authorizations);

        JSONObject medicineGuidelinesJson = new JSONObject();

        medicineGuidelinesJson.put("isEnabled", enableMedicineGuidelines);
        medicineGuidelinesJson.put("title", medicineguidelinesTitle);
        medicineGuidelinesJson.put("mediaUrl", medicineGuidelinesUrl);
        medicineGuidelinesJson.put("originalFileName", medicineGuidelinesFileName);

        result.put("medicineGuidelines", medicineGuidelinesJson);
        // The report-card flag and button setting are written after any student-login override, so
        // a reload returns the overridden values.
        result.put("isReportCardEnabled", enableReportCard);
        result.put("reportReportCardCount", reportCardCount);
        result.put("reportCardIdButtonSetting", reportCardIdButtonSetting);

        return result;
    }

    public String getSchoolMediaURL() {
        return schoolMediaURL;
    }

    /**
     * Preferences key for the JSON array of alarms last scheduled; its length tells
     * cancelAndroidAlarms how many request-code pairs to cancel.
     */
    public static final String CALENDAR_ALARMS_TAG = "CalendarAlarms";


    public boolean isEnableMaintainMedicines() {
        return enableMaintainMedicines;
    }

    public boolean isEnableSendNotification() {
        return enableSendNotification;
    }

    public boolean isEnablePublishTimeline() {
        return enablePublishTimeline;
    }

    public boolean isEnableNotificationSendStudent() {
        return enableNotificationSendStudent;
    }

    public boolean isEnableStudentDataMaintain() {
        return enableStudentDataMaintain;
    }

    public boolean isEnableStudentPictureMaintain() {
        return enableStudentPictureMaintain;
    }

    public boolean isEnableStudentAlergyMaintain() {
        return enableStudentAlergyMaintain;
    }

    public boolean isEnableStudentPickerMaintain() {
        return enableStudentPickerMaintain;
    }

    public boolean isEnableResponsibleDataMaintain() {
        return enableResponsibleDataMaintain;
    }

    public boolean isEnableResponsiblePictureMaintain() {
        return enableResponsiblePictureMaintain;
    }

    public boolean isEnableSendAudio() {
        return enableSendAudio;
    }

    /**
     * Every permission starts true, so until an authorizations block arrives each permission
     * getter returns true. The report card starts off, and check-in starts enabled but not forced.
     */
    private boolean enableMaintainMedicines = true,
            enablePublishTimeline = true,
            enableNotificationSendStudent = true,
            enableStudentDataMaintain = true,
            enableStudentPictureMaintain = true,
            enableStudentAlergyMaintain = true,
            enableStudentPickerMaintain = true,
            enableCheckin = true,
            forceCheckin = false,
            enableResponsibleDataMaintain = true,
            enableResponsiblePictureMaintain = true,
            enableSendAudio = true,
            enableReportCard = false;

    /**
     * Cancels the reminders of the alarms still stored under CALENDAR_ALARMS_TAG by the last load:
     * for each stored index, the broadcasts that setAlarm registers with request codes alarmIndex
     * and -1 - alarmIndex. AlarmManager matches alarms by an equal PendingIntent.
     */
    public void cancelAndroidAlarms(Context context, AlarmManager alarmManager) {
        Intent intent;
        // The receiver class must match the one setAlarm picks on the same SDK level, because
        // cancel only finds PendingIntents whose intents compare equal. Extras are not part of
        // that comparison, so none are added here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(context, AlarmReceiver2.class);
        } else {
            intent = new Intent(context, AlarmReceiver.class);
        }

        try {
            String stored = DEUserPreferences.getString(context, CALENDAR_ALARMS_TAG);
            // The count comes from the list saved by the previous setAndroidAlarms, not from the
            // alarms field, which load may already have replaced. An empty stored string cancels
            // nothing.
            int count = stored.isEmpty() ? 0 : new JSONArray(stored).length();
            for (int alarmIndex = 0; alarmIndex < count; alarmIndex++) {
                alarmManager.cancel(PendingIntent.getBroadcast(context, alarmIndex, intent, 0));
                alarmManager.cancel(PendingIntent.getBroadcast(context, -1 - alarmIndex, intent, 0));
            }
        } catch (Exception e) {
            // Failures, including stored text that is not a JSON array, are reported and
            // swallowed, so the caller goes on scheduling without the old alarms being cancelled.
            new DEBug(this.getClass().getSimpleName(), "cancelAndroidAlarms", e).doReportBug();
        }
    }

    /**
     * Schedules reminders for each alarm that has a time and skips times already past. For
     * example, an event at 14:00 with minutes 30 gets one broadcast at 13:30 under request code
     * alarmIndex. With minutes 0 it gets one at 13:00 under -1 - alarmIndex and one at 14:00 the
     * previous day under alarmIndex.
     */
    public void setAndroidAlarms(Context context) throws Exception{
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Cancelling must happen before the preferences are overwritten at the end, because the
        // stored list says how many old request codes exist. In the reverse order, old reminders
        // at positions beyond the new list's length would stay scheduled.
        cancelAndroidAlarms(context, alarmManager);


        // Taken once, so every alarm in this pass is compared with the same instant.
        DETime timeNow = new DETime();

        int alarmIndex = 0;
        for (DECalendarEventAlarm alarm : alarms) {

            DEDate date = alarm.getDate();
            DETime time = alarm.getTime();
            int minutes = alarm.getMinutes();

            // An alarm without a time gets no reminder but still uses up an index, which keeps
            // alarmIndex equal to its position in the list saved below.
            if (time != null) {

                long now = timeNow.toCalendar().getTimeInMillis();

                if (minutes > 0) {
                    long millis = getAlarmTimeInMilis(date, time, minutes);

                    // A reminder time at or before now is dropped, not fired late.
                    if (millis > now)
                        setAlarm(context, alarmManager, alarmIndex, alarmIndex, millis);

                } else {
                    // sem antecedência definida: avisa uma hora e um dia antes
                    long oneHour = getHourBeforeInMilis(date, time);
                    long oneDay = getDayBeforeInMilis(date, time);

                    // The hour-before reminder takes a negative request code of its own alarmIndex,
                    // so neither the day-before one nor another event's reminder replaces it.
                    if (oneHour > now)
                        setAlarm(context, alarmManager, alarmIndex, -1 - alarmIndex, oneHour);

                    // The day-before reminder uses request code alarmIndex, the same code the
                    // minutes branch uses for this position.
                    if (oneDay > now)
                        setAlarm(context, alarmManager, alarmIndex, alarmIndex, oneDay);
                }
            }

            alarmIndex++;
        }


        // Saved last, so the next cancelAndroidAlarms covers exactly the positions scheduled here.
        DEUserPreferences.setString(context, CALENDAR_ALARMS_TAG, saveAlarms().toString());
    }

    private long getDayBeforeInMilis(DEDate date, DETime time) {
        // Calendar.set with five fields keeps the current second and millisecond, so the result
        // carries those leftovers. The fixed 86,400,000 ms offset is 24 real hours, which across a
        // daylight-saving change is not the same wall-clock time on the previous day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute());

        return calendar.getTimeInMillis() - (1000 * 60 * 60 * 24);
    }

    private long getHourBeforeInMilis(DEDate date, DETime time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute());

        return calendar.getTimeInMillis() - (1000 * 60 * 60);
    }

    /**
     * minutes is a long here, so 1000 * 60 * minutes is computed in long arithmetic; a value of 30
     * subtracts 1,800,000 ms.
     */
    private long getAlarmTimeInMilis(DEDate date, DETime time, long minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.getYear(), date.getMonth(), date.getDay(), time.getHour(), time.getMinute());

        return calendar.getTimeInMillis() - (1000 * 60 * minutes);
    }

    /**
     * Each request code gives its own PendingIntent, so registering one never replaces another.
     * Reusing a request code replaces that alarm.
     */
    private void setAlarm(Context context,  AlarmManager alarmManager, int alarmIndex, int requestCode, long millis) {
        // With flags 0, an existing PendingIntent that matches the request code and intent is
        // reused with its original extras. Each request code here is always paired with the same
        // alarmIndex extra, so the receiver still gets the matching index. From Android O on,
        // setExactAndAllowWhileIdle fires at the exact time even when the device is idle; older
        // versions use set.
        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(context, AlarmReceiver2.class);
            intent.putExtra("isAlarm", true);
            intent.putExtra("alarmIndex", alarmIndex);

            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, PendingIntent.getBroadcast(context, requestCode, intent, 0));

        } else {
            intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("isAlarm", true);
            intent.putExtra("alarmIndex", alarmIndex);

            alarmManager.set(AlarmManager.RTC_WAKEUP, millis, PendingIntent.getBroadcast(context, requestCode, intent, 0));
        }
    }

    public void loadAlarms(JSONArray array) throws Exception {
        // Because the list is cleared first, a failing element leaves only the alarms parsed
        // before it.
        alarms.clear();

        for (int i = 0; i < array.length(); i++) {
            DECalendarEventAlarm pushAlarm = new DECalendarEventAlarm();
            pushAlarm.load(array.getJSONObject(i));

            alarms.add(pushAlarm);
        }
    }

    public JSONArray saveAlarms() throws Exception {
        // Written in list order, so array index i is the alarmIndex given to that alarm's
        // reminders.
        JSONArray array = new JSONArray();

        for (DECalendarEventAlarm alarm : alarms)
            array.put(alarm.save());

        return array;
    }

    /**
     * Holds MAIN_BUTTON, HIDE or the server's own value; empty until load runs.
     */
    private String reportCardIdButtonSetting = "";

    public final boolean isActiveTrip(){
        return isActiveTrip;
    }

    public int  getIdTrip(){
        return idTrip;
    }

    public final DEServiceResponse getServiceResponse()
    {
        return serviceResponse;
    }
    public final void setServiceResponse(DEServiceResponse serviceResponse)
    {
        this.serviceResponse = serviceResponse;
    }

    public final Integer getNotificationCount()
    {
        return notificationCount;
    }

    public final void setNotificationCount(Integer notificationCount)
    {
        this.notificationCount = notificationCount;
    }

    public final Integer getCalendarCount()
    {
        return calendarCount;
    }

    public final void setCalendarCount(Integer calendarCount)
    {
        this.calendarCount = calendarCount;
    }

    public final Integer getDiaryCount()
    {
        return diaryCount;
    }

    public final void setDiaryCount(Integer diaryCount)
    {
        this.diaryCount = diaryCount;
    }

    public final Integer getIdSchoolImage()
    {
        return idSchoolImage;
    }

    /**
     * Null until load runs; getReportCardCount reports 0 in that case.
     */
    private Integer reportCardCount;

    public Integer getTimelineCount() {
        return timelineCount;
    }

    public Integer getReportCardCount() {
        return reportCardCount != null ? reportCardCount : 0;
    }

    public boolean isReportCardEnabled() {
        return enableReportCard;
    }

    public void setEnableReportCard(boolean enableReportCard) {
        this.enableReportCard = enableReportCard;
    }

    public void setReportCardIdButtonSetting(String reportCardIdButtonSetting) {
        this.reportCardIdButtonSetting = reportCardIdButtonSetting;
    }

    public String getReportCardIdButtonSetting() {
        return reportCardIdButtonSetting;
    }

    public boolean isMultipleLogin() {
        return isMultipleLogin;
    }

    public void setMultipleLogin(boolean multipleLogin) {
        isMultipleLogin = multipleLogin;
    }
}
