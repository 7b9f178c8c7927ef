/*
 * Represents one error from a service call as four strings (code, message, details, solution) and
 * looks the code up in a table built per instance, which records whether the code is internal and
 * which string resource describes it. Errors are built from a code and a Context, from four
 * explicit strings, or from a JSON object. save and load use the same four keys, so a saved error
 * can be rebuilt. Every constructor fills the table first, because the lookups read it, and the
 * Context constructor resolves its message through it.
 */
package com.zalrato.common.error;

import android.content.Context;

import com.zalrato.common.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class DEServiceError implements DEInternalErrorCodes {

    /**
     * All four fields start empty, so an error whose JSON load fails partway keeps empty strings
     * for the keys not yet read.
     */
    private String code = "";
    private String message = "";
    private String details = "";
    private String solution = "";

    private Map<String, ErrorMap> errorMapping;

    public DEServiceError(final Context context, final String errorCode) {
        // Must run before getMappedErrorMessage, which reads the table. The message becomes the
        // code's string resource, or the unknown-error string when the code is not in the table.
        // For ER53 the message field is still empty at this point, so the message stays empty.
        CreateMapping();

        this.code = errorCode;
        this.message = getMappedErrorMessage(context);
        this.details = "no details";
        this.solution = "no solution";
    }

    public DEServiceError(final String errorCode, final String errorMessage, final String errorDetails, final String errorSolution) {
        CreateMapping();

        this.code = errorCode;
        this.message = errorMessage;
        this.details = errorDetails;
        this.solution = errorSolution;
    }

    public DEServiceError(JSONObject errorJSONObject) {
        CreateMapping();

        try {
            // load reads the keys in order, and JSONObject.getString throws on a missing key. If
            // "details" is absent, code and message are set while details and solution stay empty,
            // and the exception is only printed.
            load(errorJSONObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilt on every construction. Entries added while isInternal is true are flagged internal,
     * and the ER codes added after it is reset are not. ER53 carries resource ID 0, so
     * getMappedErrorMessage returns the stored message for it instead of resolving a resource.
     */
    private void CreateMapping() {

        errorMapping = new HashMap<>();

        boolean isInternal;

        isInternal = true;

        errorMapping.put("Internal.Error.NoInternet", new ErrorMap(isInternal, R.string.msg_err_internal_no_internet));
        errorMapping.put("Internal.Error.Unexpected", new ErrorMap(isInternal, R.string.msg_err_internal_unexpected));

        isInternal = false;

        errorMapping.put("ER05", new ErrorMap(isInternal, R.string.msg_err_register_code_invalid));
        errorMapping.put("ER20", new ErrorMap(isInternal, R.string.msg_err_kinship_invalid));
        errorMapping.put("ER21", new ErrorMap(isInternal, R.string.msg_err_email_invalid));
        errorMapping.put("ER22", new ErrorMap(isInternal, R.string.msg_err_phone_invalid));
        errorMapping.put("ER25", new ErrorMap(isInternal, R.string.msg_err_enrollment_invalid));
        errorMapping.put("ER35", new ErrorMap(isInternal, R.string.msg_err_msg_id_destination_invalid));
        errorMapping.put("ER33", new ErrorMap(isInternal, R.string.msg_authorization_error));
        errorMapping.put("ER36", new ErrorMap(isInternal, R.string.msg_err_student_no_class));
        errorMapping.put("ER41", new ErrorMap(isInternal, R.string.msg_err_responsible_no_student));
        errorMapping.put("ER49", new ErrorMap(isInternal, R.string.msg_medicine_start_date_error));
        errorMapping.put("ER50", new ErrorMap(isInternal, R.string.msg_medicine_start_date_error2));
        errorMapping.put("ER51", new ErrorMap(isInternal, R.string.msg_medicine_period_error));
        errorMapping.put("ER52", new ErrorMap(isInternal, R.string.msg_err_responsible_record_financial));
        errorMapping.put("ER53", new ErrorMap(isInternal, 0));
        errorMapping.put("ER56", new ErrorMap(isInternal, R.string.msg_err_car_invalid));
        errorMapping.put("ER59", new ErrorMap(isInternal, R.string.msg_err_trip_active));
        errorMapping.put("ER61", new ErrorMap(isInternal, R.string.msg_err_gate_invalid));
        errorMapping.put("ER69", new ErrorMap(isInternal, R.string.msg_err_invalid_medicine_time));
        errorMapping.put("ER71", new ErrorMap(isInternal, R.string.msg_err_master_data_no_student));
        errorMapping.put("ER72", new ErrorMap(isInternal, R.string.msg_err_master_data_no_class));
    }

    @Override
    public String toString() {
        // For ER21 built with the Context constructor this yields "[ER21]: <resource text>
        // @Details: no details @Solution: no solution".
        return "[" + getCode() + "]: " + getMessage() + " @Details: " + getDetails() + " @Solution: " + getSolution();
    }

    public final String getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }

    public final String getDetails() {
        return details;
    }

    public final String getSolution() {
        return solution;
    }

    public Boolean isErrorMapped() {
        // Lookup is an exact string match against the table keys, so "er21" or " ER21" count as
        // unmapped.
        return errorMapping.containsKey(code);
    }

    public Boolean isInternalError() {
        Boolean result = false;

        if (isErrorMapped()) {
            // Unmapped codes report false, so this result alone does not separate an unmapped code
            // from a mapped non-internal one.
            result = errorMapping.get(code).isInternal();
        }

        return result;
    }

    public Integer getMappedErrorTag() {
        // -1 marks an unmapped code, and ER53 returns 0 because that is its stored resource ID.
        Integer result = -1;

        if (isErrorMapped()) {
            result = errorMapping.get(code).getResourceID();
        }

        return result;
    }

    public String getMappedErrorMessage(Context context) {
        String result = "";

        // With a null context the result is always the empty string, whatever the code.
        if (context != null) {
            if (isErrorMapped()) {
                // ER53 has no resource, so its text is whatever message the error already holds.
                if (!code.equals("ER53")) {
                    result = context.getResources().getString(errorMapping.get(code).getResourceID());
                } else {
                    result = message;
                }
            } else {
                result = context.getString(R.string.msg_err_unknown);
            }
        }

        return result;
    }

    public final JSONObject save() throws Exception {
        final JSONObject json = new JSONObject();

        // Writes the same four keys that load reads, so load(save()) restores the fields.
        json.put("code", code);
        json.put("message", message);
        json.put("details", details);
        json.put("solution", solution);

        return json;
    }

    public final void load(final JSONObject json) throws Exception {
        this.code = json.getString("code");
        this.message = json.getString("message");
        this.details = json.getString("details");
        this.solution = json.getString("solution");
    }

    private final class ErrorMap {
        private Boolean isInternal;
        private Integer resourceID;

        public ErrorMap(Boolean isInternal, Integer resourceID) {
            this.isInternal = isInternal;
            this.resourceID = resourceID;
        }

        public Boolean isInternal() {
            return isInternal;
        }

        public Integer getResourceID() {
            return resourceID;
        }
    }
}
