package com.zalrato.parents.controlers;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.zalrato.common.bug.DEBug;
import com.zalrato.common.file.DEFileManager;
import com.zalrato.common.file.DEImage;
import com.zalrato.parents.R;

import java.io.File;

/**
 * Keeps the school image that the main menu downloads (DEMenuUpdatesLoader) in one picture file,
 * read back by the splash screen. DEFileManager names the file with the school hash, so every
 * school of a multiple login has its own image; DEFileManager.setContext must have run.
 */
public final class DESchoolImageHelper {

	private static final String CLASS_NAME = DESchoolImageHelper.class.getSimpleName();

	private static final String FILE_NAME = "school";

	private static File getImageFile() throws Exception {
		return DEFileManager.doCreateFileImage(FILE_NAME);
	}

	/**
	 * Written through DEFileManager, so it follows DEFileManager.writeEnabled like the app's other
	 * images; without write access the file stays empty, which imageFileExists counts as absent.
	 */
	public static void saveImage(DEImage image) {
		try {
			if (image != null && image.hasBitmap()) {
				DEFileManager.doWriteImageFile(getImageFile(), image);
			}
		} catch (Exception e) {
			new DEBug(CLASS_NAME, "saveImage", e).doReportBug();
		}
	}

	public static boolean imageFileExists() {
		try {
			File file = getImageFile();
			return file.exists() && file.length() > 0;
		} catch (Exception e) {
			new DEBug(CLASS_NAME, "imageFileExists", e).doReportBug();
		}
		return false;
	}

	public static void deleteImage() {
		try {
			File file = getImageFile();
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			new DEBug(CLASS_NAME, "deleteImage", e).doReportBug();
		}
	}

	/**
	 * The saved school image, or the app icon while none was downloaded (or it cannot be decoded),
	 * so the returned image always has a bitmap.
	 */
	public static DEImage loadImage(Context context) {
		DEImage image = new DEImage();
		try {
			File file = getImageFile();
			if (file.exists()) {
				image.loadImageIfExists(file, DEImage.IMAGE_RESOLUTION_BIG);
			}
		} catch (Exception e) {
			new DEBug(CLASS_NAME, "loadImage", e).doReportBug();
		}
		if (!image.hasBitmap()) {
			image.setBitmapImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		}
		return image;
	}
}
