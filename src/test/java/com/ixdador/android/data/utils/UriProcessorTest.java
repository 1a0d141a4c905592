/*
 * Tests how UriProcessor turns app-scheme links and web links into an IxdadorUri. An IxdadorUri
 * holds a list of path components, each with its identifiers, plus query parameters and a consumed
 * marker. Web links count only when they go through the redirect host or the redirect path, and a
 * consumed uri keeps that state when written out and parsed again.
 */
package com.ixdador.android.data.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdador.android.data.utils.uri.IxdadorUri;
import com.ixdador.android.data.utils.uri.UriObjectPathItem;
import com.ixdador.android.data.utils.uri.UriObjectPathItems;
import com.ixdador.android.data.utils.uri.UriPathData;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixdador.android.AppRunner;

import java.util.List;

/** Deep-link parsing, which the link jobs (J8, J9) rest on. */
@RunWith(AppRunner.class)
public class UriProcessorTest {

    @Test
    public void appSchemeKeepsHostAsFirstNameAndPairsIdentifiers() {
        // The host "profile" becomes the first component, paired with 42, and "reviews" with "7,8"
        // splits into two identifiers. A query key with no value, "flag", reads as "true".
        IxdadorUri uri = UriProcessor.parse("ixdador://profile/42/reviews/7,8?tab=info&flag");
        List<UriPathData> parts = uri.getActionComponents();

        assertEquals(2, parts.size());
        assertEquals("profile", parts.get(0).getPath());
        assertEquals("42", ((UriObjectPathItem) parts.get(0)).getFirstIdentifier());
        assertEquals(2, ((UriObjectPathItems) parts.get(1)).getItemIdentifiers().length);
        assertEquals("info", uri.getQueryParameters().get("tab"));
        assertEquals("true", uri.getQueryParameters().get("flag"));
    }

    @Test
    public void webLinksCountOnlyOnTheRedirectHostOrPath() {
        // The redirect path and the redirect subdomain of the known site are both accepted; the
        // site without redirect, or redirect on another host, is refused.
        assertTrue(UriProcessor.isValidUri("https://www.jobsite.example/redirect/jobs"));
        assertTrue(UriProcessor.isValidUri("http://redirect.jobsite.example/companies"));
        assertFalse(UriProcessor.isValidUri("https://www.jobsite.example/jobs"));
        assertFalse(UriProcessor.isValidUri("https://elsewhere.example/redirect/jobs"));

        // The redirect segment itself is dropped, which leaves jobs as the only component.
        List<UriPathData> parts = UriProcessor.parse("https://www.jobsite.example/redirect/jobs").getActionComponents();
        assertEquals(1, parts.size());
        assertEquals("jobs", parts.get(0).getPath());
    }

    @Test
    public void consumedMarkerSurvivesTheRoundTrip() {
        IxdadorUri uri = UriProcessor.parse("ixdador://conversation/5");
        assertFalse(uri.hasBeenConsumed());
        // consume marks the uri, and toUri(true) writes that mark into the string, so parsing it
        // again keeps the mark along with the identifiers.
        uri.consume();

        IxdadorUri again = UriProcessor.parse(uri.toUri(true));
        assertTrue(again.hasBeenConsumed());
        assertEquals("5", ((UriObjectPathItem) again.getActionComponents().get(0)).getFirstIdentifier());
    }
}
