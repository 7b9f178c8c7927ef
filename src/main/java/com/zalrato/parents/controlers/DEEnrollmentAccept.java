/*
 * Accepts an enrollment contract by sending its document id to the responsible service, and on
 * success starts a follow-up confirmation post. The id is set with setIdDocument before the
 * request is built. The response is stored on the enrollment whether or not it succeeded.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DEConfirmation;
import com.zalrato.parents.models.DEEnrollment;

import org.json.JSONObject;

public class DEEnrollmentAccept extends DEServiceCaller {

    private DEEnrollment enrollment = new DEEnrollment();

    public final void setIdDocument(Integer idDocument) {
        this.enrollment.setIdDocument(idDocument);
    }

    public final DEEnrollment getEnrollment() {
        return enrollment;
    }

    public DEEnrollmentAccept(Activity activity) {
        super(activity, "responsible", "acceptContract");
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject jsonResult = new JSONObject();

        jsonResult.put("registerCode", getRegisterCode());
        jsonResult.put("idDocument", enrollment.getIdDocument());

        return jsonResult;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject parameters) throws Exception {
        enrollment.setServiceResponse(serviceResponse);
        if (serviceResponse.isResponseOk()) {
            // The follow-up is a separate DEConfirmation flagged for enrollment and posted with
            // the same activity; it is not sent when acceptance fails.
            DEConfirmation confirmation = new DEConfirmation(activity);
            confirmation.setConfirmEnrollment(true);
            confirmation.doPost(activity);
        }
    }

}
