/*
 * Lets a subclass get one photo from either the gallery or the camera through a single chooser,
 * then passes the resulting content URI to onPhotoCaptured. capturePhoto first inserts an empty
 * MediaStore image row and tells the camera to write into its URI. onActivityResult later decides
 * whether that row or a gallery URI is the result, and deletes the row when it goes unused. The
 * row's URI survives activity recreation through the saved instance state, so subclasses
 * overriding onActivityResult must call through to this one.
 */
package com.ixdador.android.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.logging.Log;

public abstract class PhotoCaptureActivity extends BaseActivity {

    public static final String TAG = "photo_capture_activity";
    private static final String KEY_NEW_IMAGE_FILE_URI = "new_image_file_uri";
    /**
     * URI of the placeholder MediaStore row made for the camera; null before capturePhoto, after
     * deletion, or when the insert failed.
     */
    private Uri newImageFileUri;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_capture);
        if (savedInstanceState != null) {
            // The activity can be recreated while the camera app is in front; without this the
            // camera result could not be tied to the row it wrote into.
            newImageFileUri = savedInstanceState.getParcelable(KEY_NEW_IMAGE_FILE_URI);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_NEW_IMAGE_FILE_URI, newImageFileUri);
    }

    /**
     * Removing the row keeps a cancelled capture or a gallery pick from leaving an empty image
     * behind; clearing the field makes a second call do nothing.
     */
    private void deleteNewImageFileUri() {
        if (newImageFileUri != null) {
            IxdadorApplication.getAppContext().getContentResolver().delete(newImageFileUri, null, null);
            newImageFileUri = null;
        }
    }

    public void capturePhoto() {
        Intent galleryIntent = null;
        // API 19 and below get a generic image content picker, while newer releases pick from
        // external images; the two conditions cover every SDK value.
        if (Build.VERSION.SDK_INT <= 19) {
            galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else if (Build.VERSION.SDK_INT > 19) {
            // Gallery intent.
            galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // non-null galleryIntent.

        // Camera intent.
        final Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The row must exist before the camera intent is sent; if insert returns null the camera
        // gets no EXTRA_OUTPUT.
        setNewImageFileUri();
        if (newImageFileUri != null) {
            camIntent.putExtra(MediaStore.EXTRA_OUTPUT, newImageFileUri);
        }

        // Use chooser w/ galleryIntent, to which camera intent is added as specific extra.
        final Intent chooserIntent = Intent.createChooser(galleryIntent,
                getResources().getString(R.string.select_profile_pic_prompt));
        // The camera becomes an extra entry in a chooser whose main target is the gallery intent.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camIntent});
        startActivityForResult(chooserIntent, IxdadorConstants.REQUEST_CHOOSE_PHOTO);
    }

    private void setNewImageFileUri() {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
        newImageFileUri = IxdadorApplication.getAppContext().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Any non-OK chooser outcome, including backing out of the camera, discards the
        // placeholder row.
        if (requestCode == IxdadorConstants.REQUEST_CHOOSE_PHOTO && resultCode != RESULT_OK) {
            deleteNewImageFileUri();
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case IxdadorConstants.REQUEST_CHOOSE_PHOTO:
                    Uri photoUri;
                    // Determine whether the photo comes from a gallery or from camera
                    if (data == null || data.getData() == null ||
                            (data.getAction() != null && data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE))) {
                        // Camera path: the image was written into the placeholder row, which is
                        // kept and handed on.
                        photoUri = newImageFileUri;
                    } else {
                        photoUri = data.getData();
                        // Gallery path: the placeholder is deleted unless the picker returned that
                        // very URI.
                        if (!photoUri.equals(newImageFileUri)) {
                            deleteNewImageFileUri();
                        }
                    }
                    // The URI is null only on the camera path when the earlier insert failed.
                    if (photoUri != null) {
                        onPhotoCaptured(photoUri);
                    } else {
                        Log.e(TAG, "uri of selected photo is null");
                    }
                    break;
            }
        }
    }

    public abstract void onPhotoCaptured(Uri selectedImageUri);
}
