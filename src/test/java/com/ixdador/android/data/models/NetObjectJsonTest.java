/*
 * Checks that models are read from and written to JSON with the app's Gson from
 * IxdadorGsonFactory. The cases are a feed whose "data" and "linked" arrays hold objects whose
 * class depends on their "type" member, a round trip of a linked profile with copyFrom, and ISO
 * 8601 dates. Each test builds its input inline and checks the parsed objects; setUp only installs
 * the logger.
 */
package com.ixdador.android.data.models;

import android.app.Application;

import com.google.gson.Gson;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.data.models.generated.Location;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.logging.Log;
import com.ixdador.android.logging.LoggerUtils;
import com.ixdador.android.net.dataservice.IxdadorGsonFactory;
import com.ixdador.android.utils.ISO8601Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Models read from and written to the API's JSON with the app's Gson (job 13: activity-feed items
 * and their "linked" objects picked by "type"; job 11: cursor paging).
 */
@RunWith(RobolectricTestRunner.class)
// Pure JSON work: no app start needed, only its logger (android.util.Pair and Uri need the
// Android runtime).
@Config(application = Application.class)
public class NetObjectJsonTest {
    /**
     * Feed fixture: one known and one unknown activity type, two known linked types and one
     * unknown, and a next_page link that carries a page_cursor.
     */
    private static final String FEED = "{"
            + "\"data\":["
            + "{\"type\":\"praisees\",\"id\":\"a1\",\"created_at\":\"2015-06-26T20:58:47.000Z\",\"comment\":\"Great\"},"
            + "{\"type\":\"moon_landings\",\"id\":\"x1\"}],"
            + "\"linked\":["
            + "{\"type\":\"profiles\",\"id\":\"u1\",\"first_name\":\"Ann\"},"
            + "{\"type\":\"locations\",\"id\":\"l1\",\"links\":{\"organizations\":[\"o1\"]}},"
            + "{\"type\":\"starships\",\"id\":\"s1\"}],"
            + "\"meta\":{\"next_page\":\"https://api.example/v1/profile/activity?page_cursor=abc&page_size=20\"}}";

    /**
     * Gson with the app's type adapters, built again for each test instance.
     */
    private final Gson gson = IxdadorGsonFactory.createGson();

    @Before
    public void setUp() {
        Log.setLoggingMechanism(LoggerUtils.androidLogger());
    }

    @Test
    public void typeFieldPicksTheClassAndUnknownTypesBecomeNullObjects() {
        // Reading the whole feed picks each element's class from its "type" member.
        ActivityFeed feed = gson.fromJson(FEED, ActivityFeed.class);

        List<ActivityFeed.Activity> activities = feed.getActivities();
        assertTrue(activities.get(0) instanceof ActivityFeed.ActivityPraise);
        ActivityFeed.ActivityPraise praise = (ActivityFeed.ActivityPraise) activities.get(0);
        assertEquals("a1", praise.getId());
        assertEquals("Great", praise.getComment());
        // The created_at string with a Z suffix gives exactly these epoch milliseconds, so the
        // time is read as UTC.
        assertEquals(1435352327000L, praise.getCreatedAtDate().getTime());
        // An unknown activity type does not fail the parse; it becomes an UnexpectedActivity
        // object instead.
        assertTrue(activities.get(1) instanceof ActivityFeed.UnexpectedActivity);

        List<NetObject.LinkedObject> linked = feed.getLinkedObjects();
        assertEquals("Ann", ((Profile.Linked) linked.get(0)).getFirstName());
        // The nested links object is read into a list of organization ids.
        assertEquals(Arrays.asList("o1"), ((Location.Linked) linked.get(1)).links.organizations);
        // An unknown linked type gives an object that is not a NetObject and has no id.
        assertFalse(linked.get(2) instanceof NetObject);
        assertNull(linked.get(2).getId());

        // nextPage returns only the page_cursor value taken from the next_page URL, and a link
        // being present means this is not the last page.
        assertEquals("abc", feed.getMetaTag().nextPage());
        assertFalse(feed.getMetaTag().isLastPage());
    }

    @Test
    public void writtenLinkedObjectsCarryTheirTypeAndReadBackEqual() {
        Profile.Linked profile = new Profile.Linked();
        profile.setId("u1");
        profile.setFirstName("Ann");

        // Writing through the LinkedObject base type adds the "type" name, and that name is what
        // lets reading back choose Profile.Linked again.
        String json = gson.toJson(profile, NetObject.LinkedObject.class);
        assertTrue(json, json.contains("\"type\":\"profiles\""));
        NetObject.LinkedObject back = gson.fromJson(json, NetObject.LinkedObject.class);
        // The round trip keeps equality and hash code; a Location with the same id is still
        // unequal, so the type counts as well as the id.
        assertEquals(profile, back);
        assertEquals(profile.hashCode(), back.hashCode());
        Location.Linked sameId = new Location.Linked();
        sameId.setId("u1");
        assertFalse(profile.equals(sameId));

        // copyFrom moves the fields of the same JSON name, and the id when asked.
        Profile copy = new Profile();
        // The second argument, true, copies the id as well, as the asserted id shows.
        copy.copyFrom((Profile) back, true, false);
        assertEquals("u1", copy.getId());
        assertEquals("Ann", copy.getFirstName());
    }

    @Test
    public void datesAreIso8601InUtcWithMilliseconds() throws ParseException {
        // The +02:00 offset is moved back two hours to UTC, and format with true keeps the 250
        // milliseconds.
        Date date = ISO8601Utils.parse("2015-06-26T22:58:47.250+02:00");
        assertEquals("2015-06-26T20:58:47.250Z", ISO8601Utils.format(date, true));
        // Gson writes a Date in the same UTC form with milliseconds, as a quoted JSON string.
        assertEquals("\"2015-06-26T20:58:47.250Z\"", gson.toJson(date));
        try {
            // A day/month/year string is not ISO 8601, so parse must throw.
            ISO8601Utils.parse("26/06/2015");
            fail("a malformed date must throw ParseException");
        } catch (ParseException expected) {
            // expected
        }
        NetObject undated = new NetObject();
        // An unreadable created_at gives null from getCreatedAtDate instead of an exception.
        undated.setCreatedAt("yesterday");
        assertNull(undated.getCreatedAtDate());
    }
}
