/*
 * Shows one image button over a progress bar. The image is loaded through a named service call and
 * can be replaced by a camera photo. doInitComponent must run first with the host Activity, the
 * service names and the readOnly and captureFile flags; until then the load and camera methods
 * return at once. doLoadImageService runs a DEImageLoader, and its callbacks move setStatus
 * through LOADING to LOADED, READY or ERROR; setStatus alone changes the two views. The host must
 * forward onActivityResult and saved instance state to the matching public methods, and with
 * captureFile the image is also kept as a file whose path survives recreation.
 */
package com.zalrato.common.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalrato.common.R;
import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.logger.DELogger;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;

import java.io.File;
import java.util.HashMap;

/**
 * Componente para carregar imagen dinamicamente
 * Mostra imagem quando Existe
 * Nisso deve ser passo um parametro para informar se ira gravar uma copia da imagem na memoria do aparelho
 */
public class DEImageComponent extends LinearLayout implements DEServiceFragment.ServiceCallback, View.OnClickListener {

    /**
     * Request code given to startActivityForResult and matched in setOnActivityResult, so the host
     * must forward results with it unchanged.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1011;
    /**
     * File name used when the loaded image has no positive media id.
     */
    private static final String DEFAULT_FILE_NAME = "ZalraTo";
    /**
     * Bundle keys for the status, for the bitmap bytes when no file is kept, and for the file path
     * when captureFile is set.
     */
    private final String TAG_IMAGE_STATUS = "image.status";
    private final String TAG_IMAGE_BYTE = "image.byte";
    private final String TAG_IMAGE_NAME = "image.name";

    /**
     * READY shows the camera icon, LOADING the progress bar, LOADED the bitmap and ERROR a refresh
     * icon that retries on tap.
     */
    private enum ImageStatus{
        READY,
        LOADING,
        LOADED,
        ERROR,
    }

    private Activity activity;
    private DEImageLoader imageLoader;
    private String serviceClassName;
    private String serviceMethodName;
    private HashMap<String, String>params;
    private DEImage image;
    /**
     * These boxed flags are null until doInitComponent sets them, and onClick and the state
     * methods unbox them, so that call has to come first.
     */
    private Boolean readOnly;
    private Boolean captureFile;
    private ImageStatus currentStatus;

    private ImageButton imageButton;
    private ProgressBar progressBar;
    /**
     * File the camera is asked to write when captureFile is set, read back in setOnActivityResult.
     */
    private String fileImageCameraPathTemp;

    public DEImageComponent(Context context) {
        super(context);
        // Each constructor starts with an empty DEImage and an empty params map.
        image = new DEImage();
        params = new HashMap<>();
    }

    public DEImageComponent(Context context, AttributeSet attrs){
        super(context, attrs);
        image = new DEImage();
        params = new HashMap<>();
    }

    public DEImageComponent(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        image = new DEImage();
        params = new HashMap<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            Context context = getContext();
            if (context != null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    inflater.inflate(R.layout.view_image_component, this);
                    // The child views exist only after the inflate above, so doInitControls must
                    // follow it.
                    doInitControls();
                }
            }
        } catch(Exception ex){
            new DEBug(getClass().getSimpleName(), "onFinishInflate", ex).doReportBug();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.imageButton) {
                // After an error, a tap retries the service load, even when readOnly.
                if(currentStatus == ImageStatus.ERROR){
                    doLoadImageService();
                }else if(currentStatus != ImageStatus.LOADING && !readOnly){
                    doImageRequest();
                }
            }
        } catch(Exception ex){
            new DEBug(getClass().getSimpleName(), "onClick", ex).doReportBug();
        }
    }

    @Override
    public void onServiceStart(DEServiceCaller serviceCaller) {
        try{
            setStatus(ImageStatus.LOADING);
        } catch(Exception ex){
            new DEBug(getClass().getSimpleName(), "onServiceStart", ex).doReportBug();
        }

    }

    @Override
    public void onServiceCancel(DEServiceCaller serviceCaller) {
        try{
            setStatus(ImageStatus.ERROR);
        } catch(Exception ex){
            new DEBug(getClass().getSimpleName(), "onServiceCancel", ex).doReportBug();
        }

    }

    @Override
    public void onServiceFinish(DEServiceCaller serviceCaller) {
        DELogger.infoBegin(getClass().getSimpleName(), "onServiceFinish");
        try {
            // Expects the DEImageLoader started in doLoadImageService; any other caller fails this
            // cast and the catch below sets ERROR.
            imageLoader = (DEImageLoader) serviceCaller;
            if(imageLoader.getServiceResponse().isResponseOk()) {
                // A successful response without a bitmap is treated as no image and shows the
                // camera icon.
                if (imageLoader.getImage().hasBitmap()) {
                    image = imageLoader.getImage();
                    if(captureFile){
                        // Uses the media id as the name when it is above zero, else the default
                        // name, so every id of 0 or below shares one file; id 42 passes "42".
                        File file = DEFileManager.doCreateFileImage(image.getIdMedia()>0?Integer.toString(image.getIdMedia()):DEFAULT_FILE_NAME);
                        // Keeps the path so doPostSavedInstance can save it and the bitmap can be
                        // decoded from the file later.
                        image.setAbsolutePath(file.getAbsolutePath());
                        DEFileManager.doWriteImageFile(file, image);
                    }
                    setStatus(ImageStatus.LOADED);
                } else {
                    setStatus(ImageStatus.READY);
                }
            }else{
                setStatus(ImageStatus.ERROR);
            }
        } catch(Exception ex){
            new DEBug(getClass().getSimpleName(), "onServiceFinish", ex).doReportBug();
            // setStatus can throw too, so it gets its own try to stop an exception escaping the
            // callback.
            try {
                setStatus(ImageStatus.ERROR);
            } catch (Exception statusEx) {
                new DEBug(getClass().getSimpleName(), "onServiceFinish", statusEx).doReportBug();
            }
        }
    }

    /**
     * All visible state derives from currentStatus. In LOADED the image must already hold its
     * bitmap, so image has to be assigned before this call.
     */
    private void setStatus(ImageStatus status) throws Exception{
        currentStatus = status;
        switch (currentStatus){
            case READY:
                imageButton.setVisibility(VISIBLE);
                imageButton.setImageResource(R.drawable.ic_action_camera);
                // INVISIBLE rather than GONE keeps each view's space, so switching states does not
                // shift the layout.
                progressBar.setVisibility(INVISIBLE);
                break;
            case LOADING:
                imageButton.setVisibility(INVISIBLE);
                progressBar.setVisibility(VISIBLE);
                break;
            case LOADED:
                imageButton.setVisibility(VISIBLE);
                imageButton.setImageBitmap(image.getBitmapImage());
                progressBar.setVisibility(INVISIBLE);
                break;
            case ERROR:
                imageButton.setVisibility(VISIBLE);
                imageButton.setImageResource(R.drawable.ic_action_refresh_error);
                progressBar.setVisibility(INVISIBLE);
                break;

        }
    }

    private void doInitControls() throws Exception{
        imageButton = (ImageButton) findViewById(R.id.imageButton);
        imageButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setIndeterminate(true);
        setStatus(ImageStatus.READY);
    }

    private void doImageRequest() throws Exception {
        DELogger.infoBegin(getClass().getSimpleName(), "doImageRequest");
        // Without doInitComponent there is no Activity to start the camera from.
        if(activity == null){
            return;
        }
        // A device without this camera feature gets a toast and no request.
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
            Toast.makeText(getContext(), R.string.msg_err_device_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With captureFile the camera writes a full-size photo to the new file; without it,
            // the result carries only a small bitmap in the extras.
            if(captureFile) {
                File file = DEFileManager.doCreateFileImage();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                fileImageCameraPathTemp = file.getAbsolutePath();
            }
            // resolveActivity returns null when no app handles the intent; then nothing starts and
            // the status stays as it was.
            if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
                activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } catch (Exception ex){
            new DEBug(getClass().getSimpleName(), "doImageRequest", ex).doReportBug();
            setStatus(ImageStatus.ERROR);
        }
    }

    public void setOnActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        // Other request codes and cancelled captures leave the image and status unchanged.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            try {
                //recupera o bitmap do camera e atualiza a visualização
                if(captureFile) {
                    // Decodes the file the camera wrote, at the path chosen in doImageRequest, and
                    // rotates it by the orientation read from that file.
                    image = new DEImage(DEFileManager.doApplyOrientation(DEFileManager.doDecodeBitmap(fileImageCameraPathTemp), DEFileManager.doResolveBitmapOrientation(fileImageCameraPathTemp)));
                    image.setAbsolutePath(fileImageCameraPathTemp);
                }else{
                    // Without an output file, the camera returns its bitmap under the "data"
                    // extra.
                    image = new DEImage((Bitmap) data.getExtras().get("data"));
                }
                setStatus(ImageStatus.LOADED);
            } catch (Exception ex){
                new DEBug(getClass().getSimpleName(), "setOnActivityResult", ex).doReportBug();
                setStatus(ImageStatus.ERROR);
            }
        }
    }
    /**
     * Inicializa o componente
     * @param activity - Activity hospeadeira
     * @param serviceClassName - Nome da classe do serviço
     * @param serviceMethodName - Nome do metodo de chamada da API
     * @param readOnly - Define se o botao ficara desabilitado
     * @throws Exception
     */
    public void doInitComponent(Activity activity, String serviceClassName, String serviceMethodName, Boolean readOnly) throws Exception{
        DELogger.infoBegin(getClass().getSimpleName(), "doInitComponent");
        this.activity = activity;
        this.serviceClassName = serviceClassName;
        this.serviceMethodName = serviceMethodName;
        this.readOnly = readOnly;
        // This overload always keeps images in memory only.
        this.captureFile = false;
    }

    public void doInitComponent(Activity activity, String serviceClassName, String serviceMethodName, Boolean readOnly, Boolean captureFile) throws Exception{
        DELogger.infoBegin(getClass().getSimpleName(), "doInitComponent");
        this.activity = activity;
        this.serviceClassName = serviceClassName;
        this.serviceMethodName = serviceMethodName;
        this.readOnly = readOnly;
        // With true, each loaded or captured image is also backed by a file.
        this.captureFile = captureFile;
    }
    public void setParams(HashMap<String, String>params){
        // Read when doLoadImageService next builds a loader; a running loader keeps the map it was
        // given.
        this.params = params;
    }
    public void doLoadImageService() throws Exception{
        DELogger.infoBegin(getClass().getSimpleName(), "doLoadImageService");
        if( activity == null){
            return;
        }

        // A new loader on every call, so a retry after ERROR starts over with the current params;
        // this component receives its callbacks.
        imageLoader = new DEImageLoader(this, activity, serviceClassName, serviceMethodName, params);
        imageLoader.doExecute();

    }

    public Boolean isLoading() throws Exception{

        if(imageLoader == null){
            return false;
        }
        // Returns false before any load, afterwards whatever the last loader reports.
        return imageLoader.isExecuting();
    }

    public DEImage getImage(){
        return image;
    }

    public void doPostSavedInstance(Bundle outState) throws Exception{
        DELogger.infoBegin(getClass().getSimpleName(), "doPostSavedInstance");
        // Stored as a Serializable enum that doLoadSavedInstance casts back.
        outState.putSerializable(TAG_IMAGE_STATUS, currentStatus);
        if(currentStatus == ImageStatus.LOADED) {
            // Only in-memory images are saved as bytes; with captureFile the path below is enough
            // to decode the image again.
            if (!captureFile) {
                outState.putByteArray(TAG_IMAGE_BYTE, image.toByteArray());
            }
        }
        // With captureFile the path is saved in every state, not just LOADED.
        if(captureFile){
            outState.putString(TAG_IMAGE_NAME, image.getAbsolutePath());
        }
    }

    public void doLoadSavedInstance(Bundle savedInstanceState) throws Exception{
        DELogger.infoBegin(getClass().getSimpleName(), "doLoadSavedInstance");
        try{
            // captureFile must already be set by doInitComponent, because it decides how the image
            // is restored.
            ImageStatus status  = (ImageStatus) savedInstanceState.getSerializable(TAG_IMAGE_STATUS);

            if(captureFile){
                image.setAbsolutePath(savedInstanceState.getString(TAG_IMAGE_NAME));
            }
            // Only LOADED rebuilds a bitmap; every other state just redraws its own icon through
            // setStatus.
            if(status == ImageStatus.LOADED) {
                if(captureFile){
                    image.setBitmapImage(DEFileManager.doApplyOrientation(DEFileManager.doDecodeBitmap(image.getAbsolutePath()), DEFileManager.doResolveBitmapOrientation(image.getAbsolutePath())));
                }else {
                    image = new DEImage(savedInstanceState.getByteArray(TAG_IMAGE_BYTE));
                }
            }
            setStatus(status);
        }catch (Exception ex){
            // A missing or unreadable entry ends in ERROR, so a tap retries the service load.
            new DEBug(getClass().getSimpleName(), "setSavedInstance", ex).doReportBug();
            setStatus(ImageStatus.ERROR);
        }
    }
}
