package com.zalrato.common.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.zalrato.common.R;
import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.common.file.DEVideo;
import com.zalrato.common.logger.DELogger;
import com.zalrato.common.services.DEServiceCaller;

import java.io.File;

/**
 * Base of the screens that let the user take or choose a picture. doPickImage opens a chooser with
 * the gallery and, when the device has one, the camera; the result comes back through
 * onActivityResult as a DEImage in onPickedImage, or as a DEVideo in onPickedVideo when the chosen
 * content is a video. Subclasses that start their own requests must pass every other request code
 * on to super.onActivityResult.
 */
public abstract class DEImagePickActivity extends Activity {

	/**
	 * Request code of the chooser; subclasses must not use it for their own requests.
	 */
	private static final int REQUEST_PICK_IMAGE = 1021;
	private static final String KEY_CAMERA_FILE_PATH = "key.pick.camera.file";

	/**
	 * File the camera writes into; kept across recreation, since the camera app often runs while
	 * this activity is destroyed.
	 */
	private String cameraFilePath = null;

	protected abstract void onPickedImage(DEImage image);

	protected abstract void onPickedVideo(DEVideo video);

	/**
	 * Start callback for the subclasses that are service callbacks: the start of a call is only
	 * logged here, and a subclass that shows progress overrides it.
	 */
	public void onServiceStart(DEServiceCaller caller) {
		DELogger.info(getClass().getSimpleName(), "onServiceStart", "service", caller.getServiceTag());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			cameraFilePath = savedInstanceState.getString(KEY_CAMERA_FILE_PATH);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CAMERA_FILE_PATH, cameraFilePath);
	}

	/**
	 * Opens the gallery chooser. packageAuthority is the FileProvider authority the camera output
	 * file is shared under; if the camera cannot be offered the gallery is still opened.
	 */
	protected void doPickImage(String packageAuthority) {
		try {
			Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galleryIntent.setType("image/*");
			galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
			Intent chooser = Intent.createChooser(galleryIntent, getString(R.string.title_pick_image));

			cameraFilePath = null;
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
				try {
					File cameraFile = new File(getCacheDir(), "camera_" + DEFileManager.getNewFileName() + DEFileManager.FILE_EXTENSION_IMAGE);
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, packageAuthority, cameraFile));
					cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
					cameraFilePath = cameraFile.getAbsolutePath();
				} catch (Exception e) {
					new DEBug(getClass().getSimpleName(), "doPickImage.camera", e).doReportBug();
				}
			}
			startActivityForResult(chooser, REQUEST_PICK_IMAGE);
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "doPickImage", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK) {
			return;
		}
		try {
			Uri uri = (data != null) ? data.getData() : null;
			if (uri == null) {
				// The camera answers without data; the photo is in the file given to it. The file
				// is deleted once decoded.
				DEImage image = DEImage.fromFileName(cameraFilePath, DEImage.IMAGE_RESOLUTION_MEDIUM);
				cameraFilePath = null;
				if (image != null) {
					onPickedImage(image);
				}
			} else if (getMimeType(uri).startsWith("video/")) {
				File videoFile = new File(getCacheDir(), new File(getFileName(uri)).getName());
				DEFileManager.UriDataToFile(uri, videoFile, this);
				DEVideo video = new DEVideo();
				video.setUri(uri);
				video.setAbsolutePath(videoFile.getAbsolutePath());
				onPickedVideo(video);
			} else {
				DEImage image = new DEImage(DEFileManager.doDecodeImageUri(uri, this, DEImage.IMAGE_RESOLUTION_MEDIUM));
				image.setUri(uri);
				onPickedImage(image);
			}
		} catch (Exception e) {
			new DEBug(getClass().getSimpleName(), "onActivityResult", e).doReportBug();
			DEWindowHelper.showDialogUnexpectedError(this, e);
		}
	}

	/**
	 * The content resolver's type, else the one the file extension implies, else image/jpeg.
	 */
	protected String getMimeType(Uri uri) {
		String mimeType = getContentResolver().getType(uri);
		if (mimeType == null) {
			String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		}
		return (mimeType == null) ? DEFileManager.FILE_TYPE_IMAGE : mimeType;
	}

	/**
	 * The display name the provider gives, else the last segment of the uri.
	 */
	protected String getFileName(Uri uri) {
		String fileName = null;
		Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				fileName = cursor.getString(0);
			}
			cursor.close();
		}
		return (fileName == null) ? uri.getLastPathSegment() : fileName;
	}
}
