/*
 * Holds a path name paired with exactly one identifier, as parsed from a segment pair like job/7.
 * It reports one identifier and writes both segments back when a Uri is rebuilt.
 */
package com.ixdador.android.data.utils.uri;

import android.net.Uri;

import java.io.Serializable;

public class UriObjectPathItem extends UriPathData implements UriPathDataIdentifiable, Serializable {
    private static final long serialVersionUID = -6910288493812933847L;

    final private String itemIdentifier;

    UriObjectPathItem(String path, String itemIdentifier) {
        super(path);
        this.itemIdentifier = itemIdentifier;
    }

    @Override
    public final String getFirstIdentifier() {
        return itemIdentifier;
    }

    @Override
    public final int getNumberOfIdentifiers() {
        return 1;
    }

    @Override
    public String toString() {
        return "UriObjectPathItem{" +
                "path='" + this.getPath() + '\'' +
                ", itemIdentifier='" + itemIdentifier + '\'' +
                "}";
    }

    @Override
    public Uri.Builder buildOnTo(Uri.Builder builder) {
        // The name is appended first and the identifier after it, matching the order the parser
        // read them in.
        return super.buildOnTo(builder).appendPath(this.getFirstIdentifier());
    }
}
