/*
 * Holds one responsible person's details, including name, gender, confirmation, kinship, comments,
 * phones, emails, picture and media URL. load fills them from a JSON object, and save writes a
 * JSON object with the same keys plus mimeType, so one can feed the other. putInImageView shows
 * the person's picture rounded in an ImageView. On the first call with a media URL, it tries a
 * stored thumbnail and then starts a download if there is still no bitmap. Until a bitmap exists,
 * an avatar picked by gender is shown instead.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEResponsible {
    public final static String GENDER_MALE = "M";
    public final static String GENDER_FEMALE = "F";

    private DEServiceResponse response = null;

    private String name = "";
    private String comments = "";
    private String gender = "";
    private Boolean isConfirmed = false;
    private String kinshipName = "";
    private ArrayList<DETelephone> telephoneList = new ArrayList<DETelephone>();
    private ArrayList<DEEmail> emailList = new ArrayList<DEEmail>();
    /**
     * Starts as a fresh DEImage, so putInImageView can read its status before any load.
     */
    private DEImage image = new DEImage();
    private String mediaURL = "";
    private boolean maintainEnabled = false;
    public DEResponsible(){

    }
    public DEResponsible(String name){
        this.name = name;
    }
    public DEResponsible(String name, String kinshipName){
        this.name = name;
        this.kinshipName = kinshipName;
    }
    public String getComments() {
        return comments;
    }
    public void setComments(String comments) {
        this.comments = comments;
    }

    public String toString(){
        return name;
    }

    public boolean isMaintainEnabled() {
        return maintainEnabled;
    }

    /**
     * name, gender, isConfirmed, kinshipName, telephones and emails are required, and a missing
     * one makes the org.json getter throw JSONException. comments and mediaURL default to "",
     * while idMedia is left unchanged when absent.
     */
    public final void load(JSONObject jsonData) throws Exception {
        setName(jsonData.getString("name"));
        setGender(jsonData.getString("gender"));
        setConfirmed(jsonData.getBoolean("isConfirmed"));
        setKinshipName(jsonData.getString("kinshipName"));
        setComments(jsonData.has("comments") ? jsonData.getString("comments") : "");
        // An empty mediaURL means putInImageView never starts a download.
        this.mediaURL = jsonData.has("mediaURL") ? jsonData.getString("mediaURL") : "";
        if (jsonData.has("idMedia")){
            this.image.setIdMedia(jsonData.getInt("idMedia"));
        }
		// Editing stays off unless the JSON sets this key to true.
		this.maintainEnabled = jsonData.has("isResponsibleMasterDataEditionAllowed") ? jsonData.getBoolean("isResponsibleMasterDataEditionAllowed") : false;
        if (jsonData.has("telephones")) {
            this.telephoneList.clear();
        }
         // Each element is turned into text with toString, so a number in the array becomes its
         // decimal string.
         JSONArray telephoneArray = jsonData.getJSONArray("telephones");
        if (telephoneArray != null){
            for (int i = 0; i < telephoneArray.length();i++){
            		this.addTelephone(new DETelephone(telephoneArray.get(i).toString()));
            }
        }
        // The email list is cleared before refilling, so a reload replaces it.
        this.emailList.clear();
        JSONArray emailArray = jsonData.getJSONArray("emails");
        if (emailArray != null){
            for (int i = 0; i < emailArray.length();i++){
            		this.addEmail(new DEEmail(emailArray.get(i).toString()));
            }
        }
    }
    
	/**
	 * maintainEnabled and the service response are not written. If image was set to null, mimeType
	 * falls back to image/jpeg and idMedia to 0.
	 */
	public final JSONObject save() throws Exception {
        JSONObject jsonData = new JSONObject();
		jsonData.put("name", this.getName());
		jsonData.put("gender", this.getGender());
		jsonData.put("isConfirmed", this.isConfirmed);
		jsonData.put("kinshipName", this.getKinshipName());
		jsonData.put("mimeType", this.getImage() == null ? "image/jpeg" : this.getImage().getMimeType());
		jsonData.put("comments", this.getComments());
        jsonData.put("mediaURL", this.mediaURL);
		if (image != null){
			jsonData.put("idMedia", image.getIdMedia());
		}else{
			jsonData.put("idMedia", 0);
		}
		JSONArray jsonTelephoneArray = new JSONArray();
		for (int i = 0; i < this.getTelephoneList().size() ; i++){
			// Phones are saved as plain number strings, the same shape load reads back.
			jsonTelephoneArray.put(this.getTelephoneList().get(i).getTelephoneNumber());
		}
		jsonData.put("telephones", jsonTelephoneArray);
		JSONArray jsonEmailArray = new JSONArray();
		for (int i = 0; i < this.getEmailList().size() ; i++){
			jsonEmailArray.put(this.getEmailList().get(i).getEmailAddress());
		}
		jsonData.put("emails", jsonEmailArray);
		return jsonData;
    }
	

	/**
	 * @return the response
	 */
	public final DEServiceResponse getServiceResponse() {
		return response;
	}
	/**
	 * @param response the response to set
	 */
	public final void setServiceResponse(DEServiceResponse response) {
		this.response = response;
	}
	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the gender
	 */
	public final String getGender() {
		return gender;
	}

	public final Boolean isMale(){
		// Returns false for any gender other than "M", including the default "". A null gender set
		// through setGender would throw NullPointerException here, and the same holds for
		// isFemale.
		return (this.getGender().equals(GENDER_MALE));
	}

	public final Boolean isFemale(){
		return (this.getGender().equals(GENDER_FEMALE));
	}
	/**
	 * @param gender the gender to set
	 */
	public final void setGender(String gender) {
		this.gender = gender;
	}
	public final void setGenderMale() {
		this.gender = GENDER_MALE;
	}
	public final void setGenderFemale() {
		this.gender = GENDER_FEMALE;
	}
	/**
	 * @return the isConfirmed
	 */
	public final Boolean isConfirmed() {
		return isConfirmed;
	}
	/**
	 * @param isConfirmed the isConfirmed to set
	 */
	public final void setConfirmed(Boolean isConfirmed) {
		this.isConfirmed = isConfirmed;
	}
	/**
	 * @return the kinshipName
	 */
	public final String getKinshipName() {
		return kinshipName;
	}
	/**
	 * @param kinshipName the kinshipName to set
	 */
	public final void setKinshipName(String kinshipName) {
		this.kinshipName = kinshipName;
	}
	/**
	 * @return the telephoneList
	 */
	public final ArrayList<DETelephone> getTelephoneList() {
		return telephoneList;
	}
	/**
	 * @param telephone the telephone to add
	 */
	public final void addTelephone(DETelephone telephone) {
		this.telephoneList.add(telephone);
	}
	/**
	 * Keeps the given list itself, so later load and addTelephone calls change the caller's list
	 * too. setEmailList works the same way.
	 */
	public final void setTelephoneList(ArrayList<DETelephone> telephoneList) {
		this.telephoneList = telephoneList;
	}
	/**
	 * @return the emailList
	 */
	public final ArrayList<DEEmail> getEmailList() {
		return emailList;
	}
	/**
	 * @param email the email to add
	 */
	public final void addEmail(DEEmail email) {
		this.emailList.add(email);
	}
	public final void setEmailList(ArrayList<DEEmail> emailList) {
		this.emailList = emailList;
	}
	/**
	 * @return the image
	 */
	public final DEImage getImage() {
		return image;
	}
	/**
	 * @param image the image to set
	 */
	public final void setImage(DEImage image) {
		this.image = image;
	}

	/**
	 * The view's context must be an Activity, or the cast throws ClassCastException.
	 */
	public void putInImageView(ImageView imageView){
        Bitmap roundedBitmap;
        Activity activity = (Activity)imageView.getContext();
        // A fetch is tried only while the status is UNKNOWN. Setting EXCECUTING before doExecute
        // makes later calls skip starting a second request for the same image.
        if (this.image.getServiceStatus() == DEServiceStatus.UNKNOWN) {
            if (!mediaURL.isEmpty()) {
                // The stored thumbnail is tried first, and the network is used only when that left
                // no bitmap.
                this.image.thumbnailFromSD();
                if (!image.hasBitmap()) {
                    DEServiceCallerURLImageGet caller = new DEServiceCallerURLImageGet(activity, this.image, mediaURL);
                    this.image.setServiceStatus(DEServiceStatus.EXCECUTING);
                    // The caller is tagged with this responsible object.
                    caller.setTag(this);
                    caller.doExecute();
                }
            }
        }
            // With no bitmap yet, an avatar chosen by gender is shown instead of the image.
            DEImage shown = this.image;
            if (!this.image.hasBitmap()) {
                // Any gender that does not match this comparison falls through to the other
                // avatar, including an empty one.
                if (this.getGender().equals(DEDataMaintain.Gender.Male)) {
                    shown = new DEImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_pai));
                }
                else {
                    shown = new DEImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.avatar_mae));
                }
                // The avatar counts as completed; the stored image keeps its own status, so a
                // running download is not treated as finished.
                if (shown.getServiceStatus() != DEServiceStatus.EXCECUTING) {
                    shown.setServiceStatus(DEServiceStatus.COMPLETED);
                }
            }
            // Whichever image ends up in shown, the downloaded one or the avatar, is rounded
            // before it reaches the view.
            roundedBitmap = shown.getRoundedShapeBitmapImage();
        imageView.setImageBitmap(roundedBitmap);
    }

    public String getMediaURL() {
        return mediaURL;
    }
}
