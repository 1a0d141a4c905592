/*
 * Checks the jobs-near-me list: it loads in pages of 20, the rest arrives once the last row is
 * selected, every job is in the device's city, and the apply button opens the job's page. Before
 * the app starts, the seed file is copied with extra jobs and the server is restarted on the same
 * port with that copy, so the app sees 23 jobs in all.
 */
package com.ixdador.android.fragments.jobs;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.data.models.generated.Job;
import com.ixdador.server.StandInServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J42 jobs near me. */
public class JobsTest extends AppRun {

    @Test
    public void jobsNearTheDeviceComePageByPageAndOneOpensItsPage() throws Exception {
        addJobsAtSpringfieldStore(20); // with the seed's three there: 23, more than the server's page of 20
        placeDevice(39.80, -89.645, "Springfield", "IL");
        MainActivity main = startSignedIn();
        main.findViewById(R.id.nav_jobs_button).performClick();
        idle(0);
        final ListView list = main.findViewById(android.R.id.list);
        // rows counts only adapter items that are not header or footer views, so the first page
        // shows exactly 20.
        waitFor(() -> rows(list) == 20);

        // Selecting index 19, the last loaded row, makes the list ask for the next page; 20 + 3
        // gives the 23 awaited next.
        list.setSelection(19);
        waitFor(() -> rows(list) == 23);
        for (int i = 0; i < 23; i++) {
            assertEquals("Springfield", ((Job) list.getAdapter().getItem(i)).getCity());
        }

        // The apply button of the first job must start an ACTION_VIEW intent whose URL serves that
        // job's page.
        list.getAdapter().getView(0, null, list).findViewById(R.id.jobsApplyButton).performClick();
        Intent page = next(main);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(read(page.getData()).contains("<h1>Cashier</h1>"));
    }

    /**
     * Returns 0 until an adapter is set, so it can be polled from the moment the list exists.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole stream as
     * one token.
     */
    private static String read(Uri url) throws Exception {
        try (Scanner in = new Scanner(new URL(url.toString()).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Restarts the stand-in server on the seed with n more jobs at the Springfield store l1. */
    private void addJobsAtSpringfieldStore(int n) throws Exception {
        // Each added job is a deep copy of the seed's first job with only id and title changed, so
        // it keeps that job's store and city; with n = 20 the ids run from jx1 to jx20.
        JsonObject seed = JsonParser.parseReader(new FileReader("stubs/com/ixdador/server/seed.json")).getAsJsonObject();
        JsonArray jobs = seed.getAsJsonArray("jobs");
        for (int i = 1; i <= n; i++) {
            JsonObject job = jobs.get(0).getAsJsonObject().deepCopy();
            job.addProperty("id", "jx" + i);
            job.addProperty("title", "Bagger " + i);
            jobs.add(job);
        }
        // The copy goes to a temp file that is deleted when the JVM exits, so the seed file on
        // disk stays unchanged.
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // port() is read from the stopped instance so the new server listens where api_end_point
        // already points; the same OAuth id and secret keep the app's sign-in valid.
        server.stop();
        server = StandInServer.start(server.port(), RuntimeEnvironment.getApplication().getString(R.string.oauth_app_id),
                RuntimeEnvironment.getApplication().getString(R.string.oauth_app_secret), file.getPath());
    }
}
