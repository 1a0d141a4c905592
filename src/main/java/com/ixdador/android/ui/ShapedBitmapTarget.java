/*
 * Receives a loaded bitmap from Picasso, paints it into a ShapeDrawable through a clamped
 * BitmapShader, and hands the drawable to a subclass. The drawable's intrinsic size is set to the
 * bitmap's size. Whenever the drawable's bounds differ from that size, the shader factory rescales
 * the bitmap evenly on both axes by the factor that getScale returns.
 */
package com.ixdador.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A Picasso Target that loads images into ShapeDrawables
 */
public abstract class ShapedBitmapTarget implements Target {

    private final ShapeDrawable shapeDrawable;
    private Shader shader;
    private final Matrix tmpMatrix = new Matrix();

    protected ShapedBitmapTarget(Shape shape) {
        this.shapeDrawable = new ShapeDrawable(shape);
        shapeDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // When the bounds equal the bitmap size, the shader is returned with whatever
                // local matrix it already has.
                final int originalWidth = shapeDrawable.getIntrinsicWidth();
                final int originalHeight = shapeDrawable.getIntrinsicHeight();
                if (originalWidth != width || originalHeight != height) {
                    final float xScale = (float) width / originalWidth;
                    final float yScale = (float) height / originalHeight;
                    final float scale = getScale(xScale, yScale);
                    tmpMatrix.reset();
                    tmpMatrix.setScale(scale, scale);
                    shader.setLocalMatrix(tmpMatrix);
                }
                return shader;
            }
        });
    }

    /**
     * Taking the larger ratio makes the bitmap cover the bounds, with the overflow clipped. A
     * 100x50 bitmap in 200x200 bounds gets xScale 2, yScale 4 and scale 4, so it is drawn at
     * 400x200.
     */
    protected float getScale(float xScale, float yScale) {
        return Math.max(xScale, yScale);
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        shapeDrawable.setIntrinsicWidth(bitmap.getWidth());
        shapeDrawable.setIntrinsicHeight(bitmap.getHeight());
        // Assigned before onDrawableLoaded, so the factory has a shader once the drawable is
        // sized.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        onDrawableLoaded(shapeDrawable, from);
    }

    protected abstract void onDrawableLoaded(Drawable shapeDrawable, Picasso.LoadedFrom from);
}
