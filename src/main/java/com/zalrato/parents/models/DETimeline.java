/*
 * A timeline, meaning a feed that can be followed or posted to, with its owner kind and gender, an
 * optional media image and a thumbnail URL. It is built from JSON by load and written back by save
 * with the same keys, or built from a post by fromPost, which fills only some fields.
 * putTimelineImageInView starts at most one thumbnail download per object. Until that finishes, it
 * shows a bundled icon chosen from the owner type and gender.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;

import java.math.BigInteger;

import org.json.JSONObject;

public class DETimeline {
	private BigInteger sortOrder;
	private int idTimeline;
	private int idSchool;
	private int idMediaContent;
	private int idReferenceFollower;
	private String description;
	private String owner;
	private String ownerType;
	private String ownerGender;
	private String thumbnailURL;
	private boolean selected=false;
	DEImage image = new DEImage();
	
	
	public DEImage getImage() {
		return image;
	}

	/**
	 * Fills only id, thumbnail, description, owner type, gender and media id. sortOrder stays
	 * null, and the other fields keep their defaults. Integer.parseInt throws
	 * NumberFormatException if the post's media id is not a whole number.
	 */
	public static DETimeline fromPost(DEPost post) {
		DETimeline rc = new DETimeline();
		rc.idTimeline = post.getIdTimeline();
		rc.thumbnailURL = post.getTimelineThumbnailURL();
		rc.description = post.getTimelineName();
		rc.ownerType = post.getTimelineOwner();
		rc.ownerGender = post.getTimelineOwnerGender();
		rc.idMediaContent = Integer.parseInt(post.getTimelineIdMediaContent());
		return rc;
	}
	public int getIdTimeline() {
		return idTimeline;
	}
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	/**
	 * sortOrder is parsed as a BigInteger from a string, so values beyond long range survive, and
	 * save writes them back as a string. A non-numeric value throws NumberFormatException.
	 */
	public final void load(JSONObject jsonObject) throws Exception {
		JSONSafe jsonSafe = new JSONSafe(jsonObject);
		sortOrder = new BigInteger(jsonSafe.getString("sortOrder"));
		idTimeline = jsonSafe.getInt("idTimeline");
		idSchool = jsonSafe.getInt("idSchool");
		idMediaContent = jsonSafe.getInt("idMediaContent");
		description = jsonSafe.getString("description");
		owner = jsonSafe.getString("owner");
		ownerType = jsonSafe.getString("ownerType");
		ownerGender = jsonSafe.getString("ownerGender");
		// An empty gender becomes "F", which selects the female avatars in the icon methods.
		if (ownerGender.isEmpty())
			ownerGender = "F";
		idReferenceFollower = jsonSafe.getInt("idReferenceFollower");
		thumbnailURL = jsonSafe.getString("thumbnailURL");
		// The media image is set up and read from storage only for a positive media id.
		if (idMediaContent > 0) {
			image.setPrefix("timelineMedia");
			image.setIdMedia(idMediaContent);
			image.loadFromSD(120);
		}
	}
	
	/**
	 * Returns 0 for any owner type other than student, class or school, so callers get no resource
	 * id then.
	 */
	public int getTimelineIconID() {
		int rc=0;
		if (ownerType.equals("student")) {
			if (ownerGender.equals("M"))
				rc = R.drawable.avatar_menino;
			else
				rc = R.drawable.avatar_menina;
		}
		else if (ownerType.equals("class"))
			rc = R.drawable.ic_class_action;
		else if (ownerType.equals("school"))
			rc = R.drawable.ic_school_action;
		
		return rc;
	}
	
	/**
	 * The download starts only on the first call while the status is UNKNOWN and the URL is not
	 * empty. Any status other than COMPLETED, including UNKNOWN with an empty URL, shows a bundled
	 * icon instead. Example: owner type "professional" with gender "F" shows avatar_professora
	 * while the download runs.
	 */
	public void putTimelineImageInView(ImageView imageView) {
		DEImage di=null;
		Context context = imageView.getContext();
		if (image.getServiceStatus() == DEServiceStatus.UNKNOWN) {
			if (!thumbnailURL.isEmpty()) {
				DEServiceCallerURLImageGet callerURLImageGet = new DEServiceCallerURLImageGet((Activity) imageView.getContext(), image, thumbnailURL);
				image.setServiceStatus(DEServiceStatus.EXCECUTING);
				callerURLImageGet.doExecute();
			}
		}
		if (image.getServiceStatus() != DEServiceStatus.COMPLETED) {
			if (ownerType.equals("school")) {
				di = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_school_action));
			}
			else if (ownerType.equals("subsidiary")) {
				di = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_subsidiary));
			}
			else if (ownerType.equals("course")) {
				di = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_course_black));
			}
			else if (ownerType.equals("class")) {
				di = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_class_action_black));
			}
			else if (ownerType.equals("student")) {
				if (ownerGender.equals("M")) {
					di = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_menino));
				}
				else {
					di = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_menina));
				}
			}
			else if (ownerType.equals("professional")) {
				if (ownerGender.equals("M")) {
					di = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_professor));
				}
				else {
					di = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_professora));
				}
			}
			else if (ownerType.equals("responsible")) {
				if (ownerGender.equals("M")) {
					di = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_pai));
				}
				else {
					di = new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_mae));
				}
				
			}
				
			// di stays null for an owner type matched by none of the branches, and the view then
			// keeps whatever bitmap it had.
			if (di!=null) 
				imageView.setImageBitmap(di.getRoundedShapeBitmapImage());	
		}
		else {
			imageView.setImageBitmap(image.getRoundedShapeBitmapImage());
		}
	}
	
	/**
	 * Uses the same keys load reads, so the result can be fed back to load. sortOrder must be
	 * non-null here.
	 */
	public final JSONObject save() throws Exception {
		JSONObject rc = new JSONObject();
		rc.put("sortOrder", sortOrder.toString());
		rc.put("idTimeline", idTimeline);
		rc.put("idSchool", idSchool);
		rc.put("idMediaContent", idMediaContent);
		rc.put("description", description);
		rc.put("owner", owner);
		rc.put("ownerType", ownerType);
		rc.put("ownerGender", ownerGender);
		rc.put("idReferenceFollower", idReferenceFollower);
		rc.put("thumbnailURL", thumbnailURL);
		return rc;
	}
	
	public String getOwnerType() {
		return ownerType;
	}

	public int getIdMediaContent() {
		return idMediaContent;
	}

	public String getDescription() {
		return description;
	}
}
