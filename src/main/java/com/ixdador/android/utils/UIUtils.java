package com.ixdador.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;

import com.squareup.picasso.Transformation;

/**
 * Small view helpers: unit conversion and a Picasso transformation for round avatars.
 */
public class UIUtils {

    /**
     * Converts density-independent pixels to pixels for the context's display.
     */
    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Crops a bitmap to the largest centered circle, for round profile photos.
     */
    public static class CircleTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            final int size = Math.min(source.getWidth(), source.getHeight());
            final Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2, size, size);
            // Picasso requires the source to be recycled when a new bitmap is returned.
            if (squared != source) {
                source.recycle();
            }

            final Bitmap circle = Bitmap.createBitmap(size, size,
                    squared.getConfig() != null ? squared.getConfig() : Bitmap.Config.ARGB_8888);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            final float radius = size / 2f;
            new Canvas(circle).drawCircle(radius, radius, radius, paint);
            squared.recycle();
            return circle;
        }

        @Override
        public String key() {
            return "circle";
        }
    }
}
