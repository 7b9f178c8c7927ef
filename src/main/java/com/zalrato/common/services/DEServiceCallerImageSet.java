/*
 * Posts a service message that may carry an image. When the subclass's getImage supplies a bitmap,
 * its bytes are uploaded first, and the returned hash is written into the parameter's "data"
 * object as "uploadHash" before the message is posted. Video images also send their thumbnail
 * bytes with the post. The task timeout doubles when a bitmap is present.
 */
package com.zalrato.common.services;

import android.app.Activity;

import com.zalrato.common.file.DEImage;
import com.zalrato.common.file.DEVideo;

import org.json.JSONObject;

public abstract class DEServiceCallerImageSet extends DEServiceCaller {
  protected String uploadHash = null;

  public DEServiceCallerImageSet(Activity activity, String serviceClassName, String serviceMethodName) {
    super(activity, serviceClassName, serviceMethodName);
  }

  @Override
  public long getTaskTimeOut() {
    DEImage image = getImage();
    if ((image != null) && (image.getBitmapImage() != null)) {
      // 60000 ms when there is a bitmap to upload, otherwise 30000 ms.
      return 60000;
    }
    else {
      return 30000;
    }
  }

  @Override
  protected JSONObject doPostMessage() throws Exception {
    JSONObject jsonResponse;
    // This is reset on each call so that a hash from an earlier upload is never reused for a
    // message without a bitmap.
    uploadHash = null;
    DEImage image = getImage();

    if ((image != null) && (image.getBitmapImage() != null)) {
      uploadHash = DEConnectionManager.doUploadBytes("https://www.googleapis.com/upload/storage/v1/b/example-bucket/o", image.toByteArray(), progressObserver);
    }

    JSONObject jsonPost = getServiceParameter();
    // The hash is attached only when the parameter has a "data" object; otherwise the bytes are
    // uploaded but the message does not refer to them.
    if ((jsonPost != null) && (jsonPost.has("data"))) {
      jsonPost.getJSONObject("data").put("uploadHash", uploadHash);
    }

    if (image instanceof DEVideo) {
      jsonResponse = DEConnectionManager.doPostMessage(getServiceAddress(), serviceClassName, serviceMethodName, jsonPost, ((DEVideo)image).getThumbnailBytes(), progressObserver);
    }
    else {
      jsonResponse = DEConnectionManager.doPostMessage(getServiceAddress(), serviceClassName, serviceMethodName, jsonPost, progressObserver);
    }
    serviceResponse = DEConnectionManager.getServiceResponse(jsonResponse);

    return jsonResponse;
  }

  public abstract DEImage getImage();
}
