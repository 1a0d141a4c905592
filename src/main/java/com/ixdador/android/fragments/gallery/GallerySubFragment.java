/*
 * Identifies which gallery panel a fragment is; EditPhotoFragment sets EDIT_PHOTO in its
 * constructor.
 */
package com.ixdador.android.fragments.gallery;

public enum GallerySubFragment {
    BROWSE_GALLERY,
    EDIT_PHOTO
}
