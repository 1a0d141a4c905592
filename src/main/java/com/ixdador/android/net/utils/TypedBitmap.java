package com.ixdador.android.net.utils;

import android.graphics.Bitmap;

import com.google.api.client.util.IOUtils;
import com.ixdador.android.utils.Objects;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.mime.TypedOutput;

/**
 * Multipart part built from a bitmap and JPEG-compressed on first write. length() always returns
 * -1.
 */
public class TypedBitmap implements TypedOutput {
    private final String mimeType;
    private final Bitmap bitmap;
    private long length = -1;
    private InputStream is;
    private boolean autoRecycle;

    public TypedBitmap(String mimeType, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.mimeType = mimeType;
    }

    @Override
    public String fileName() {
        return null;
    }

    /**
     * Returns the mimeType parameter that was passed into the accompanying constructor.
     */
    @Override
    public String mimeType() {
        return mimeType;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // The stream is built on the first write only and reused by later calls.
        if (is == null) {
            is = TypedRequestDataUtils.getBytesFromBitmap(bitmap);
        }

        IOUtils.copy(is, out);
        if (autoRecycle) {
            // With autoRecycle set, the bitmap is recycled once its stream has been read to the
            // end, that is once the compression writing it is done, and must not be used again.
            bitmap.recycle();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TypedBitmap)) return false;

        TypedBitmap that = (TypedBitmap) o;

        // Equality uses only the bitmap and MIME type. autoRecycle and the stream state are
        // ignored.
        return Objects.equals(bitmap, that.bitmap) && Objects.equals(mimeType, that.mimeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bitmap, mimeType);
    }

    public void setAutoRecycle(boolean autoRecycle) {
        this.autoRecycle = autoRecycle;
    }
}
