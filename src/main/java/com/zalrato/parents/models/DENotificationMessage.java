package com.zalrato.parents.models;

import android.net.Uri;
import android.view.View;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.util.DEDate;
import com.zalrato.common.util.DETime;

import org.json.JSONObject;

/**
 * One message in a thread, together with its media image, timestamp and sender flags.
 */
public class DENotificationMessage
{

    private Uri dataUri;
    private Integer idMessage;
    private Integer fromID;

    private Boolean isFromMe;
    private Boolean isFromResponsible;

    private DEImage image= new DEImage();

    private Boolean isRead;

    private String mimeType;
    private String message;

    private DEDate date;
    private DETime time;
    private View view;

    private String filePath;
    private String originalFileName;

    private String thumbnailURL= new String("");
    private String mediaURL= new String("");

    public View getView() {
        return view;
    }

    public Uri getDataUri() {
        return dataUri;
    }

    public void setDataUri(Uri dataUri) {
        this.dataUri = dataUri;
    }

    public void setView(View view) {
        this.view = view;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Leaves every field except the image and the URLs null. Callers are expected to call load
     * before using the message.
     */
    public DENotificationMessage()
    {
        super();
    }

    /**
     * Starts an empty outgoing message: read, not from me, no sender, and current date and time
     * taken from the DEDate and DETime defaults.
     */
    public DENotificationMessage(Integer idMessage)
    {
        this.idMessage = idMessage;
        this.mimeType = "";
        this.image.setPrefix("notificationThumbnail");
        this.date = new DEDate();
        this.time = new DETime();
        this.isRead = true;
        this.message = "";
        isFromResponsible = isFromMe = false;
        fromID = 0;
        this.originalFileName = "";
    }

    /**
     * Load JSON with the correspondent fields
     * @param jsonParameterInput JSON to read and extract the contents
     * @throws Exception In case fails during read
     */
    public final void load(JSONObject jsonParameterInput) throws Exception
    {


        // Objects without "idNotification" are left untouched, so the id stays null. This matters
        // to DENotificationMessages, which keys by that id.
        if (!jsonParameterInput.has("idNotification")) return;

        setIdMessage(jsonParameterInput.getInt("idNotification"));
        setMimeType(jsonParameterInput.getString("mimeType"));
        setIdMedia(jsonParameterInput.getInt("idMedia"));
        setDate(new DEDate(jsonParameterInput.getString("date")));
        setTime(new DETime(jsonParameterInput.getString("time")));
        setIsRead(jsonParameterInput.getBoolean("isRead"));
        setMessage(jsonParameterInput.getString("contents"));
        setIsFromResponsible(jsonParameterInput.getBoolean("isFromResponsible"));
        setFromID(jsonParameterInput.getInt("fromID"));
        setIsFromMe(jsonParameterInput.getBoolean("isFromMe"));

        // The URLs are optional and become an empty string when absent, never null.
        thumbnailURL = jsonParameterInput.has("thumbnailURL") ?
        jsonParameterInput.getString("thumbnailURL") : "";
        mediaURL = jsonParameterInput.has("mediaURL") ?
                jsonParameterInput.getString("mediaURL") : "";

        // This runs after setIdMedia, so the image lookup uses the id just read.
        image.loadFromSD(800);

        // originalFileName is optional; when absent, the message keeps whatever value it had
        // before.
        if (jsonParameterInput.has("originalFileName")) setOriginalFileName(jsonParameterInput.getString("originalFileName"));
    }

    /**
     * Saves the object itself to JSON structure. Need compatibility with the load(JSONObject)
     * @return    JSON with the contents of the object save in a valid JSON structure
     * @throws Exception In case fails during read
     */
    public final JSONObject save() throws Exception
    {
        // Keys mirror load(). The date and time go through toString, so they must round-trip
        // through the DEDate and DETime string constructors.
        JSONObject jsonParameter = new JSONObject();

        jsonParameter.put("idNotification", getIdMessage());
        jsonParameter.put("mimeType", getMimeType());
        jsonParameter.put("idMedia", getIdMedia());
        jsonParameter.put("date", getDate().toString());
        jsonParameter.put("time", getTime().toString());
        jsonParameter.put("isRead", isRead());
        jsonParameter.put("contents", getMessage());
        jsonParameter.put("isFromResponsible", isFromResponsible());
        jsonParameter.put("fromID", getFromID());
        jsonParameter.put("isFromMe", isFromMe());

        jsonParameter.put("thumbnailURL", thumbnailURL);
        jsonParameter.put("mediaURL", mediaURL);
        jsonParameter.put("originalFileName", originalFileName);

        return jsonParameter;
    }

    /**
     * Unique message identifier
     * @return idMessage value read
     */
    public final Integer getIdMessage() {return idMessage;}

    /**
     * Set the message id
     * @param idMessage message id value to save in the object
     */
    public final void setIdMessage(Integer idMessage) {this.idMessage = idMessage;}

    /**
     * Get the Media ID for the current notification
     * @return IdMedia associated as reference to JSON
     */
    public final Integer getIdMedia() {return image.getIdMedia();}

    /**
     * Set Media ID for the current Media to be set
     * @param idMedia idMedia value to save in the object
     */
    public final void setIdMedia(Integer idMedia) {this.image.setIdMedia(idMedia);}

    /**
     * Get the image for the message (in case message sent is image)
     * @return Return the image of the message
     */
    public final DEImage getImage() {return image;}

    /**
     * Set the image for the message (in case message sent is image)
     * @param image Image to set for the object
     */
    public final void setImage(DEImage image) {this.image = image;}

    /**
     * Get the sent date
     * @return Date of the message sent
     */
    public final DEDate getDate() {return date;}

    /**
     * Set the date of the message sent
     * @param date set date
     */
    public final void setDate(DEDate date) {this.date = date;}

    /**
     * Get the sent time
     * @return time of the message sent
     */
    public final DETime getTime() {return time;}

    /**
     * Set the time of the message sent
     * @param time set time
     */
    public final void setTime(DETime time) {this.time = time;}

    /**
     * Status of the message read or not
     * @return Status of the message read
     */
    public final Boolean isRead() {return isRead;}

    /**
     * Set the status of the message read
     * @param read status of message Read
     */
    public final void setIsRead(Boolean read) {isRead = read;}

    /**
     * Contents of the message received or sent depending on the direction.
     * @return Message text contents
     */
    public final String getMessage() {return message;}

    /**
     * Set the text message received of sent
     * @param message text property
     */
    public final void setMessage(String message) {this.message = message;}

    /**
     * Check if the message was sent by a responsible
     * @return true if sent by a responsible
     */
    public final Boolean isFromResponsible() {return isFromResponsible;}

    /**
     * Set if the message was sent by a responsible
     * @param isFromResponsible true or false according with the direction
     */
    public final void setIsFromResponsible(Boolean isFromResponsible) {this.isFromResponsible = isFromResponsible;}

    /**
     * Get the sender of the message
     * @return id of the sender of the message
     */
    public final Integer getFromID() {return fromID;}

    /**
     * Set the sender of the message
     * @param fromID id of the sender
     */
    public final void setFromID(Integer fromID) {this.fromID = fromID;}

    /**
     * Confirm if the message was sent by me
     * @return Return true or false
     */
    public final Boolean isFromMe() {return isFromMe;}

    /**
     * Set if the message was sent by me
     * @param isFromMe true if the message was sent by me
     */
    public final void setIsFromMe(Boolean isFromMe) {this.isFromMe = isFromMe;}

    /**
     * Mime type of the sent or received objects
     * @return mime type of the media
     */
    public final String getMimeType() {return mimeType;}

    /**
     * Set the mime type of the media received or sent
     * @param mimeType string to set
     */
    public final void setMimeType(String mimeType) {this.mimeType = mimeType;}

    /**
     * Gets the name of the original file sent usually attachments
     * @return File name real sent from the sender
     */
    public String getOriginalFileName() {
        return originalFileName;
    }

    /**
     * Sets the name of the original file name
     * @param originalFileName File name original upon send
     */
    public void setOriginalFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }




    /**
     * Get the media file server address
     * @return A URL string to download the media
     */
    public String getMediaURL() {
        return mediaURL;
    }

    /**
     * Get thumbnail URL
     * @return Thumbnail URL for pictures or videos media
     */
    public String getThumbnailURL() {return thumbnailURL;}

    public void setMediaUrl(String mediaURL) {this.mediaURL = mediaURL;}
}
