/*
 * Represents one recipient of a calendar event, scoped as school, class, student, professional or
 * responsible, with its confirmation state and thumbnail. load fills the fields from JSON and then
 * tries the cached thumbnail on disk. putInView downloads the thumbnail once if needed and shows
 * it rounded, or falls back to a bundled icon chosen by scope and gender. save writes back only
 * scope, id, idCalendarDestination and name.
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

import org.json.JSONObject;

public class DECalendarDestination {
    
    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOADING = 1;
    
    /**
     * Every destination starts as NEW; load does not read this state, so it changes only through
     * setConfirmStatus.
     */
    public enum ConfirmStatus {
        NEW,
        CONFIRMED,
        DECLINED,
        PENDING_CONFIRM,
        PENDING_DECLINE
    }
    
    private int idCalendarDestination = 0;
    private String scope;
    private int idDestination;
    private int idReference;
    private String name;
    private String gender;
    private int idMedia;
    private String thumbnailURL;
    private DEImage image = new DEImage();
    private ConfirmStatus confirmStatus = ConfirmStatus.NEW;
    /**
     * Both flags default to true; load does not read them, so they change only through their
     * setters.
     */
    private boolean isConfirmationRequired = true;
    private boolean isConfirmationOpened = true;
    private int idEvent;

    public boolean isConfirmationRequired() {
        return isConfirmationRequired;
    }

    public void setConfirmationRequired(boolean confirmationRequired) {
        isConfirmationRequired = confirmationRequired;
    }

    public boolean isConfirmationOpened() {
        return isConfirmationOpened;
    }

    public void setConfirmationOpened(boolean confirmationOpened) {
        isConfirmationOpened = confirmationOpened;
    }

    public ConfirmStatus getConfirmStatus() {
        return confirmStatus;
    }

    public void setConfirmStatus(ConfirmStatus confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    public int getIdEvent() {
        return idEvent;
    }

    public void setIdEvent(int idEvent) {
        this.idEvent = idEvent;
    }

    /**
     * Skipped when idMedia is zero or negative; otherwise looks up the cached image under the
     * calendarDestination prefix and that idMedia.
     */
    private void loadThumbnailFromSD() {
        
        if (this.idMedia > 0) {
            image.setPrefix("calendarDestination");
            image.setIdMedia (this.idMedia);
            image.loadFromSD(120);
        }
    }
    
    public int getIdReference() {
        return this.idReference;
    }
    
    public String getScope() {
        return this.scope;
    }
    
    public int getIdDestination() {
        return this.idDestination;
    }
    
    public final void load(JSONObject json) throws Exception {
        
        JSONSafe dest = new JSONSafe (json);

        scope = dest.getString("scope");
        idCalendarDestination = dest.getInt("idCalendarDestination");

        // The destination id comes from the JSON key id, and save writes it back under the same
        // key.
        idDestination = dest.getInt ("id");
        name = dest.getString ("name");
        gender = dest.getString("gender");
        idMedia = dest.getInt("idMedia");
        thumbnailURL = dest.getString("thumbnailURL");
        idReference = dest.getInt("idReference");

        // Runs last because it needs idMedia from the JSON.
        loadThumbnailFromSD();
    }
    
    public void putInView(ImageView view) {
        
        // imagem ainda não carregada, faz o download
        if (this.image.getServiceStatus() == DEServiceStatus.UNKNOWN && !this.thumbnailURL.isEmpty()) {
    
            // The view's context must be an Activity for the download service.
            Activity activity = (Activity) view.getContext();
            DEServiceCallerURLImageGet service = new DEServiceCallerURLImageGet(activity, this.image, this.thumbnailURL);
    
            // chama o serviço para download da thumb no calendario
            service.setTag (this);
            // Marked executing before the call, so later putInView calls during the download do
            // not start another one.
            this.image.setServiceStatus(DEServiceStatus.EXCECUTING);
            service.doExecute();
        }

        // verifica se a imagem foi baixada
        if (this.image.getServiceStatus() == DEServiceStatus.COMPLETED) {
            // Once the status is COMPLETED, the thumbnail is shown in rounded form.
            view.setImageBitmap (this.image.getRoundedShapeBitmapImage());
        }
        else {
    
            // Fallback picks an icon by scope and, for people, by gender, e.g. scope student with
            // gender M gives avatar_menino; any gender other than M takes the else branch.
            DEImage defaultImage = null;
            Context context = view.getContext();

            if(scope.equals("school")) {
                defaultImage = new DEImage (BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_school_action_black));
            }
            else if(scope.equals("class")) {
                defaultImage = new DEImage (BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_class_action_black));
            }
            else if(scope.equals("student")) {
                if (this.gender.equals("M")) {
                    defaultImage = new DEImage (BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_menino));
                }
                else {
                    defaultImage = new DEImage (BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_menina));
                }
            }
            else if(scope.equals("professional")) {
                if (this.gender.equals("M")) {
                    defaultImage = new DEImage (BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_professor));
                }
                else {
                    defaultImage = new DEImage (BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_professora));
                }
            }
            else if(scope.equals("responsible")) {
                if (this.gender.equals("M")) {
                    defaultImage = new DEImage (BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_pai));
                }
                else {
                    defaultImage = new DEImage (BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_mae));
                }
            }

            // An unknown scope leaves defaultImage null, so the view keeps its current image.
            if (defaultImage != null) {
                view.setImageBitmap (defaultImage.getRoundedShapeBitmapImage());
            }
        }
    }
    
    public String getName() {
        return this.name;
    }

    /**
     * Writes only four fields, so gender, idMedia, thumbnailURL and idReference are not kept in
     * this output.
     */
    public void save(JSONObject json) throws Exception {

        json.put("scope", this.scope);
        json.put("id", this.idDestination);
        json.put("idCalendarDestination", this.idCalendarDestination);
        json.put("name", this.name);
    }
}
