/*
 * Holds a raw referrer string; getValues URL-decodes it as UTF-8, splits it on & and then on =,
 * and returns a new map on each call, or null when no referrer is set.
 */
package com.ixdador.android.events;

import com.ixdador.android.logging.Log;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ReferrerReceivedEvent {

    private String referrerId;

    public String getReferrerId() {
        return referrerId;
    }

    public void setReferrerId(String referrerId) {
        this.referrerId = referrerId;
    }

    public Map<String, String> getValues() {

        Map<String, String> map = null;

        if (referrerId != null) {

            map = new HashMap<String, String>();

            try {

                // Decoding comes before splitting, so "a%3D1%26b%3D2" yields a -> 1 and b -> 2.
                String incomingReferrer = URLDecoder.decode(referrerId, "UTF-8");
                String[] vars = incomingReferrer.split("&");

                Log.d("REFERRAR incoming", (vars != null ? vars.length : 0) + "");

                // A later duplicate key overwrites an earlier one. "a=1=2" yields a -> 1. A key
                // without a value, as in "a" or "a=", yields a -> "".
                for (String v : vars) {
                    String[] keyAndValue = v.split("=");
                    map.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : "");
                }
            } catch (Exception ex) {
                // A failure is printed and the map keeps the pairs added so far; a bare "=" part
                // splits to an empty array and throws, dropping it and every later part.
                ex.printStackTrace();
            }
        }

        return map;
    }
}
