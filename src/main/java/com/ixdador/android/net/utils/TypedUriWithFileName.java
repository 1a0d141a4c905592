/*
 * Wraps a Uri as a Retrofit request body and response input, supplying a file name, MIME type,
 * length and stream for it. The first call to in() or writeTo() picks a data source by the Uri's
 * scheme and hands it to TypedRequestDataUtils.downsizeTypedImageData. The stream that call
 * returns, and the length it reports, are cached in fields, and length() returns -1 until then.
 * Equality and hashing use only the Uri and MIME type, so two instances that differ only in file
 * name are equal.
 */
package com.ixdador.android.net.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.api.client.util.IOUtils;
import com.ixdador.android.logging.Log;
import com.ixdador.android.utils.Objects;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * retrofit.typedInput that gets constructed with a Uri instead of a File.
 * This Uri can be a filePath or a file in the content provider.
 */
public class TypedUriWithFileName implements TypedInput, TypedOutput {

    public static final String FILENAME_EXTENSION = ".jpg";
    private final Uri uri;
    private final String mimeType;
    private final String filename;
    /**
     * -1 means unknown, and it changes only when getUriAsInputStream runs.
     */
    private long length = -1;
    /**
     * Cached by getUriAsInputStream; once set, later calls return this same object instead of
     * reopening the Uri.
     */
    private InputStream is;

    public TypedUriWithFileName(String mimeType, final Uri uri, final String filename) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.filename = filename;
    }

    @Override
    public String fileName() {
        String filenameOut = filename;
        // The suffix check is case-sensitive: "photo" becomes "photo.jpg", "photo.jpg" is returned
        // unchanged, and "photo.JPG" becomes "photo.JPG.jpg".
        if(!filenameOut.endsWith(FILENAME_EXTENSION)) {
            filenameOut += FILENAME_EXTENSION;
        }
        return filenameOut;
    }

    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public InputStream in() throws IOException {
        return getUriAsInputStream();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        InputStream is = getUriAsInputStream();
        if (is != null) {  // if no inputStream just quietly donothing
            IOUtils.copy(is, out);
        }
    }

    /**
     * Gets and caches the InputStream for the Uri.
     */
    private InputStream getUriAsInputStream() throws IOException {
        // The check is on the stream, so if the source yielded null, the next call builds a source
        // again.
        if (is == null) {
            String scheme = uri.getScheme();
            TypedRequestDataUtils.TypedDataInfo imageData;
            // A Uri without a scheme, such as a bare path "/sdcard/a.jpg", is treated like a file
            // Uri. The scheme comparisons ignore case, and any other scheme, such as http, throws
            // IllegalStateException.
            if (TextUtils.isEmpty(scheme) || "file".equalsIgnoreCase(scheme)) {
                // Grab the file and get the length
                final File file = new File(uri.getPath());
                imageData = new TypedRequestDataUtils.TypedDataInfo() {
                    @Override
                    public InputStream getInputStream(Context context) throws IOException {
                        return new FileInputStream(file);
                    }

                    @Override
                    public long getLength(Context context) throws IOException {
                        long length = -1;
                        // A missing file reports -1 here rather than failing, though opening it in
                        // getInputStream throws FileNotFoundException.
                        if (file.exists()) {
                            length = file.length();
                        }
                        return length;
                    }
                };
            } else if ("content".equalsIgnoreCase(scheme)) {
                imageData = new TypedRequestDataUtils.TypedDataInfo() {
                    @Override
                    public InputStream getInputStream(Context context) throws IOException {
                        return context.getContentResolver().openInputStream(uri);
                    }

                    @Override
                    public long getLength(Context context) throws IOException {
                        // The length comes from an asset descriptor opened for the Uri with this
                        // object's MIME type. If opening fails with an IOException the length
                        // stays -1, and the finally block closes the descriptor whenever one was
                        // opened.
                        long length = -1;
                        AssetFileDescriptor fileDescriptor = null;
                        try {
                            fileDescriptor = context.getContentResolver().openTypedAssetFileDescriptor(uri, mimeType, null);
                            length = fileDescriptor.getLength();
                        } catch (IOException e) {
                            // We couldn't read it. We report our failure to the call site.
                        } finally {
                            if (fileDescriptor != null) {
                                fileDescriptor.close();
                            }
                        }
                        return length;
                    }
                };
            } else {
                throw new IllegalStateException("Unsupported scheme: " + uri.getScheme());
            }

            // A one-element array used as an out-parameter, where downsizeTypedImageData can store
            // the length; if nothing is written, length stays -1.
            long[] dataLength = new long[] { -1 };

            is = TypedRequestDataUtils.downsizeTypedImageData(imageData, dataLength);
            length = dataLength[0];

            if (is == null) {
                Log.w("TypedData", "getUriAsInputStream could not obtain an InputStream.");
            }
        }

        return is;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TypedUriWithFileName)) return false;
        TypedUriWithFileName that = (TypedUriWithFileName) o;
        return Objects.equals(uri, that.uri) &&
                Objects.equals(mimeType, that.mimeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mimeType, uri);
    }
}
