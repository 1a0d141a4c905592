package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the simple crop-image screen, written for this project from the calls the app
 * makes. Started for result with the extras "image_uri" (String), "scale" (boolean), "aspectX"
 * and "aspectY" (int): crops the largest centred aspectX:aspectY region of the image (a centred
 * square for 1:1), keeps it for {@link #obtainCroppedImage()}, returns RESULT_OK with the image
 * uri as data and finishes. With "scale" the crop is scaled down to at most MAX_SCALED_SIZE
 * pixels a side. An image that cannot be read gives RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {
    private static final String TAG = "CropImageActivity";
    private static final int MAX_SCALED_SIZE = 1024;

    private static Bitmap croppedImage;

    /** The image of the last successful crop, or null. */
    public static Bitmap obtainCroppedImage() {
        return croppedImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri uri = Uri.parse(intent.getStringExtra("image_uri"));
        Bitmap source = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + uri, e);
        }
        if (source == null) {
            setResult(RESULT_CANCELED);
        } else {
            croppedImage = crop(source, intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1),
                    intent.getBooleanExtra("scale", false));
            setResult(RESULT_OK, new Intent().setData(uri));
        }
        finish();
    }

    private static Bitmap crop(Bitmap source, int aspectX, int aspectY, boolean scale) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        int longest = Math.max(cropWidth, cropHeight);
        if (scale && longest > MAX_SCALED_SIZE) {
            cropped = Bitmap.createScaledBitmap(cropped, cropWidth * MAX_SCALED_SIZE / longest,
                    cropHeight * MAX_SCALED_SIZE / longest, true);
        }
        return cropped;
    }
}
