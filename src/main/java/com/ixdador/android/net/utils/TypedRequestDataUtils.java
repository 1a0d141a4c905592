package com.ixdador.android.net.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.ixdador.android.logging.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.mime.TypedString;

/**
 * Turns strings, photos and bitmaps into Retrofit parts, re-encoding images larger than 5 MiB.
 */
public class TypedRequestDataUtils {

    public static final String MIME_TYPE_IMAGE = "image/jpg";

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * Must be set through setContext before downsizeTypedImageData, which passes it to every
     * TypedDataInfo call.
     */
    private static Context context;
    /**
     * One thread runs every pipe compression, one at a time in submission order.
     */
    private static ExecutorService EXEC_SVC = Executors.newSingleThreadExecutor();
    private static final int MAX_DIM = 4096;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private static final long MAX_SIZE = 5 * 1024 * 1024; // 5MiB

    interface TypedDataInfo {
        InputStream getInputStream(Context context) throws IOException;

        long getLength(Context context) throws IOException;
    }

    public static String getBooleanAsPlainText(Boolean bool) {
        return bool ? TypedRequestDataUtils.TRUE : TypedRequestDataUtils.FALSE;
    }

    /**
     * Data of known length under 5 MiB is returned unchanged, with its size in length[0]. Anything
     * else is downsampled and re-encoded as JPEG. The result is null when no quality from 100 down
     * to 50 fits.
     */
    public static InputStream downsizeTypedImageData(TypedDataInfo data, long[] length) throws IOException {

        long lengthOfData = data.getLength(context);
        // A negative length means the size is unknown, so such data is re-encoded too.
        if (0 <= lengthOfData && lengthOfData < MAX_SIZE) {
            length[0] = lengthOfData;
            return data.getInputStream(context);
        }
        // Get the quality and buffer it out
        length[0] = -1;
        int quality;

        // Utilize compression options for memory saving.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 16 KiB decode scratch buffer. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
        options.inTempStorage = new byte[16 * 1024];
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPreferQualityOverSpeed = true;
        options.inDither = true;

        // Get the bitmap
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = data.getInputStream(context);
            // The bounds pass consumes the stream, so a fresh stream is opened for the real
            // decode.
            determineSampleSize(is, options);
            close(is);

            is = data.getInputStream(context);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            close(is);

            is = null;
            quality = bitmap != null ? determineQuality(bitmap, length) : 0;
            if (quality <= 0) {
                return null;
            }
            // The single-thread executor recycles the bitmap only after its compression ends.
            final Bitmap compressed = bitmap;
            bitmap = null;
            InputStream out = getBytesFromBitmap(compressed, quality);
            EXEC_SVC.submit(new Runnable() {
                @Override
                public void run() {
                    compressed.recycle();
                }
            });
            return out;
        } finally {
            // close stream.
            if (bitmap != null) {
                bitmap.recycle();
            }
            close(is);
        }
    }

    /**
     * <p>
     * Given a bitmap and a quality value, returns an {@link InputStream} containing the compressed
     * image data.
     * </p>
     * <p>
     * Note: When using this method, you should consider recycling the bitmap instance after calling
     * this function.
     * </p>
     *
     * @param bitmap  input bitmap.
     * @param quality compression quality (50 or higher recommended).
     * @return compressed bitmap as a stream, or null if the pipe could not be created.
     */
    public static InputStream getBytesFromBitmap(final Bitmap bitmap, final int quality) {
        // Returns the read end of a pipe that EXEC_SVC fills. The writer blocks while the pipe
        // buffer is full, so the stream must be drained, and the bitmap must stay valid until
        // compression ends.
        PipedInputStream pin = null;
        try {
            pin = new PipedInputStream();
            final PipedOutputStream pout = new PipedOutputStream(pin);

            // Store the file in a different thread.
            EXEC_SVC.submit(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, pout);
                    } catch (Exception e) {
                        Log.e("TypedData", "Exception compressing bitmap.", e);
                    }
                    try {
                        pout.flush();
                    } catch (Exception ignored) {
                    }
                    try {
                        // Closing the write end gives the reader end-of-stream.
                        pout.close();
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (IOException e) {
            Log.e("TypedData", "Exception get data from bitmap.", e);
            pin = null;
        }

        return pin;
    }

    /**
     * <p>
     * Given a bitmap, returns an {@link InputStream} containing the compressed image data.
     * </p>
     * <p>
     * Note: When using this method, you should consider recycling the bitmap instance after calling
     * this function.
     * </p>
     *
     * @param bitmap input bitmap.
     * @return compressed bitmap as a stream.
     */
    static InputStream getBytesFromBitmap(final Bitmap bitmap) {
        // First need to determine the quality to ensure the proper file compression.
        try {
            final long[] length = new long[1];
            int quality = determineQuality(bitmap, length);
            if (quality > 0) {
                return getBytesFromBitmap(bitmap, quality);
            }
        } catch (Exception e) {
            com.ixdador.android.logging.Log.w("TypedData", "Exception determining compression quality.", e);
        }

        // Falls back to quality 70 when no tried quality fits or measuring threw, so the result
        // may exceed 5 MiB.
        return getBytesFromBitmap(bitmap, 70);
    }

    public static TypedString getTypedString(String field) {
        return new TypedString(field);
    }

    public static TypedUriWithFileName getTypedPhoto(Uri photoUri, String uniqueFileName) {
        return new TypedUriWithFileName(MIME_TYPE_IMAGE, photoUri, uniqueFileName);
    }

    public static void setContext(Context context) {
        TypedRequestDataUtils.context = context;
    }

    /**
     * Sets inSampleSize to a power of two so the longer side ends near MAX_DIM. Example: 10000 px
     * gives 10000/4096 ≈ 2.44, rounded to 2. 13000 px gives about 3.17, rounded to 3, then raised
     * to 4. 4096 px or less gives 1.
     */
    private static void determineSampleSize(InputStream is, BitmapFactory.Options options) throws IOException {
        // Decode image size
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(is, null, options);

            // Adjust the options as per the specified max dimension.
            int scale = 1;
            int maxDim = Math.max(options.outWidth, options.outHeight);
            if (maxDim > MAX_DIM) {
                scale = Math.round(((float) maxDim) / ((float) MAX_DIM));

                // Round the scale up to a power of 2.
                int logScale = 31 - Integer.numberOfLeadingZeros(scale);
                int floorScale = 1 << logScale;
                scale = floorScale != scale ? 2 * floorScale : floorScale;
            }
            options.inSampleSize = scale;
        } finally {
            // Reset in finally so the second decode returns pixels, not just bounds.
            options.inJustDecodeBounds = false;
        }
    }

    /**
     * <p>
     * Picks the highest JPEG quality, from 100 down to 50 in steps of 10, at which the
     * compressed bitmap fits in 5MiB.
     * </p>
     *
     * @param bitmap bitmap to compress.
     * @param length receives the compressed size at the last tried quality.
     * @return quality as an integer, or 0 if no tried quality fits.
     */
    private static int determineQuality(Bitmap bitmap, final long[] length) throws IOException {
        // Fast calculate the size of the output by using a stream that keeps track of
        // each time that it runs.
        OutputStream checkLengthOS = new OutputStream() {
            @Override
            public final void write(int oneByte) throws IOException {
                length[0] += 1;
            }

            @Override
            public void write(@NonNull byte[] buffer) throws IOException {
                length[0] += buffer.length;
            }

            @Override
            public void write(@NonNull byte[] buffer, int offset, int count) throws IOException {
                length[0] += count;
            }
        };

        int quality = 0;
        // Tries 100, 90, 80, 70, 60, 50, which is at most six full compressions. If none fits,
        // length[0] holds the size at 50.
        for (int tryQuality = 100; tryQuality >= 50; tryQuality -= 10) {
            // Reset on every try so each count covers that quality alone.
            length[0] = 0;
            bitmap.compress(Bitmap.CompressFormat.JPEG, tryQuality, checkLengthOS);
            if (length[0] <= 5 * 1024 * 1024) // 5MiB
            {
                quality = tryQuality;
                break;
            }
        }
        return quality;
    }

    /**
     * <p>
     * Closes the provided closeable.
     * </p>
     *
     * @param c a Closeable.
     */
    private static void close(Closeable c) {
        // Errors from close are ignored.
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

}
