/*
 * Carries the fields of an email login or password reset: email, password, register code, DEToken,
 * Google token, confirmation and service response. Its static preference accessors repeat those of
 * DELogin with the same key strings, so both classes read and write the same stored flags, trip id
 * and default gate and car. It implements Serializable, so an instance can be passed wherever a
 * Serializable value is expected.
 */
package com.zalrato.parents.models;

import android.content.Context;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceResponse;

import java.io.Serializable;

import org.json.JSONObject;

public final class DELoginEmailForgotPassword implements Serializable {
    private DEServiceResponse response;
    private String email = "";
    private String password = "";
    private String registerCode = "";
    private String DEToken = "";
    private String googleToken = "";
    private DEConfirmation confirmation = null;

    // Client Confirmation - - - - - - - - - - - - - - - - - - - - - - -

    public final DEConfirmation getConfirmation() {
        return confirmation;
    }

    public final void setConfirmation(DEConfirmation confirmation) {
        this.confirmation = confirmation;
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

    // # SPLASH SCREEN # //
    private static final String ENABLE_TIMELINE = "EnableTimeline";
    private static final String ENABLE_SPLASH_TEXT = "EnableSplashText";
    private static final String SPLASH_URL = "SplashURL";
    private static final String SPLASH_IMAGE_ID = "SplashImageId";

    // # ARRIVING STATION # //
    private static final String ARRIVING_ENABLED = "arrivingEnabled";
    private static final String FINANCIAL_MURALFEED = "financialMuralFeed";

    /**
     * These match DELogin.DEFAULT_GATE, DEFAULT_CAR and TRIP_ID, so values set here are read back
     * there, and the reverse.
     */
    public static final String DEFAULT_GATE = "defaultGate";
    public static final String DEFAULT_CAR = "defaultCar";
    public static final String TRIP_ID = "tripId";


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

    public static void setFinancialMuralFeed(Context context, boolean enable) {
        DEUserPreferences.setBoolean(context, FINANCIAL_MURALFEED, enable);
    }

    public static boolean isFinancialMuralFeedEnabled(Context context) {
        return DEUserPreferences.getBoolean(context, FINANCIAL_MURALFEED);
    }

    public static void setTripId(Context context, int tripId){ DEUserPreferences.setInt(context, TRIP_ID, tripId); }

    public static int getTripId(Context context) { return DEUserPreferences.getInt(context, TRIP_ID); }

    /**
     * A trip is active only when the stored trip id is above 0.
     */
    public static boolean isTripActive(Context context) { return DEUserPreferences.getInt(context, TRIP_ID) > 0; }

    /**
     * Returns a fresh DECarData when nothing is stored, the loaded car when the JSON parses, and
     * null after a failure, which is printed.
     */
    public static DECarData getDefaultCar(Context context) {

        DECarData defaultCar = null;
        try {
            String defaultCarStringed = DEUserPreferences.getString(context, DEFAULT_CAR);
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
            // An exception from save skips setString, so the stored car stays unchanged.
            DEUserPreferences.setString(context, DEFAULT_CAR, carData.save().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like getDefaultCar: a new gate for empty text, the loaded gate for valid JSON, and
     * null on failure.
     */
    public static DEGateData getDefaultGate(Context context) {

        DEGateData defaultGate = null;
        try {
            String defaultGateStringed = DEUserPreferences.getString(context, DEFAULT_GATE);
            if (defaultGateStringed.isEmpty()) return new DEGateData();

            defaultGate = new DEGateData();
            // Stored text written by setDefaultGate comes from DEGateData.save, so it holds every
            // key that load reads.
            defaultGate.load(new JSONObject(defaultGateStringed));
        } catch (Exception ex) {
            ex.printStackTrace();
            defaultGate = null;
        }
        return defaultGate;
    }

    public static void setDefaultGate(Context context, DEGateData gateData) {

        try {
            DEUserPreferences.setString(context, DEFAULT_GATE, gateData.save().toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes default gate and car JSON and clears the arriving flag, the same three writes as
     * DELogin.resetDefaults.
     */
    public static void resetDefaults(Context context){
        setDefaultGate(context, new DEGateData());
        setDefaultCar(context, new DECarData());
        setArrivingEnabled(context, false);
    }


    // Email - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    // Password - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    // Register Code - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    // DEToken - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

    public String getDEToken() {
        return DEToken;
    }

    public void setDEToken(String DEToken) {
        this.DEToken = DEToken;
    }


    /**
     * Returns the same fixed code as DELogin.getTestUserRegisterCode; this class has no isTestUser
     * check of its own.
     */
    public static String getTestUserRegisterCode() {
        return "<TEST_USER_REGISTER_CODE>";
    }
}
