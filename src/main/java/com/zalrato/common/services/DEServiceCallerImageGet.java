/*
 * Wraps a service call that fetches an image, skipping the network when the held image already has
 * a bitmap. doPostMessage either reports success at once or replaces the held image with the one
 * returned by DEConnectionManager.doQueryImage and takes that image's service response. Subclasses
 * read the result through getImage and can preset it with setImage.
 */
package com.zalrato.common.services;

import android.app.Activity;

import com.zalrato.common.file.DEImage;

import org.json.JSONObject;

public abstract class DEServiceCallerImageGet extends DEServiceCaller {
  private DEImage image = new DEImage();


  public DEServiceCallerImageGet(Activity activity, String serviceClassName, String serviceMethodName) {
    super(activity, serviceClassName, serviceMethodName);
  }

  public DEServiceCallerImageGet(Activity activity, String serviceClassName, String serviceMethodName, String tag) {
    super(activity, serviceClassName, serviceMethodName, tag);
  }

  public DEServiceCallerImageGet(DEServiceFragment.ServiceCallback serviceCallback, Activity activity, String serviceClassName, String serviceMethodName) {
    super(serviceCallback, activity, serviceClassName, serviceMethodName);
  }

  public DEServiceCallerImageGet(DEServiceFragment.ServiceCallback serviceCallback, Activity activity, String serviceClassName, String serviceMethodName, String tag) {
    super(serviceCallback, activity, serviceClassName, serviceMethodName, tag);
  }

  public final DEImage getImage() {
    return image;
  }

  protected final void setImage(DEImage image) {
    this.image = image;
  }


  @Override
  protected JSONObject doPostMessage() throws Exception {
    // A null image or one without a bitmap leads to a query, so setImage(null) forces a fresh
    // fetch. Both paths return null; the result lives in image and serviceResponse.
    if ((image != null) && (image.hasBitmap())) {
      serviceResponse = new DEServiceResponse(true);
    }
    else {
      image = DEConnectionManager.doQueryImage(getServiceAddress(), serviceClassName, serviceMethodName, getServiceParameter(), progressObserver);
      serviceResponse = image.getServiceResponse();
    }

    return null;
  }
}
