/*
 * Holds one album media item and shows it in an ImageView. Setting the media or thumbnail URL also
 * sets the file name that is used as the disk cache prefix. putInImageView uses the thumbnail file
 * name and URL for video MIME types and the media ones otherwise. It loads from disk, falls back
 * to a download tagged with this item, and sets the bitmap once the DEImage reports COMPLETED.
 */
package com.zalrato.parents.models;

import android.app.Activity;
import android.widget.ImageView;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.services.DEServiceCallerURLImageGet;
import com.zalrato.common.services.DEServiceStatus;

public class DEAlbum {

	/**
	 * Its service status drives putInImageView: disk lookup and download happen only while it is
	 * UNKNOWN.
	 */
	private DEImage image = new DEImage();
	private String mediaURL = "";
	private String fileName = "";
	private String thumbnailURL = "";
	private String thumbnailFileName = "";
	private String mimeType = "";
	private Boolean isCoverPageImage = false;
	private String originalFileName = "";
	private boolean isDownloadingVideo = false;
	
	public DEAlbum() {}
	
	public boolean isDownloadingVideo() {
		return this.isDownloadingVideo;
	}
	
	public void setDownloadingVideo(boolean isDownloading) {
		this.isDownloadingVideo = isDownloading;
	}
	
	public DEImage getImage() {
		return this.image;
	}
	
	public void setImage(DEImage image) {
		this.image = image;
	}
	
	public String getMediaURL() {
		return this.mediaURL;
	}
	
	public void setMediaURL(String mediaURL) {
		this.mediaURL = mediaURL;
		// The file name is the text after the last slash, e.g. media/12/photo.jpg gives photo.jpg;
		// a URL without a slash gives the whole string.
		String[] arrFilePath = mediaURL.split("/");
		this.fileName = arrFilePath[arrFilePath.length - 1];
	}
	
	public String getFileName() {
		return this.fileName;
	}
	
	public String getMimeType() {
		return this.mimeType;
	}
	
	public void setMimeType(String type) {
		this.mimeType = type;
	}
	
	public void setCoverPageImage(Boolean coverPageImage) {
		this.isCoverPageImage = coverPageImage;
	}

	public String getOriginalFileName () {
		return this.originalFileName;
	}
	
	public void setOriginalFileName (String originalFileName) {
		this.originalFileName = originalFileName;
	}
	
	public String getThumbnailURL() {
		return thumbnailURL;
	}
	
	public void setThumbnailURL(String url) {
		this.thumbnailURL = url;
		String[] arrFilePath = url.split("/");
		this.thumbnailFileName = arrFilePath[arrFilePath.length - 1];
	}
	
	public String getThumbnailFileName() {
		return thumbnailFileName;
	}

    /**
     * Apresenta uma imagem na image view, carregando da URL ou do disco.
     */
	public void putInImageView(ImageView imageView) {

	    // Verifica o tipo de midia para recuperar a imagem
        if(this.mimeType.contains("video")) {
            // Videos show their thumbnail image, not the media file.
            putInImageView(imageView, thumbnailFileName, thumbnailURL);
        }
        else {
            putInImageView(imageView, fileName, mediaURL);
        }
    }

    private void putInImageView(ImageView imageView, String theFileName, String theMediaUrl) {

        // Recupera a imagem do disco
        if (this.image.getServiceStatus() == DEServiceStatus.UNKNOWN && theFileName.isEmpty() == false) {

            this.image.setPrefix(theFileName);
            this.image.setIdMedia(1);
            this.image.loadHighResFromSD();

            // Caso não existe a imagem, recupera da URL e salva no disco
            if (!this.image.hasBitmap()) {

                // The view's context must be an Activity for the download service.
                Activity activity = (Activity) imageView.getContext();
                DEServiceCallerURLImageGet service = new DEServiceCallerURLImageGet (activity, this.image, theMediaUrl);
                // Marked executing before the call, so a repeated putInImageView during the
                // download does not start a second one.
                this.image.setServiceStatus(DEServiceStatus.EXCECUTING);
                service.setTag(this);
                service.doExecute();
            }
        }

        // verifica se a imagem foi baixada
        if (this.image.getServiceStatus() == DEServiceStatus.COMPLETED) {
            // Until the status is COMPLETED, the view keeps whatever image it already had.
            imageView.setImageBitmap(this.image.getBitmapImage());
        }
    }
}
