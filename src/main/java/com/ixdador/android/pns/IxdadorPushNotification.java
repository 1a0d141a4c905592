/*
 * Wraps an Airship PushMessage together with a link read from its push bundle. The constructor
 * looks up the link once, trying the keys in PNS_URX_ORDER with juri before jurl, and stores both
 * the raw string and its parsed Uri. Callers compare the string half against the NO_VALUE and
 * ERROR sentinels to tell a missing or empty link from a usable Uri.
 */
package com.ixdador.android.pns;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.urbanairship.push.PushMessage;

public class IxdadorPushNotification {
    private final PushMessage urbanAirshipMessage;
    private final UriPair uriPair;

    IxdadorPushNotification(PushMessage message) {
        this.urbanAirshipMessage = message;
        String uri = findString(message.getPushBundle(), Constants.UrbanAirship.PNS_URX_ORDER, Constants.SpecialUris.NO_VALUE);
        uriPair = generateUriPair(uri);
    }

    private static String getString(Bundle bundle, String key, String emergencyDefault) {
        return (bundle != null) ? bundle.getString(key, emergencyDefault) : emergencyDefault;
    }

    /**
     * Uri.equals compares string forms, so only an empty string matches Uri.EMPTY. A key present
     * with value "" yields the ERROR pair, while the NO_VALUE sentinel parses to a non-empty Uri
     * and is kept as is.
     */
    private static UriPair generateUriPair(@NonNull String uri) {
        Uri parsedUri = Uri.parse(uri);
        if (parsedUri.equals(Uri.EMPTY)) {
            // fail gracefully.
            return new UriPair(Constants.SpecialUris.ERROR, Uri.parse(Constants.SpecialUris.ERROR));
        } else {
            return new UriPair(uri, parsedUri);
        }
    }

    private static String findString(Bundle bundle, String[] keyArray, String failedResult) {
        return findString(bundle, keyArray, 0, failedResult);
    }

    /**
     * Recurses one key at a time, passing null as the default so a missing key can be detected.
     * With keys {juri, jurl}, index 0 checks juri, index 1 checks jurl, and index 2 equals the
     * array length and returns failedResult.
     */
    private static String findString(Bundle bundle, String[] keyArray, int index, String failedResult) {
        String result = failedResult;
        if (index != keyArray.length) {
            result = IxdadorPushNotification.getString(bundle, keyArray[index], null);
            if (result == null) {
                result = IxdadorPushNotification.findString(bundle, keyArray, (index + 1), failedResult);
            }
        }
        return result;
    }

    public final Uri getUri() {
        return uriPair.second;
    }

    public final PushMessage getPushMessage() {
        return urbanAirshipMessage;
    }

    public final boolean isUriInError() {
        return (uriPair.first.equals(Constants.SpecialUris.ERROR));
    }

    public final boolean isUriNull() {
        return (uriPair.first.equals(Constants.SpecialUris.NO_VALUE));
    }

    @Override
    public String toString() {
        return "IxdadorPushNotification{" +
                "urbanAirshipMessage=" + urbanAirshipMessage +
                ", uri=" + uriPair +
                '}';
    }

    /**
     * Typical Pair<String,Uri>, overriding toString() to do the full String/Uri display.
     */
    private static final class UriPair extends Pair<String, Uri> {

        public UriPair(String string, Uri uri) {
            super(string, uri);
        }

        @Override
        public String toString() {
            return "UriPair{" +
                    "String=" + first +
                    ", Uri=" + second +
                    '}';
        }
    }
}
