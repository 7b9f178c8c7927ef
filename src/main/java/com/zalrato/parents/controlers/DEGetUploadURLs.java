/*
 * Asks the upload service for one set of addresses per file to upload, and writes them back into
 * the DEUploadFile objects it was given. The request lists each file's MIME type in list order,
 * and the reply is matched to the files by position. The list is kept by reference, so the
 * caller's own list sees the new addresses.
 */
package com.zalrato.parents.controlers;

import android.app.Activity;

import com.zalrato.common.JSON.JSONSafe;
import com.zalrato.common.file.DEUploadFile;
import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.common.services.DEServiceCaller;
import com.zalrato.common.services.DEServiceFragment;
import com.zalrato.common.services.DEServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DEGetUploadURLs extends DEServiceCaller {

    ArrayList<DEUploadFile> fileUploads;

    /**
     * Stores the callback in the base-class field before any request is made.
     */
    public DEGetUploadURLs(DEServiceFragment.ServiceCallback callback,
                           Activity activity,
                           ArrayList<DEUploadFile> fileUploads) {
        super(activity, "uploadService","getUploadURLs");
        this.callback = callback;
        this.fileUploads = fileUploads;
    }

    /**
     * Keeps the order of fileUploads, because the reply is paired with the files by index.
     */
    private JSONArray getMimeTypes(){
        JSONArray mimeTypeArray = new JSONArray();
        for(DEUploadFile fileUpload : fileUploads){
            mimeTypeArray.put(fileUpload.getMimeType());
        }
        return mimeTypeArray;
    }


    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        JSONObject request = new JSONObject();
        request.put("registerCode", DEUserPreferences.getRegisterCode(activity));
        request.put("password", DEUserPreferences.getPassword(activity));
        request.put("uploadMimeTypes", getMimeTypes());
        return request;
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject data) throws Exception {

        // If the number of URL entries differs from the number of files, every file is left
        // without addresses. For example, two files and three entries means no file is updated.
        if(serviceResponse.isResponseOk()){
            JSONArray uploadURLs = data.getJSONObject("data").getJSONArray("uploadURLs");
            if(uploadURLs.length() != fileUploads.size()){
                return;
            }
            for(int index = 0; index < fileUploads.size(); index++){
                DEUploadFile fileUpload = fileUploads.get(index);
                // Wraps each entry in JSONSafe before reading its "downloadUrl", "filePath" and
                // "uploadUrl".
                JSONSafe serveURLs = new JSONSafe(uploadURLs.getJSONObject(index));
                fileUpload.setDownloadAddress(serveURLs.getString("downloadUrl"));
                fileUpload.setFilePath(serveURLs.getString("filePath"));
                fileUpload.setUploadAddress(serveURLs.getString("uploadUrl"));
            }
        }

    }

    public ArrayList<DEUploadFile> getFileUploads() {
        return this.fileUploads;
    }

    protected String getServiceAddress() {
        return "https://backend.example/services/uploadService.php";
    }
}
