/*
 * Replaces the service post with a file download from a URL into a local File. The URL doubles as
 * class and method name, so the tag is the URL, a dot, the URL again and a trailing dot. The
 * response comes from the downloaded file, and the result passed on is null.
 */
package com.zalrato.common.services;

import android.app.Activity;

import com.zalrato.common.file.DEDownloadedFile;

import java.io.File;

import org.json.JSONObject;

public abstract class DEServiceCallerFileGet extends DEServiceCaller {

	private DEDownloadedFile downloadedFile;
	private String fileURL;
	
	public DEServiceCallerFileGet(Activity activity, String fileURL, File file) {
		super(activity, fileURL, fileURL);
		this.fileURL = fileURL;

		this.downloadedFile = new DEDownloadedFile(file);
	}
	
	@Override
	public long getTaskTimeOut() {
		return 3600000;
	}

	@Override
	protected JSONObject doPostMessage() throws Exception {
		// Sets serviceResponse from the file state the download leaves behind, not from a JSON
		// reply.
		DEConnectionManager.doDownloadFile(fileURL, this.downloadedFile, this.progressObserver);
		serviceResponse = this.downloadedFile.getServiceResponse();
		return null;
	}

	public DEDownloadedFile getDownloadedFile() {
		return downloadedFile;
	}

}
