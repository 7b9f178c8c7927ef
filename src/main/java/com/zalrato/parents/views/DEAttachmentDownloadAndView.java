/*
 * Opens a media attachment for viewing, downloading it first when there is no local copy. Images
 * go through DEImage: a stored copy is loaded and shown directly, otherwise an image service call
 * fetches it and onServiceFinish saves and shows it. Other types use a download file named from
 * the prefix and the media id. An existing file opens at once; otherwise a file service call fills
 * it and onServiceFinish opens it through an app chooser. The optional Listener is told when a
 * network download starts and when it finishes.
 */
package com.zalrato.parents.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceCallerFileGet;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.services.DEServiceStatus;
import com.zalrato.parents.R;

import java.io.File;

import org.json.JSONObject;

public class DEAttachmentDownloadAndView implements DEServiceFragment.ServiceCallback {

    /**
     * mimeType picks the image or file path and is also the type given to the viewing intent.
     */
    private String mimeType;
    private String imagePrefix;
    private String mediaURL;
    private DEImage image;
    private int idMedia;
    Activity activity;
    /**
     * Optional; when null, download start and finish are not reported.
     */
    Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public DEAttachmentDownloadAndView(Activity activity, String mimeType, String mediaURL, int idMedia, String imagePrefix)
    {
        this.mimeType=mimeType;
        this.mediaURL=mediaURL;
        this.imagePrefix=imagePrefix;
        this.activity=activity;
        this.idMedia = idMedia;
        this.image = new DEImage();
    }

    public void doExecute()
    {
        // Any MIME type that contains the text image takes the image path, for example image/png.
        // Something like application/pdf takes the file path.
        if(mimeType.contains("image")) {

            image.setPrefix(imagePrefix);
            image.setIdMedia(idMedia);

            // A stored image is shown without any network call and without listener callbacks.
            if (image.existsImage()) {
                image.loadFromSD(2000);
                image.showInImageViewer(activity, "com.zalrato.parents.unificado");
            } else {
                DEServiceCallerURLImageGet deServiceCallerURLImageGet = new DEServiceCallerURLImageGet(activity, image, mediaURL);
                deServiceCallerURLImageGet.setServiceCallback(this);
                deServiceCallerURLImageGet.setTag(this);
                image.setServiceStatus(DEServiceStatus.EXCECUTING);
                deServiceCallerURLImageGet.doExecute();
                if (listener != null)
                    listener.onStartDownload();
            }
        } else{
            // The prefix joins imagePrefix, Download and the media id. For example, prefix news
            // and id 42 give newsDownload42, so each attachment maps to its own file and reuses it
            // later.
            String prefix = imagePrefix + "Download" + Integer.toString(idMedia);
            File downloadFile = DEFileManager.doCreateDownloadFile(activity, prefix, mimeType);
            if (downloadFile.exists()) {
                viewFile(downloadFile);
            } else {
                // Both hooks are overridden with no-ops: no input parameters are sent and the raw
                // response is ignored. The result is handled in onServiceFinish through the
                // callback set below.
                DEServiceCallerFileGet service = new DEServiceCallerFileGet(activity, mediaURL, downloadFile) {
                    @Override
                    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonObject) throws Exception {
                    }

                    @Override
                    public JSONObject getInputServiceParameter() throws Exception {
                        return null;
                    }
                };
                service.setServiceCallback(this);
                service.doExecute();
                if (listener != null)
                    listener.onStartDownload();
            }
        }
    }

    public void viewFile(File file){
        try {
            // The authority passed is the app's package name, so the FileProvider must be declared
            // under that authority. The read grant lets the chosen app open the content URI. Any
            // failure is only printed.
            Uri target = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(target, mimeType);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent intentchooser = Intent.createChooser(intent, activity.getResources().getString(R.string.open_file));
            activity.startActivity(intentchooser);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onServiceStart(DEServiceCaller caller) {

    }

    @Override
    public void onServiceCancel(DEServiceCaller caller) {

    }

    @Override
    public void onServiceFinish(DEServiceCaller caller) {
        // A failed response is ignored, so onFinishDownload is sent only after a successful
        // download. The caller's type decides whether the image is saved and shown or the file is
        // opened.
        if (caller.getServiceResponse().isResponseOk()) {
            if (caller instanceof DEServiceCallerURLImageGet) {
                if (listener != null)
                    listener.onFinishDownload();
                image.saveImage();
                image.showInImageViewer(activity, "com.zalrato.parents.unificado");
            } else if (caller instanceof DEServiceCallerFileGet) {
                if (listener != null)
                    listener.onFinishDownload();
                viewFile(((DEServiceCallerFileGet) caller).getDownloadedFile().getFile());
            }
        }
    }

    /**
     * Both methods run only for network downloads, never when a stored copy is opened.
     */
    public static abstract class Listener {
        public abstract void onStartDownload();

        public abstract void onFinishDownload();

    }
}
