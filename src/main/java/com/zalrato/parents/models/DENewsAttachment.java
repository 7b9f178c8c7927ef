/*
 * Keeps one news attachment's full image and thumbnail, and gets each bitmap from memory first,
 * then from local storage, then from a single download. load must run first: it sets the URLs and
 * gives each DEImage a prefix built from the post id and attachment index, which keeps attachments
 * and the two sizes apart. Starting a download sets that image's status to EXCECUTING; isLoading
 * reports this, and it stops a second download from starting.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.widget.ImageView;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;

import org.json.JSONObject;

public class DENewsAttachment
{
    private String thumbnailUrl;
    private String imageUrl;
    private String mimeType;

    private DEImage thumbnail = new DEImage();

    public DEImage getImage()
    {
        return image;
    }

    public DEImage getThumbnail()
    {
        return thumbnail;
    }

    private DEImage image = new DEImage();

    public final void load(JSONObject result, int idPost, int attachmentIndex) throws Exception
    {
        JSONSafe json = new JSONSafe(result);

        thumbnailUrl = json.getString("thumbnail");
        mimeType = json.getString("mimeType");
        imageUrl = json.getString("image");

        // Example: post 12, index 3 gives newsAttachmentImage12_3 and newsAttachmentThumbnail12_3.
        image.setPrefix(String.format("newsAttachmentImage%d_%d", idPost, attachmentIndex));
        image.setIdMedia(attachmentIndex);

        thumbnail.setPrefix(String.format("newsAttachmentThumbnail%d_%d", idPost, attachmentIndex));
        thumbnail.setIdMedia(attachmentIndex);
    }

    /**
     * Opens the viewer only when a bitmap is already in memory or on storage; otherwise it just
     * starts the download and shows nothing.
     */
    public void showInViewer(Activity activity)
    {
        if (image.hasBitmap())
            image.showInImageViewer(activity, "com.zalrato.parents.unificado");
        else if (image.loadFromSD(2000))
            image.showInImageViewer(activity, "com.zalrato.parents.unificado");
        else if ((image.getServiceStatus() == DEServiceStatus.UNKNOWN) && (!imageUrl.isEmpty()))
        {
            DEServiceCallerURLImageGet serviceCaller = new DEServiceCallerURLImageGet(activity, image, imageUrl);

            image.setServiceStatus(DEServiceStatus.EXCECUTING);
            serviceCaller.setTag(this);
            serviceCaller.doExecute();
        }
    }

    public boolean isLoading()
    {
        return image.getServiceStatus() == DEServiceStatus.EXCECUTING
                || thumbnail.getServiceStatus() == DEServiceStatus.EXCECUTING;
    }


    public void putThumbnailInImageView(ImageView imgView)
    {
        if (thumbnail.hasBitmap())
            imgView.setImageBitmap(thumbnail.getBitmapImage());
        else if (thumbnail.loadFromSD(200))
            imgView.setImageBitmap(thumbnail.getBitmapImage());
        else if ((thumbnail.getServiceStatus() == DEServiceStatus.UNKNOWN) && (!thumbnailUrl.isEmpty()))
        {
            // The image view must belong to an Activity, or this cast throws.
            final Activity activity = (Activity) imgView.getContext();
            DEServiceCallerURLImageGet serviceCaller = new DEServiceCallerURLImageGet(activity, thumbnail, thumbnailUrl);

            thumbnail.setServiceStatus(DEServiceStatus.EXCECUTING);
            serviceCaller.setTag(this);
            serviceCaller.doExecute();
        }
    }
}
