/*
 * Posts the answers of one survey document and, on an OK reply, marks the document as posted. The
 * ids and answers go at the top level of the request, not under a data object.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.parents.models.DESurveyDocument;

import org.json.JSONObject;

public class DESurveyAnswerRecorder extends DEServiceCaller {

	public static final int POST_TEXT = 1;
	private DESurveyDocument document;
	
	public DESurveyAnswerRecorder(Activity activity, DESurveyDocument pDocument) {
		super(activity, "surveyService", "setAnswer");
		document = pDocument;
	}
	
	@Override
	public JSONObject getInputServiceParameter() throws Exception{
		JSONObject inputParam = new JSONObject();
		inputParam.put("registerCode", getRegisterCode());
		// The document must be non-null; its getters are called unconditionally here.
		inputParam.put("idSurveyDocument", document.getIdSurveyDocument());
		inputParam.put("idPost", document.getIdPost());
		inputParam.put("answers", document.getAnswersArray());
		
		return inputParam;
	}

	@Override
	protected String getServiceAddress() {
		return "https://api.example/services/survey/surveyService.php";
	}

	@Override
	public void onServiceFinished(DEServiceResponse response, JSONObject data) throws Exception {
		if(response.isResponseOk()){
			// Only an OK reply sets the flag; a failure leaves it as it was.
			document.setIsAnswerPosted(true);
		}
	}
}
