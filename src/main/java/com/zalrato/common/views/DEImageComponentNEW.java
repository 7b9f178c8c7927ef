/*
 * A custom LinearLayout that shows a person or camera image button with a progress bar and acts as
 * a small state machine over READY, LOADING, LOADED and ERROR. After inflation it inflates its own
 * child layout, looks up the button and progress bar and starts in READY. Callers feed it a
 * DEImage through setImage, which maps the image's service status to an internal status, and
 * setStatus then sets visibility, drawable and clickability. Clicks on the button are passed to an
 * ImageCallback according to the current status and the camera and display-original flags.
 */
package com.zalrato.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalrato.common.R;
import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEImage;

public class DEImageComponentNEW extends LinearLayout implements View.OnClickListener {

    // ////////////////////////////////////////////////
    // /// CLASSES/ENUMS/INTERFACES
    // ////////////////////////////////////////////////
    private enum ImageStatus {READY, LOADING, LOADED, ERROR}

    /**
     * Receives the button's click requests: onImageRequestNew when the camera flag is on in READY
     * or LOADED, onImageRequestOriginal in LOADED without camera but with displayOriginal, and
     * onImageRequestReload in ERROR.
     */
    public interface ImageCallback {
        void onImageRequestNew();

        void onImageRequestOriginal();

        void onImageRequestReload();
    }

    // ////////////////////////////////////////////////
    // /// PRIVATE MEMBERS
    // ////////////////////////////////////////////////
    private ImageButton imageButton;
    private ProgressBar progressBar;
    /**
     * When true, READY and LOADED show the camera icon instead of the empty-person drawable and
     * keep the button clickable.
     */
    private Boolean hasCamera = false;
    private Boolean displayOriginal = false;
    /**
     * Chooses the rounded bitmap over the plain one, but only when a LOADED status is next
     * applied.
     */
    private Boolean isImageOval = true;
    private ImageCallback imageCallbak;
    // ////////////////////////////////////////////////
    // /// CONSTRUCT
    // ////////////////////////////////////////////////
    private ImageStatus currentStatus;
    public DEImageComponentNEW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DEImageComponentNEW(Context context) {
        super(context);
    }

    public DEImageComponentNEW(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ////////////////////////////////////////////////
    // /// CONTROL METHODS
    // ////////////////////////////////////////////////
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Failures during inflation are reported through DEBug instead of being thrown, so a
        // broken layout leaves the view without its controls.
        try {
            final Context __context = this.getContext();
            if (__context != null) {
                final LayoutInflater __inflater = (LayoutInflater) __context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (__inflater != null) {
                    // The layout is inflated with this view as parent, and doInitControls must run
                    // afterwards because its findViewById calls look up the children just
                    // attached.
                    __inflater.inflate(R.layout.view_image_component_new, this);
                    doInitControls();
                }
            }
        } catch (Exception e) {
            new DEBug(this.getClass().getSimpleName(), "onFinishInflate", e).doReportBug();
        }
    }

    /* ********************************************************************************************************************* */
    /* *** METODOS DE UTILIZAÇÃO */
    /* ********************************************************************************************************************* */
    @Override
    public void onClick(View v) {
        // The listener is only registered on the image button, so this checks the button's own
        // enabled flag, which setEnabled keeps in step with the component.
        if (v.isEnabled()) {
            try {
                if (imageCallbak != null) {
                    if (v.getId() == R.id.image) {
                        // For example, with hasCamera false and displayOriginal true, a click in
                        // LOADED calls onImageRequestOriginal, a click in READY does nothing, and
                        // LOADING falls to the default and is ignored.
                        switch (currentStatus) {
                            case READY:
                                if (hasCamera) {
                                    imageCallbak.onImageRequestNew();
                                }
                                break;
                            case LOADED:
                                if (hasCamera) {
                                    imageCallbak.onImageRequestNew();
                                } else if (displayOriginal) {
                                    imageCallbak.onImageRequestOriginal();
                                }
                                break;
                            case ERROR:
                                imageCallbak.onImageRequestReload();
                                break;
                            default:
                        }
                    }
                }
            } catch (Exception e) {
                new DEBug(this.getClass().getSimpleName(), "onClick", e).doReportBug();
            }
        }
    }
    /**
     * Resets to the empty READY state, printing rather than throwing any failure so callers need
     * no exception handling.
     */
    public void setReady(){
        try {
            setStatus(ImageStatus.READY, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The single place that applies a status to the views; image is only read in LOADED and may be
     * null for every other status.
     */
    private void setStatus(ImageStatus status, DEImage image) throws Exception {
        currentStatus = status;
        switch (currentStatus) {
            case READY:
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setImageResource(hasCamera ? R.drawable.ic_action_camera : R.drawable.img_person_none);
                imageButton.setClickable(hasCamera);
                progressBar.setVisibility(View.GONE);
                break;
            case LOADING:
                // INVISIBLE rather than GONE keeps the button's space in the layout while the
                // progress bar is shown.
                imageButton.setVisibility(View.INVISIBLE);
                imageButton.setClickable(false);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case LOADED:
                imageButton.setVisibility(View.VISIBLE);
                // Only setImage with a COMPLETED image reaches LOADED with a non-null image, so
                // calls from elsewhere must not pass LOADED with null.
                if (image.hasBitmap()) {
                    if(isImageOval){
                        imageButton.setImageBitmap(image.getRoundedShapeBitmapImage());
                    }else{
                        imageButton.setImageBitmap(image.getBitmapImage());
                    }
                } else {
                    imageButton.setImageResource(hasCamera ? R.drawable.ic_action_camera : R.drawable.img_person_none);
                }
                // A loaded image is clickable when a click would do something: start a new capture
                // or open the original.
                imageButton.setClickable(hasCamera || displayOriginal);
                progressBar.setVisibility(View.GONE);
                break;
            case ERROR:
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setImageResource(R.drawable.ic_action_refresh_error);
                imageButton.setClickable(true);
                progressBar.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
    /**
     * Must run after the layout is inflated; the initial READY call also sets the button drawable
     * from the default hasCamera value.
     */
    private void doInitControls() throws Exception {
        this.imageButton = (ImageButton) this.findViewById(R.id.image);
        this.imageButton.setOnClickListener(this);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.progressBar.setIndeterminate(true);
        setStatus(ImageStatus.READY, null);
    }

    /**
     * Metodo responsavel por inicializar o componente através da imagem passada por parametro.
     *
     * @param image
     * @throws Exception
     */
    public void setImage(DEImage image) throws Exception {
        // UNKNOWN and EXCECUTING both show the spinner, ERROR shows the refresh icon, COMPLETED
        // shows the image, and any other status falls back to READY.
        switch (image.getServiceStatus()) {
            case UNKNOWN:
                setStatus(ImageStatus.LOADING, null);
                break;
            case ERROR:
                setStatus(ImageStatus.ERROR, null);
                break;
            case EXCECUTING:
                setStatus(ImageStatus.LOADING, null);
                break;
            case COMPLETED:
                setStatus(ImageStatus.LOADED, image);
                break;
            default:
                setStatus(ImageStatus.READY, null);
                break;
        }
    }

    /**
     * Metodo responsavel por defenir se o componente possui camera.
     *
     * @param camera
     * @throws Exception
     */
    public final void setHasCamera(Boolean camera) throws Exception {
        hasCamera = camera;
        // Changing the camera flag always returns the component to READY, so any image already
        // shown is replaced by the placeholder.
        setStatus(ImageStatus.READY,null);
    }

    /**
     * Metodo responsavel por definir se ao clicar devera ser exibida a imagem original
     *
     * @param value
     */
    public final void setDisplayOriginal(Boolean value) {
        // Read at click time, but the button's clickability is only recomputed in setStatus, so
        // set this before the image is applied.
        displayOriginal = value;
    }

    /**
     * Define o callback dos botões
     *
     * @param callback
     */
    public final void setImageCallbak(ImageCallback callback) {
        imageCallbak = callback;
    }

    /**
     * Define se a imagem dentro do componente sera oval ou nao.
     * @param isImageOval
     */
    public final void setImageOval(Boolean isImageOval) {
        this.isImageOval = isImageOval;
    }

    /* ********************************************************************************************************************* */
    /* *** GET/SET METHODS */
    /* ********************************************************************************************************************* */

    @Override
    public void setEnabled(boolean value) {
        // Forwarded to the button because onClick tests the button's enabled flag, not this
        // layout's.
        this.imageButton.setEnabled(value);
        super.setEnabled(value);
    }

}
