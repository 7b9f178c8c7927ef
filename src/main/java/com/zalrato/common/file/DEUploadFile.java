/*
 * Describes one file queued for upload, given either as a Uri or as a File; the constructor sets
 * one and leaves the other null. It also carries the mime type and the upload and download
 * addresses. The default DEConnectionProgressObserver stores each reported byte count in
 * uploadProgress and then notifies the owner's ProgressObserver. uploadCompleted is only set from
 * outside.
 */
package com.zalrato.common.file;

import android.net.Uri;

import com.zalrato.common.services.DEConnectionProgressObserver;

import java.io.File;

public class DEUploadFile
{
    private Uri uri = null;
    private File file = null;
    private int uploadProgress;
    private boolean uploadCompleted = false;

    /**
     * Optional; when null, progress is still recorded but nobody is notified.
     */
    private ProgressObserver ownerProgress;

    private String uploadAddress;
    private String downloadAddress;
    private String filePath;
    private String mimeType;

    public void setUploadObserver(ProgressObserver progressObserver)
    {
        this.ownerProgress = progressObserver;
    }

    public String getDownloadAddress()
    {
        return downloadAddress;
    }

    public void setDownloadAddress(String downloadAddress)
    {
        this.downloadAddress = downloadAddress;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public void setUploadAddress(String uploadAddress)
    {
        this.uploadAddress = uploadAddress;
    }

    /**
     * onProgress takes no arguments, so the owner reads the count back through getUploadProgress.
     * The value is bytes sent, not a percentage. Download progress is ignored.
     */
    private DEConnectionProgressObserver progressObserver = new DEConnectionProgressObserver()
    {
        @Override
        public void onUploadProgress(int bytesSent)
        {
            uploadProgress = bytesSent;
            if (ownerProgress != null)
            {
                ownerProgress.onProgress();
            }
        }

        @Override
        public void onDownloadProgress(int bytesReceived)
        {

        }
    };

    /**
     * Replacing the default observer stops uploadProgress from updating and stops the owner from
     * being notified.
     */
    public void setProgressObserver(DEConnectionProgressObserver progressObserver)
    {
        this.progressObserver = progressObserver;
    }

    public boolean isUploadCompleted()
    {
        return uploadCompleted;
    }

    public void setUploadCompleted(boolean uploadCompleted)
    {
        this.uploadCompleted = uploadCompleted;
    }

    public int getUploadProgress()
    {
        return uploadProgress;
    }

    public DEConnectionProgressObserver getProgressObserver()
    {
        return progressObserver;
    }

    public String getUploadAddress()
    {
        return uploadAddress;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Leaves file null; callers must check which of getUri and getFile is set.
     */
    public DEUploadFile(Uri uri, String mimeType)
    {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public DEUploadFile(File file, String mimeType)
    {
        this.file = file;
        this.mimeType = mimeType;
    }

    public File getFile() {
        return file;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The owner's callback, fired after each upload progress update.
     */
    public abstract static class ProgressObserver
    {
        public abstract void onProgress();
    }
}
