/*
 * Loads and decodes a bitmap from the app's assets under the groups/ subfolder.
 */
package com.ixdador.android.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class AssetsUtilities {

    public static final String ASSETS_SUB_FOLDER = "groups/";
    public static final String DEFAULT_PIC = "header_default.jpg";

    /**
     * For example, "x.jpg" opens "groups/x.jpg"; open errors propagate, and the stream is closed
     * even if decoding throws.
     */
    public static Bitmap getBitmapFromAsset(final String strName, final Context context) throws Exception{
        final AssetManager assetManager = context.getAssets();
        final InputStream istr = assetManager.open(ASSETS_SUB_FOLDER + strName);
        try {
            return BitmapFactory.decodeStream(istr);
        } finally {
            istr.close();
        }
    }
}
