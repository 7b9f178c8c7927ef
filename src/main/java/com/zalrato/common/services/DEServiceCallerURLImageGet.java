/*
 * Downloads an image from a plain URL into a DEImage supplied by the caller. The image's service
 * status tracks the download: EXCECUTING when it starts, then COMPLETED or ERROR when it finishes.
 * Service names are empty, the address is the given URL and there are no parameters. Multiple
 * threads are enabled so that several downloads can run at once.
 */
package com.zalrato.common.services;

import android.app.Activity;

import com.zalrato.common.file.DEImage;

import org.json.JSONObject;

public class DEServiceCallerURLImageGet extends DEServiceCaller {
  private DEImage image;
  private Object tag;
  private String URLAddress;

  public DEServiceCallerURLImageGet(Activity activity, DEImage image, String URLAddress) {
    super(activity, "", "");
    this.image = image;
    multipleThreadsEnabled = true;
    this.URLAddress = URLAddress;
  }

  public DEServiceCallerURLImageGet(DEServiceFragment.ServiceCallback serviceCallback, Activity activity, DEImage image, String URLAddress) {
    super(serviceCallback, activity, "", "");
    this.image = image;
    multipleThreadsEnabled = true;
    this.URLAddress = URLAddress;
  }


  public Object getTag() {
    return tag;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  @Override
  protected String getServiceAddress() {
    return URLAddress;
  }


  @Override
  public JSONObject getInputServiceParameter() throws Exception {
    return null;
  }

  @Override
  public void onServiceFinished(DEServiceResponse serviceResponse, JSONObject responseData) throws Exception {
    // Without an image there is no status to update.
    if (image == null) {
      return;
    }
    if (serviceResponse.isResponseOk()) {
      image.setServiceStatus(DEServiceStatus.COMPLETED);
    }
    else {
      image.setServiceStatus(DEServiceStatus.ERROR);
    }
  }

  public final DEImage getImage() {
    return image;
  }


  public void doExecute() {
    if (image != null) {
      image.setServiceStatus(DEServiceStatus.EXCECUTING);
    }
    super.doExecute();
  }

  @Override
  protected JSONObject doPostMessage() throws Exception {
    if (image != null) {
      DEConnectionManager.doDownloadImage(getServiceAddress(), image, progressObserver);
      // Success is set once doDownloadImage returns. With no image, nothing is downloaded and
      // success is still reported.
      serviceResponse = new DEServiceResponse(true);
    } else {
      serviceResponse = new DEServiceResponse(true);
    }

    return null;
  }
}
