package com.ixdador.android.events.deeplink;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Class represents the collecrted data necessary for launching review related deeplinks..
 *
 */
public class ReviewLinkEvent implements Serializable {

    /**
     * Serializable so it can travel in an Intent or Bundle. Only the name is URL-decoded.
     */
    private String organizationName;
    private String locationId;

    public String getOrganizationName() {
        return organizationName;
    }

    /**
     * URL decodes the company name.
     * @param organizationName
     */
    public void setOrganizationName(String organizationName) {

        try {
            this.organizationName = organizationName == null ? null : URLDecoder.decode(organizationName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            //asssign as it is, something is wrong with encoding decoding...
            this.organizationName = organizationName;
        }
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * Stored raw, without decoding.
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }
}
