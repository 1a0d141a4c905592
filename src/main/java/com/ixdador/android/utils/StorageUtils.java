/*
 * Builds File targets for images in a folder under the public Pictures directory and saves a
 * bitmap as a JPEG on external storage. The two create methods make the folder if needed and
 * return a File in it without creating the file.
 */
package com.ixdador.android.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.logging.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class StorageUtils {

	public static final String TAG = "storage_utils";

    private static final String COMMON_PLACE_HOLDER = "conversationjobcase";

    private static final int IMAGE_QUALITY_BEFORE_UPLOAD = 90;

	public static File createExternalStorageImageFile() {
		File jobcasefDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+File.separator+IxdadorConstants.IMAGE_DIRECTORY+File.separator);
		// Returns null only when the folder is missing and cannot be made.
		if (!jobcasefDir.isDirectory() && !jobcasefDir.mkdirs()) {
			Log.e(TAG, "failed to create image directory");
			return null;
		}
		// Named by the current millisecond, so two calls in the same millisecond return the same
		// file.
		return new File(jobcasefDir, getFilenameFromSystemClock());
	}
    public static File createExternalStorageImageFileNoRandom() {
        File jobcasefDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+File.separator+IxdadorConstants.IMAGE_DIRECTORY+File.separator);
        if (!jobcasefDir.isDirectory() && !jobcasefDir.mkdirs()) {
            Log.e(TAG, "failed to create image directory");
            return null;
        }
        // The same fixed name every time, so each call points at the one file and a new write
        // replaces the old image.
        return new File(jobcasefDir, COMMON_PLACE_HOLDER);
    }
	public static String getFilenameFromSystemClock() {
		return String.valueOf(System.currentTimeMillis());
	}


    /**
     * Saves the bitmap as recent.jpg in a folder named after the app package on external storage.
     * @return the file's Uri, or null if saving failed
     */
    public static Uri saveRecentImageselected(Bitmap bitmap){
        Uri imageUri = null;
        // The folder is named after the app package; mkdirs' result is not checked, and if it
        // fails, opening the stream throws and null is returned.
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + IxdadorApplication.getAppContext().getPackageName() + "/");
        // check if directory exists
        if (!dir.exists()) {
            // if not, create a new directory
            dir.mkdirs();
        }
        File f = new File(Environment.getExternalStorageDirectory() + "/" + IxdadorApplication.getAppContext().getPackageName() + "/recent.jpg");

        try {
            OutputStream fOut = new FileOutputStream(f);
            try {
                // JPEG at quality 90 of 100; the stream is closed in finally even when compressing
                // throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY_BEFORE_UPLOAD, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            imageUri = Uri.fromFile(f);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return  imageUri;
    }


}
