/*
 * Shows one Photo full-screen with zoom. featurePhoto puts the Photo into the launching intent as
 * a string, and onCreate decodes it, measures the screen area below the toolbar and starts a
 * Picasso load into a Target. When the bitmap arrives, the ImageView is resized to the largest
 * size with the bitmap's proportions that fits that area. A PhotoViewAttacher is then attached for
 * pinch zoom.
 */
package com.ixdador.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.Photo;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoFeatureActivity extends BaseActivity {

    private static final String ARG_PHOTO = "photo";

    private static final int TITLE_RES_ID = R.string.photo_feature_title;

    private Photo photo;
    public static void featurePhoto(final Context context, final Photo photo) {
        final Intent intent = new Intent(context, PhotoFeatureActivity.class);
        // The Photo travels as a string, so onCreate must decode it with the matching POJOUtils
        // call and class.
        intent.putExtra(ARG_PHOTO, POJOUtils.toSerializable(photo));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_feature);

        // The display size must be measured before displayPhoto, because the sizing in the load
        // callback reads these fields.
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        displayWidth = size.x;
        // The height excludes the toolbar, so the image is fitted only into the space beneath it.
        displayHeight = size.y - getResources().getDimensionPixelSize(R.dimen.toolbar_height);

        final String serializedPhoto = getIntent().getStringExtra(ARG_PHOTO);
        photo = POJOUtils.fromSerializable(serializedPhoto, Photo.class);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black));
        final TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getResources().getString(TITLE_RES_ID));

        final ImageView photoView = (ImageView) findViewById(R.id.photo_view);
        displayPhoto(photoView);
    }

    private Target target;

    private void displayPhoto(final ImageView photoView) {
        // Kept in a field because Picasso holds a Target only weakly; a local one could be
        // collected before the image arrives.
        target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                // Resizes the view to the bitmap's proportions, sets the bitmap, then attaches
                // PhotoViewAttacher and calls update so zooming applies to the new image.
                photoView.setLayoutParams(getPhotoViewLayoutParams((FrameLayout.LayoutParams) photoView.getLayoutParams(),
                        bitmap.getWidth(), bitmap.getHeight()));
                photoView.setImageBitmap(bitmap);
                PhotoViewAttacher mAttacher = new PhotoViewAttacher(photoView);
                mAttacher.update();
            }

            @Override
            public void onBitmapFailed(final Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(final Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(this).load(photo.getImageUrl()).into(target);
    }

    private int displayWidth;

    private int displayHeight;

    private FrameLayout.LayoutParams getPhotoViewLayoutParams(final FrameLayout.LayoutParams params,
                                                              final int origWidth, final int origHeight) {
        int width;
        int height;
        // Example with an area of 1080x1600 (ratio 1.48): a 2000x1000 photo (0.5) becomes
        // 1080x540, and a 1000x3000 photo (3.0) becomes 533x1600 after integer division.
        if (photoFitsDisplayWidth(origWidth, origHeight)) {
            // set width to display width, and adjust height to keep the same aspect ratio.
            width = displayWidth;
            // Multiplying before dividing keeps the integer result from losing precision to an
            // early truncation.
            height = (width * origHeight) / origWidth;
        } else {
            height = displayHeight;
            width = (height * origWidth) / origHeight;
        }
        params.width = width;
        params.height = height;
        return params;
    }

    private boolean photoFitsDisplayWidth(final int photoWidth, final int photoHeight) {
        // The ratio is height over width, so a smaller value means a relatively wider image, and
        // width is then the limiting side.
        return getAspectRatio(photoWidth, photoHeight) <= getAspectRatio(displayWidth, displayHeight);
    }

    private float getAspectRatio(final int width, final int height) {
        return (float) height / width;
    }
}
