package com.zalrato.common.models;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrato.common.R;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that store picker details
 * <p>
 * Store picker details
 *
 */
public class DEPicker {
    private String name = "";
    private String document = "";
    private String observation = "";
    private String mediaURL = "";
    private boolean hasChanged = false;
    private int kinshipType = 0;
    private int idPicker = 0;
    private int idMediaContent = 0;
    /**
     * A new picker starts active (1). The field is an int flag, not a boolean.
     */
    private int isActive = 1;
    private DEImage image = new DEImage();

    private JSONObject imageUpload = new JSONObject();

    private ArrayList<DEKinshipTypes> kinshipTypes = new ArrayList<>();

    public DEPicker() {

    }

    /**
     * This is a shallow copy. image, imageUpload and kinshipTypes are the same objects as in the
     * source picker, so a change made through either picker, such as a new bitmap or service
     * status, shows in both.
     */
    public DEPicker(DEPicker picker) {
        this.name = picker.name;
        this.document = picker.document;
        this.observation = picker.observation;
        this.mediaURL = picker.mediaURL;
        this.hasChanged = picker.hasChanged;
        this.kinshipType = picker.kinshipType;
        this.idPicker = picker.idPicker;
        this.idMediaContent = picker.idMediaContent;
        this.isActive = picker.isActive;
        this.image = picker.image;
        this.imageUpload = picker.imageUpload;
        this.kinshipTypes = picker.kinshipTypes;
    }

    public DEPicker(String name,
                    String document,
                    String observation,
                    String mediaURL,
                    boolean hasChanged,
                    int kinshipType,
                    int idPicker,
                    int idMediaContent,
                    int isActive,
                    DEImage image,
                    JSONObject imageUpload,
                    ArrayList<DEKinshipTypes> kinshipTypes) {
        this.name = name;
        this.document = document;
        this.observation = observation;
        this.mediaURL = mediaURL;
        this.hasChanged = hasChanged;
        this.kinshipType = kinshipType;
        this.idPicker = idPicker;
        this.idMediaContent = idMediaContent;
        this.isActive = isActive;
        this.image = image;
        this.imageUpload = imageUpload;
        this.kinshipTypes = kinshipTypes;
    }

    public int getIdPicker() {
        return idPicker;

    }

    public void setIdPicker(int idPicker) {
        this.idPicker = idPicker;
    }

    public int getKinshipType() {
        return kinshipType;
    }

    /**
     * Zero means "no choice made", and the first entry of kinshipTypes is used instead. That list
     * must already hold at least one item here, or get(0) throws IndexOutOfBoundsException.
     */
    public void setKinshipType(int mKinshipType) {
        if (mKinshipType == 0) {
            this.kinshipType = kinshipTypes.get(0).getIdKinshipType();
        } else {
            this.kinshipType = mKinshipType;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public int getIdMediaContent() {
        return idMediaContent;
    }

    public void setIdMediaContent(int idMediaContent) {
        this.idMediaContent = idMediaContent;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public DEImage getImage() {
        return image;
    }

    public void setImage(DEImage image) {
        this.image = image;
    }

    public boolean isHasChanged() {
        return hasChanged;
    }

    public void setHasChanged(boolean hasChanged) {
        this.hasChanged = hasChanged;
    }

    public JSONObject getImageUpload() {
        return imageUpload;
    }

    public void setImageUpload(JSONObject imageUpload) {
        this.imageUpload = imageUpload;
    }

    public ArrayList<DEKinshipTypes> getKinshipTypes() {
        return kinshipTypes;
    }

    public void setKinshipTypes(ArrayList<DEKinshipTypes> kinshipTypes) {
        this.kinshipTypes = kinshipTypes;
    }

    /**
     * Put the photo into imgView. An uploaded file URI is shown directly; otherwise the picker
     * bitmap is used, loaded from the SD card or requested from the service via mediaUrl when needed
     *
     * @param activity the activity used for resources and the download service
     * @param imgView  the view that receives the photo
     * @param gravity  2 shows the plain bitmap, any other value the rounded one
     */
    public void putHighResInImageViewV2(Activity activity, ImageView imgView, int gravity) {
        DEServiceStatus mediaBitmapStatus = DEServiceStatus.UNKNOWN;
        // A locally chosen file in imageUpload under "fileUri" wins over the stored bitmap. The
        // image status and bitmap are left untouched on this path.
        if (imageUpload.has("fileUri") == true) {
            try {
                imgView.setImageURI(Uri.parse(imageUpload.getString("fileUri")));
            } catch (JSONException jso) {
                // Only a JSONException from reading "fileUri" is caught here. It shows a short
                // toast, and the view keeps whatever it displayed before.
                Toast.makeText(activity,
                        activity.getResources().getText(R.string.msg_err_unknown),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // The status decides whether loading is tried. After the first call it is EXCECUTING
            // or COMPLETED, so later calls reuse the bitmap without repeating the SD read or
            // download.
            mediaBitmapStatus = this.image.getServiceStatus();
            /*
                If the status is unknown, try to load the bitmap from the SD card,
                if it fails, then calls the service to download the bitmap.
             */
            if (mediaBitmapStatus == DEServiceStatus.UNKNOWN && mediaURL.isEmpty() == false) {
                // The SD card is tried first. The network request is started only when that yields
                // no bitmap, and never when mediaURL is empty.
                this.image.thumbnailFromSD();
                if (!this.image.hasBitmap()) {
                    DEServiceCallerURLImageGet imageRequest = new DEServiceCallerURLImageGet(activity, this.image, mediaURL);
                    // The status is set before the request starts, so a call made while the
                    // download is pending skips this branch. The picker is attached as the request
                    // tag.
                    this.image.setServiceStatus(DEServiceStatus.EXCECUTING);
                    imageRequest.setTag(this);
                    imageRequest.doExecute();
                }
            }
            /*
                Check if the bitmap is null and put one from drawable
             */
            if (!this.image.hasBitmap()) {
                // A placeholder person image fills the gap. The status stays EXCECUTING while a
                // download is pending, so that result can still replace it. Otherwise it becomes
                // COMPLETED, and no load is tried again.
                this.image.setBitmapImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_person_none));
                if (this.image.getServiceStatus() != DEServiceStatus.EXCECUTING) {
                    this.image.setServiceStatus(DEServiceStatus.COMPLETED);
                }
            }
            /*
                Choose between the plain and the rounded bitmap
             */
            switch (gravity){
                // Gravity 2 shows the bitmap unshaped. Any other value gets the rounded version.
                case 2:
                    imgView.setImageBitmap(image.getBitmapImage());
                    break;
                default:
                    imgView.setImageBitmap(image.getRoundedShapeBitmapImage());
                    break;
            }
        }
    }

    /**
     * Put the photo into imgView, everytime one is called, it will verifyes the bitmap picker photo
     * if has something on the bitmap will put it on, if not, it will check the mediaUrl and will ask
     * the service to Download the photo
     *
     * @param imgView Image View that receives the rounded photo
     */
    public void putHighResInImageView(ImageView imgView) {
        // The view's context must be an Activity, or this cast throws ClassCastException. This
        // variant always shows the rounded bitmap and ignores imageUpload.
        Activity activity = (Activity) imgView.getContext();
        DEServiceStatus mediaBitmapStatus = DEServiceStatus.UNKNOWN;
        mediaBitmapStatus = this.image.getServiceStatus();
        /*
                    If the status is unknown, try to load the bitmap from the SD card,
                    if it fails, then calls the service to download the bitmap.
                 */
        if (mediaBitmapStatus == DEServiceStatus.UNKNOWN && mediaURL.isEmpty() == false) {
            this.image.thumbnailFromSD();
            if (!this.image.hasBitmap()) {
                DEServiceCallerURLImageGet imageRequest = new DEServiceCallerURLImageGet(activity, this.image, mediaURL);
                this.image.setServiceStatus(DEServiceStatus.EXCECUTING);
                imageRequest.setTag(this);
                imageRequest.doExecute();
            }
        }
                /*
                    Check if the bitmap is null and put one from drawable
                 */
        if (!this.image.hasBitmap()) {
            this.image.setBitmapImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_person_none));
            if (this.image.getServiceStatus() != DEServiceStatus.EXCECUTING) {
                this.image.setServiceStatus(DEServiceStatus.COMPLETED);
            }
        }
        imgView.setImageBitmap(image.getRoundedShapeBitmapImage());
    }

    /**
     * One selectable kinship option: its id, which setKinshipType falls back to, and its label.
     */
    public static class DEKinshipTypes {
        private int idKinshipType = 0;
        private String KinshipType = "";

        public int getIdKinshipType() {
            return idKinshipType;
        }

        public void setIdKinshipType(int idKinshipType) {
            this.idKinshipType = idKinshipType;
        }

        public String getKinshipType() {
            return KinshipType;
        }

        public void setKinshipType(String kinshipType) {
            KinshipType = kinshipType;
        }
    }

    @Override
    public String toString() {
        return "DEPicker{" +
                "name='" + name + '\'' +
                ", document='" + document + '\'' +
                ", observation='" + observation + '\'' +
                ", mediaURL='" + mediaURL + '\'' +
                ", hasChanged=" + hasChanged +
                ", kinshipType=" + kinshipType +
                ", idPicker=" + idPicker +
                ", idMediaContent=" + idMediaContent +
                ", isActive=" + isActive +
                ", image=" + image +
                ", imageUpload=" + imageUpload +
                ", kinshipTypes=" + kinshipTypes +
                '}';
    }
}
