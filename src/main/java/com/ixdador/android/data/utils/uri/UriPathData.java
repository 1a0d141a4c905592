/*
 * Holds a single named path segment that appends only its name to a Uri.Builder; the
 * identifier-carrying items extend it.
 */
package com.ixdador.android.data.utils.uri;

import android.net.Uri;

import java.io.Serializable;

public class UriPathData implements Serializable, UriPathDataAndroidExtension {
    private static final long serialVersionUID = 4591233787317670589L;
    final private String path;

    UriPathData(String path) {
        this.path = path;
    }

    /**
     * A plain name has no identifiers; subclasses return 1 or their array length.
     */
    public int getNumberOfIdentifiers() {
        return 0;
    }

    public final String getPath() {
        return path;
    }

    public final String getCleanLowercasePath () {
        return path.trim().toLowerCase();
    }

    @Override
    public Uri.Builder buildOnTo (Uri.Builder builder) {
        return builder.appendPath(path);
    }

    @Override
    public String toString() {
        return "UriPathData{" +
                "path='" + path + '\'' +
                '}';
    }

}
