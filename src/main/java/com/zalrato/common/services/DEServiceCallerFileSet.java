/*
 * Replaces the service post with an upload of a DEUploadFile, using the Uri-based upload when the
 * file has a Uri. Success sets a positive response and returns an empty JSON object. Empty class
 * and method names make the tag "..", and parameters can be null because getServiceParameter is
 * never reached.
 */
package com.zalrato.common.services;

import android.app.Activity;

import com.zalrato.common.file.DEUploadFile;

import org.json.JSONObject;

public class DEServiceCallerFileSet extends DEServiceCaller {
    protected DEUploadFile uploadFile;

    public DEServiceCallerFileSet(DEServiceFragment.ServiceCallback serviceCallback, Activity activity, DEUploadFile uploadFile) {
        super(serviceCallback, activity, "", "");

        this.uploadFile = uploadFile;

        // Sets the multiple-threads flag to true for every upload caller.
        this.multipleThreadsEnabled = true;
    }

    @Override
    public long getTaskTimeOut() {
        return 3600000;
    }

    @Override
    public JSONObject getInputServiceParameter() throws Exception {
        return null;
    }

    @Override
    protected JSONObject doPostMessage() throws Exception {
        try {
            if (uploadFile.getUri() != null) {
                DEConnectionManager.doUploadFileFromUri(activity, uploadFile);
            } else {
                DEConnectionManager.doUploadFile(uploadFile);
            }

            serviceResponse = new DEServiceResponse(true);

            return new JSONObject();
        } catch (Exception e) {
            // After the rethrow, the base class's catch blocks replace this response with
            // NoInternet or Unexpected; only a socket timeout leaves it in place.
            serviceResponse = new DEServiceResponse(false);
            throw e;
        }
    }

    @Override
    public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject jsonResult) throws Exception {

    }
}
