/*
 * Models one person in a data screen: an id, a name, a kinship, a gender, whether they are a
 * responsible, and a thumbnail image. load reads these from JSON and may cache a thumbnail sent
 * inline. putInImageView shows the image from storage or from a download by URL, and otherwise
 * falls back to a built-in avatar chosen by the responsible flag and the gender. save writes the
 * fields back with the same keys and gender codes that load reads.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;

import org.json.JSONObject;

public class DEDataMaintain {
    /**
     * Single-letter gender codes used in the JSON. save writes one of these two, while load treats
     * any value other than genderMale as Female.
     */
    private final String genderMale   = "M";
    private final String genderFemale = "F";

    private Context       context;
    private Integer       id           = 0;
    private String        name         = "";
    private String        kinshipName  = "";
    private DEImage       image        = new DEImage();
    private Boolean       isResponsible= false;
    private Gender        gender       = Gender.Male;
    private String        thumbnailURL = "";

    public enum Gender {
        Male,
        Female,
    }

    public DEDataMaintain(Context context) {
        this.context = context;
    }

    @Override
    public String toString() {
        return name;
    }

    public final void load(final JSONObject json) throws Exception {
        setId(json.getInt("id"));
        setName(json.getString("name"));
        setResponsible(json.getBoolean("isResponsible"));
        // Any gender string other than "M", including a lowercase "m", becomes Female.
        setGender((json.getString("gender").equals(genderMale) ? DEDataMaintain.Gender.Male : DEDataMaintain.Gender.Female));

        // kinshipName is read only for responsibles. For anyone else it keeps its current value,
        // which is "" on a fresh object.
        if (isResponsible)
            setKinshipName(json.getString("kinshipName"));

        thumbnailURL = json.has("thumbnailURL") ? json.getString("thumbnailURL") : "";

        image = new DEImage();
        // Without idMedia, the person's own id is used as the media id.
        image.setIdMedia(json.has("idMedia") ? json.getInt("idMedia") : id);
        // The prefix is "dados_" plus the kinship name, or "dados_profissional" when the kinship
        // is empty. For example, a kinship of "Pai" gives "dados_Pai".
        image.setPrefix("dados_"+(getKinshipName().isEmpty() ? "profissional" : getKinshipName()));
        // Inline thumbnail bytes, when present and non-empty, are put on the image and saved as
        // its thumbnail.
        if (json.has("thumbnailBytes") && !json.getString("thumbnailBytes").isEmpty()) {
            image.setImage(json.getString("thumbnailBytes"));
            image.saveImageThumbnail();
        }
    }

    /**
     * The view's context is cast to an Activity, so the view must belong to an Activity.
     */
    public void putInImageView(ImageView imageView) {
        final Activity activity = (Activity)imageView.getContext();

        // Only an image still in the UNKNOWN state with a URL tries storage and then the network.
        // Marking it EXCECUTING before the download starts stops a later call from starting a
        // second download.
        if (this.image.getServiceStatus() == DEServiceStatus.UNKNOWN && !thumbnailURL.isEmpty()) {
            this.image.thumbnailFromSD();
            if (!this.image.hasBitmap()) {
                final DEServiceCallerURLImageGet urlImageGet = new DEServiceCallerURLImageGet(activity, image, thumbnailURL);
                image.setServiceStatus(DEServiceStatus.EXCECUTING);
                urlImageGet.setTag(this);
                urlImageGet.doExecute();
            }
        }

        // Se a imagem não existir, supre com uma imagem padrão
        if (!this.image.hasBitmap()) {
            // Picks one of four avatars: father or mother for a responsible, boy or girl
            // otherwise, by gender.
            if (isResponsible()) {
                if (getGender().equals(Gender.Male)) {
                    setImage(new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_pai)));
                } else {
                    setImage(new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_mae)));
                }
            } else {
                if (getGender().equals(Gender.Male)) {
                    setImage(new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_menino)));
                } else {
                    setImage(new DEImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_menina)));
                }

            }

            // Checks the status of the avatar image just set. Unless it reports EXCECUTING, it is
            // marked COMPLETED, so the next call skips the UNKNOWN-only fetch at the top.
            if (image.getServiceStatus() != DEServiceStatus.EXCECUTING)
                image.setServiceStatus(DEServiceStatus.COMPLETED);
        }

        imageView.setImageBitmap(this.image.getRoundedShapeBitmapImage());
    }

    /**
     * kinshipName is always written, even for someone who is not a responsible, and the thumbnail
     * bytes are not written at all.
     */
    public final JSONObject save() throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", getId());
        jsonObject.put("name", getName());
        jsonObject.put("isResponsible", isResponsible());
        jsonObject.put("kinshipName", getKinshipName());
        jsonObject.put("gender", getGender().equals(Gender.Male) ? genderMale : genderFemale);
        jsonObject.put("idMedia", this.image.getIdMedia());
        jsonObject.put("thumbnailURL", thumbnailURL);

        return jsonObject;
    }

    public final Integer getId() {
        return this.id;
    }

    public final void setId(Integer value) {
        this.id = value;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final String getKinshipName() {
        return this.kinshipName;
    }

    public final void setKinshipName(String value) {
        this.kinshipName = value;
    }

    public final DEImage getImage() {
        return this.image;
    }

    public final void setImage(DEImage value) {
        this.image = value;
    }

    public final Boolean isResponsible() {
        return this.isResponsible;
    }

    public final void setResponsible(Boolean value) {
        this.isResponsible = value;
    }

    public final Gender getGender() {
        return this.gender;
    }

    public final void setGender(Gender value) {
        this.gender = value;
    }

}
