/*
 * Holds one survey document read from JSON, with its questions, and decides whether the parent can
 * still answer it, whether the answers are complete, and which answers to send. load builds the
 * question list and gives each question a back reference to this document, and each question
 * builds its own options; both questions and options call back into isEnabled, so the enabling
 * rules live here. For a type other than "survey", the first question acts as a gate: its first
 * option unlocks the rest of the form, and its second option lets the form pass validation on its
 * own. The thumbnail is shown through the shared image field, filled from local storage, from a
 * download or from a bundled icon.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.common.util.DEDate;
import com.zalrato.parents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DESurveyDocument {
	
	int idSurveyDocument;
	String title;
	String description;
	String attachmentURL;
	String thumbnailURL;
	DEImage image = new DEImage();
	DEDate dueDate;
	String type;
	int idPost;
	boolean isAnswerPosted;
	ArrayList<DESurveyQuestion> questions = new ArrayList<DESurveyQuestion>();
	
	/**
	 * Keys read with getString, getInt, getBoolean or getJSONArray must be present or
	 * JSONException is thrown; only thumbnailURL, mediaURL and idMedia are optional. Calling load
	 * again replaces the questions instead of appending to them.
	 */
	void load(JSONObject jsonObject) throws JSONException {
		idSurveyDocument = jsonObject.getInt("idSurveyDocument");
		title = jsonObject.getString("name");
		description = jsonObject.getString("description");
		if (jsonObject.has("thumbnailURL")) {
			thumbnailURL = jsonObject.getString("thumbnailURL");
		}
		else {
			thumbnailURL = "";
		}
		// With a separate media URL, the thumbnail is kept only if its URL contains "png",
		// otherwise it is blanked so putInImageView shows the icon. Without one, the thumbnail URL
		// also serves as the attachment.
		if (jsonObject.has("mediaURL")) {
			attachmentURL = jsonObject.getString("mediaURL");
			if (!thumbnailURL.contains("png"))
				thumbnailURL = "";
		}
		else {
			attachmentURL = thumbnailURL;
		}
		// Configures the shared image before putInImageView uses it; a missing idMedia leaves the
		// media id at 0.
		image.setPrefix("DESurveyThumbnail");
		int idMedia=0;
		if (jsonObject.has("idMedia")) {
			idMedia = jsonObject.getInt("idMedia");
		}
		image.setIdMedia(idMedia);
		dueDate = new DEDate(jsonObject.getString("dueDate"));
		type = jsonObject.getString("type");
		isAnswerPosted = jsonObject.getBoolean("isAnswerPosted");
		
		questions.clear();
		JSONArray questionsArray = jsonObject.getJSONArray("questions");
		for (int i=0; i < questionsArray.length(); i++) {
			JSONObject questionObject = questionsArray.getJSONObject(i);
			DESurveyQuestion q = new DESurveyQuestion();
			// This back reference is what the question's isEnabled, and its options' isEnabled
			// through owner.owner, use to reach this document.
			q.owner = this;
			q.load(questionObject);
			questions.add(q);
		}
		
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAttachmentURL() {
		return attachmentURL;
	}

	public ArrayList<DESurveyQuestion> getQuestions() {
		return questions;
	}
	
	public boolean isAnswerPosted() {
		return isAnswerPosted;
	}
	
	/**
	 * True only once today is after the due date by DEDate.isAfter.
	 */
	public boolean isOverdue() {
		DEDate today = new DEDate();
		return (today.isAfter(dueDate));
	}

	/**
	 * Once answers are posted nothing is editable, and a "survey" is fully editable. Otherwise the
	 * first question is editable when it is the caller itself (compared by identity), and
	 * everything is editable once that question's first option is selected. Example: a later
	 * question asks while option 0 of question 0 is unselected, so the result is false. The first
	 * question needs at least two options, or get throws.
	 */
	public boolean isEnabled(Object caller) {
		DESurveyQuestion q0 = null;
		if (isAnswerPosted)
			return false;
		if (type.equals("survey"))
			return true;
		if (questions.size() > 0)
			q0 = questions.get(0);
		if (q0 != null) {
			if (caller == q0)
				return true;
			DESurveyOption oYes = q0.options.get(0);
			DESurveyOption oNo = q0.options.get(1);
			if (oYes.selected)
				return true;
		}
		return false;
	}

	public int getIdSurveyDocument() {
		return idSurveyDocument;
	}

	public int getIdPost() {
		return idPost;
	}

	public void setIdPost(int idPost) {
		this.idPost = idPost;
	}

	public void setIsAnswerPosted(boolean isAnswerPosted) {
		this.isAnswerPosted = isAnswerPosted;
	}

	/**
	 * Checks every question without stopping early. A choice question needs at least one selected
	 * option, and a text question a non-null, non-empty answer. An empty question list counts as
	 * answered.
	 */
	private boolean validateAllAnswered() {
		boolean rc = true;
		for (DESurveyQuestion q : questions) {
			if (q.isOption) {
				boolean ok=false;
				for (DESurveyOption o : q.options) {
					if (o.selected)
						ok = true;
				}
				if (!ok)
					rc = false;
			}
			else {
				// answer is always set for text questions because DESurveyQuestion.load creates it
				// when isOption is false.
				if ((q.answer.answer == null) || (q.answer.answer.isEmpty())) {
					rc = false;
				}
			}
		}
		return rc;
	}
	
	/**
	 * For a gated form, selecting the first option means every question must be answered, and the
	 * gate itself counts as answered by that choice. Selecting the second option is valid alone,
	 * and selecting neither is invalid. Needs at least one question with two options, since get(0)
	 * and get(1) throw on shorter lists before the null checks run.
	 */
	public boolean validate() {
		if (type.equals("survey"))
			return validateAllAnswered();
		DESurveyQuestion q0=questions.get(0);
		if (q0 == null)
			return false;
		DESurveyOption oYes = q0.options.get(0);
		DESurveyOption oNo = q0.options.get(1);
		if ((oYes == null) || (oNo == null))
			return false;
		if (oYes.selected)
			return validateAllAnswered();
		if (oNo.selected)
			return true;
		return false;
	}

	/**
	 * Adds one entry per answered question only, so the array can be shorter than the question
	 * list. If several options of one question are selected, each put overwrites idSurveyOption
	 * and the last selected wins.
	 */
	public JSONArray getAnswersArray() throws JSONException {
		JSONArray rc = new JSONArray();
		for (DESurveyQuestion q : questions) {
			boolean selected=false;
			JSONObject jsonAnswer = new JSONObject();
			jsonAnswer.put("idSurveyQuestion", q.idSurveyQuestion);
			if (q.isOption) {
				for (DESurveyOption o : q.options) {
					if (o.selected) {
						selected = true;
						jsonAnswer.put("idSurveyOption", o.idSurveyOption);
					}
				}
			}
			else {
				if ((q.answer.answer != null) && (!q.answer.answer.isEmpty())) {
					selected = true;
					jsonAnswer.put("answer", q.answer.answer);
				}
			}
			if (selected)
				rc.put(jsonAnswer);
		}
		return rc;
	}

	public String getType() {
		return type;
	}

	/**
	 * Compares the string forms of the due date and today, so a due date equal to today still
	 * shows the "until" text, not the expired one.
	 */
	public String getStatusText(Context context) {
		String status;
		if (!isAnswerPosted) {
			DEDate today = new DEDate();
			if (dueDate.toString().compareTo(today.toString()) < 0) {
				status = context.getString(R.string.surveyAnswerExpired);
			}
			else {
				status = context.getString(R.string.surveyAnswerTil) + " " + dueDate.getDateFormatLocale(context);
			}
		}
		else {
			status = context.getString(R.string.surveyAnswerSent);
		}
		return status;
	}

	/**
	 * Tries to load the thumbnail only while the status is UNKNOWN and the URL is not empty. It
	 * reads local storage first and downloads only if that gives no bitmap. The status is set to
	 * EXCECUTING before doExecute so that later binds of the same view start no second download.
	 */
	public void putInImageView(ImageView imageAttachment) {
		Activity activity = (Activity) imageAttachment.getContext();
		if ((image.getServiceStatus() == DEServiceStatus.UNKNOWN) && (!thumbnailURL.isEmpty())) {
			image.loadHighResFromSD();
			if (!image.hasBitmap()) {
				DEServiceCallerURLImageGet callerURLImageGet = new DEServiceCallerURLImageGet(activity, image, thumbnailURL);
				image.setServiceStatus(DEServiceStatus.EXCECUTING);
				callerURLImageGet.setTag(this);
				callerURLImageGet.doExecute();
			}
		}
		if (!image.hasBitmap()) {
			// The placeholder is stored in the image itself, so hasBitmap is true afterwards.
			// COMPLETED is set only when no download is running, so neither branch retries later.
			image.setBitmapImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_attachment));
			if (image.getServiceStatus() != DEServiceStatus.EXCECUTING) {
				image.setServiceStatus(DEServiceStatus.COMPLETED);
			}
		}
		imageAttachment.setImageBitmap(image.getBitmapImage());
	}
}
