/*
 * Carries the data of a login request (register code, Google token, confirmation and service
 * response) and offers static accessors for settings kept in user preferences. Each static get and
 * set pair reads and writes one preference key through DEUserPreferences. The default gate and car
 * are stored as JSON text produced by their save methods and rebuilt with their load methods.
 * resetDefaults overwrites both with fresh objects and turns the arriving flag off, and the public
 * key constants let other code reach the same stored entries.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.whitelabel.DEWhiteLabelFactory;

import org.json.JSONObject;

public final class DELogin {
    /**
     * Preference keys; the default gate and car entries hold JSON text, and the trip entry holds
     * an int.
     */
    public static final String MULTI_LOGIN = "multiLogin";
    public static final String SCHEMA_NAME = "schemaName";
    public static final String DEFAULT_GATE = "defaultGate";
    public static final String DEFAULT_CAR = "defaultCar";
    public static final String TRIP_ID = "tripId";


    private DEServiceResponse response;
    private String registerCode = "";
    private String googleToken = "";
    private DEConfirmation confirmation = null;

    // Register Code - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final String getRegisterCode() {
        return registerCode;
    }

    public final void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    // Client Confirmation - - - - - - - - - - - - - - - - - - - - - - -

    public final DEConfirmation getConfirmation() {
        return confirmation;
    }

    public final void setConfirmation(DEConfirmation confirmation) {
        this.confirmation = confirmation;
    }

    // Android Device Type - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public static final String getDeviceType() {
        // White-label builds with a custom bundle report "CstAndroid"; every other build reports
        // "FB-Android".
        return DEWhiteLabelFactory.isCustomBundleApp() ? "CstAndroid" : "FB-Android";
    }

    // Google Token - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public String getGoogleToken() {
        return googleToken;
    }

    public void setGoogleToken(String googleToken) {
        this.googleToken = googleToken;
    }

    // Service Response - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public final DEServiceResponse getServiceResponse() {
        return response;
    }

    public final void setServiceResponse(DEServiceResponse response) {
        this.response = response;
    }

    // Is Test User - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public Boolean isTestUser() {
        // Checks this login's own register code through the static overload.
        return isTestUser(registerCode);
    }

    public static Boolean isTestUser(String registerCode) {
        // True only on an exact, case-sensitive match with getTestUserRegisterCode.
        return registerCode.equals(getTestUserRegisterCode());
    }

    public static String getTestUserRegisterCode() {
        return "<TEST_USER_REGISTER_CODE>";
    }

    // # SPLASH SCREEN # //
    private static final String ENABLE_TIMELINE = "EnableTimeline";
    private static final String ENABLE_SPLASH_TEXT = "EnableSplashText";
    private static final String SPLASH_URL = "SplashURL";
    private static final String SPLASH_IMAGE_ID = "SplashImageId";

    // # ARRIVING STATION # //
    private static final String ARRIVING_ENABLED = "arrivingEnabled";
    private static final String FINANCIAL_MURALFEED = "financialMuralFeed";

    public static boolean isTimelineEnabled(Context context) {
        return DEUserPreferences.getBoolean(context, ENABLE_TIMELINE);
    }

    public static boolean isSplashTextEnabled(Context context) {
        return DEUserPreferences.getBoolean(context, ENABLE_SPLASH_TEXT);
    }

    public static void setTimelineEnabled(Context context, boolean enable) {
        DEUserPreferences.setBoolean(context, ENABLE_TIMELINE, enable);
    }

    public static void setSplashTextEnabled(Context context, boolean enable) {
        DEUserPreferences.setBoolean(context, ENABLE_SPLASH_TEXT, enable);
    }

    public static String getSplashURL(Context context) {
        return DEUserPreferences.getString(context, SPLASH_URL);
    }

    public static void setSplashURL(Context context, String value) {
        DEUserPreferences.setString(context, SPLASH_URL, value);
    }

    public static void setArrivingEnabled(Context context, boolean enable) {
        DEUserPreferences.setBoolean(context, ARRIVING_ENABLED, enable);
    }

    public static boolean isArrivingEnabled(Context context) {
        return DEUserPreferences.getBoolean(context, ARRIVING_ENABLED);
    }

    public static void setIsMultipleLogin(Context context, boolean enable) {
        DEUserPreferences.setBoolean(context, MULTI_LOGIN, enable);
    }

    public static boolean isMultipleLogin(Context context) {
        return DEUserPreferences.getBoolean(context, MULTI_LOGIN);
    }

    public static void setSchemaName(Context context, String schemaName) {
        DEUserPreferences.setString(context, SCHEMA_NAME, schemaName);
    }

    public static String getSchemaName(Context context) {
        return DEUserPreferences.getString(context, SCHEMA_NAME);
    }

    public static void setFinancialMuralFeed(Context context, boolean enable) {
        DEUserPreferences.setBoolean(context, FINANCIAL_MURALFEED, enable);
    }

    public static boolean isFinancialMuralFeedEnabled(Context context) {
        return DEUserPreferences.getBoolean(context, FINANCIAL_MURALFEED);
    }

    public static void setTripId(Context context, int tripId){ DEUserPreferences.setInt(context, TRIP_ID, tripId); }

    public static int getTripId(Context context) { return DEUserPreferences.getInt(context, TRIP_ID); }

    /**
     * A trip counts as active only when the stored id is positive; 0 or a negative id means no
     * trip.
     */
    public static boolean isTripActive(Context context) { return DEUserPreferences.getInt(context, TRIP_ID) > 0; }

    /**
     * There are three outcomes: empty stored text gives a new default DECarData, valid JSON gives
     * the loaded car, and a parse or load failure is printed and gives null, so callers must allow
     * for null.
     */
    public static DECarData getDefaultCar(Context context) {

        DECarData defaultCar = null;
        try {
            String defaultCarStringed = DEUserPreferences.getString(context, DEFAULT_CAR);
            // The early return skips parsing, because an empty string is not valid input for
            // JSONObject.
            if (defaultCarStringed.isEmpty()) return new DECarData();

            defaultCar = new DECarData();
            defaultCar.load(new JSONObject(defaultCarStringed));
        } catch (Exception ex) {
            ex.printStackTrace();
            defaultCar = null;
        }
        return defaultCar;
    }

    public static void setDefaultCar(Context context, DECarData carData) {

        try {
            // An exception from save means setString is never reached, so the stored car stays as
            // it was.
            DEUserPreferences.setString(context, DEFAULT_CAR, carData.save().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Has the same three outcomes as getDefaultCar: a new DEGateData for empty text, the loaded
     * gate for valid JSON, and null on failure.
     */
    public static DEGateData getDefaultGate(Context context) {

        DEGateData defaultGate = null;
        try {
            String defaultGateStringed = DEUserPreferences.getString(context, DEFAULT_GATE);
            if (defaultGateStringed.isEmpty()) return new DEGateData();

            defaultGate = new DEGateData();
            // A perimeter of 0 or less in the stored JSON comes back as 250 through
            // DEGateData.setPerimeter.
            defaultGate.load(new JSONObject(defaultGateStringed));
        } catch (Exception ex) {
            ex.printStackTrace();
            defaultGate = null;
        }
        return defaultGate;
    }

    public static void setDefaultGate(Context context, DEGateData gateData) {

        try {
            // An exception from save skips setString, leaving the stored gate unchanged.
            DEUserPreferences.setString(context, DEFAULT_GATE, gateData.save().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After this call the stored gate and car are non-empty JSON of default objects, so
     * getDefaultGate and getDefaultCar load them instead of taking the empty-string branch.
     */
    public static void resetDefaults(Context context){
        setDefaultGate(context, new DEGateData());
        setDefaultCar(context, new DECarData());
        setArrivingEnabled(context, false);
    }
}
