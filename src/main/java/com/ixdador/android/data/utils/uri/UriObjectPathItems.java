/*
 * Holds a path name paired with the identifiers split from a comma-separated segment such as
 * jobs/1,2,3. The array passed in is stored and returned by reference.
 */
package com.ixdador.android.data.utils.uri;

import android.net.Uri;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;

public class UriObjectPathItems extends UriPathData implements UriPathDataIdentifiable, Serializable {
    private static final long serialVersionUID = 8786632736064761924L;

    final private String[] itemIdentifiers;

    UriObjectPathItems(String path, String[] itemIdentifiers) {
        super(path);
        this.itemIdentifiers = itemIdentifiers;
    }

    public String[] getItemIdentifiers () {
        return itemIdentifiers;
    }

    @Override
    public final String getFirstIdentifier() {
        // An empty array, which "," produces once String.split drops its empty parts, yields null
        // here.
        return itemIdentifiers.length >= 1 ? itemIdentifiers[0] : null;
    }

    @Override
    public final int getNumberOfIdentifiers() {
        return itemIdentifiers.length;
    }

    @Override
    public Uri.Builder buildOnTo (Uri.Builder builder) {
        // The identifiers are rejoined into one segment, and the builder encodes the commas;
        // Uri.decode in the parser restores them before the list split.
        return super.buildOnTo(builder).appendPath(StringUtils.join(itemIdentifiers, ","));
    }

    @Override
    public String toString() {
        return "UriObjectPathItems{" +
                "path='" + this.getPath() + '\'' +
                ", itemIdentifiers=" + Arrays.toString(itemIdentifiers) +
                "}";
    }
}
