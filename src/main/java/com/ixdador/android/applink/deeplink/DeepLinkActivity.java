/*
 * Entry screen for app deep links: onCreate hands the intent's data Uri to openDeepLink and then
 * finishes, so the activity never stays on screen. openDeepLink matches the Uri's string form
 * against DeepLinkConstants paths in a fixed order and either starts ThreadActivity or posts an
 * event on the application bus for other screens to act on. The static isPendingRootClear flag is
 * raised for every link and lowered again for the do-nothing and unsupported ones; other code
 * reads or resets it through isPendingNotification.
 */
package com.ixdador.android.applink.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ixdador.android.activities.ThreadActivity;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.events.deeplink.DeepLinkLaunchEvent;
import com.ixdador.android.events.deeplink.ReviewLinkEvent;
import com.ixdador.android.events.deeplink.SearchLinkEvent;

/*
*   Deep Link launching screen
*   /app/conversation/thread_id
*   /app/jobs
*   /app/profile
*   /app/resume
*   /app/companies
*   /app/people
*   /app/community
*   /app/new_review?organization=...&location=...
*
*/

public class DeepLinkActivity extends AppCompatActivity {

    /**
     * Public and static, so it is shared across instances and outlives this short-lived activity.
     */
    public static boolean isPendingRootClear = false;

    /**
     * Passing true clears the flag first, so the call then returns false; passing false only reads
     * it.
     */
    public static boolean isPendingNotification(boolean reSet) {
        if (reSet)
            isPendingRootClear = false;
        return isPendingRootClear;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A launch without a data Uri has nothing to route, so the activity closes at once.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }

        openDeepLink(intent.getData());

        // Runs after openDeepLink returns, whether or not a branch matched.
        finish();
    }

    private void openDeepLink(Uri _output) {
        String output = _output.toString();
        Log.i("DEEPLINK Activity", output);
        // Raised before matching; the last two branches lower it again.
        isPendingRootClear = true;
        // Branches are tried top to bottom and the first match wins; endsWith needs the path to be
        // the end of the string, while contains lets extra segments follow, as the conversation
        // and search links need.
        if (output.endsWith(DeepLinkConstants.DEEP_LINK_THREAD)) {
            // Thread links open ThreadActivity directly instead of posting to the bus.
            Intent launchActivity = new Intent(this, ThreadActivity.class);
            startActivity(launchActivity);
        } else if (output.endsWith(DeepLinkConstants.DEEP_LINK_PROFILE)) {
            IxdadorApplication.getBus().post(new DeepLinkLaunchEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_PROFILE));
        } else if (output.contains(DeepLinkConstants.DEEP_LINK_CONVERSATION)) {
            // Takes everything after the final slash as the id: ".../app/conversation/42" yields
            // "42". If the link stops at "/app/conversation" with no id, the text after the last
            // slash, "conversation", is sent instead.
            int start = output.lastIndexOf('/');
            if (start < output.length()) {
                output = output.substring(start + 1);
                IxdadorApplication.getBus().post(new DeepLinkLaunchEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_CONVERSATION,
                        output));
            } else {
                Log.i("DEEP LINK MALLFORMED", output);
            }
        } else if(output.contains(DeepLinkConstants.DEEP_LINK_CREATE_REVIEW.action)){
            ReviewLinkEvent reviewLinkEvent = new ReviewLinkEvent();
            reviewLinkEvent.setOrganizationName(_output.getQueryParameter(DeepLinkConstants.DEEP_LINK_CREATE_REVIEW.ORGANIZATION_NAME));
            reviewLinkEvent.setLocationId(_output.getQueryParameter(DeepLinkConstants.DEEP_LINK_CREATE_REVIEW.LOCATION));
            IxdadorApplication.getBus().post(reviewLinkEvent);
        } else if (output.endsWith(DeepLinkConstants.DEEP_LINK_JOBS)) {
            IxdadorApplication.getBus().post(new DeepLinkLaunchEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_JOBS));
        } else if (output.endsWith(DeepLinkConstants.DEEP_LINK_COMMUNITY)) {
            IxdadorApplication.getBus().post(new DeepLinkLaunchEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_COMMUNITY));
        } else if (output.endsWith(DeepLinkConstants.DEEP_LINK_COMPANIES)) {
            IxdadorApplication.getBus().post(new DeepLinkLaunchEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_COMPANIES));
        } else if (output.endsWith(DeepLinkConstants.DEEP_LINK_PEOPLE)) {
            IxdadorApplication.getBus().post(new DeepLinkLaunchEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_PEOPLE));
        } else if (output.endsWith(DeepLinkConstants.DEEP_LINK_SHARE_RESUME)) {
            IxdadorApplication.getBus().post(new DeepLinkLaunchEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_SHARE_RESUME));
        } else if (output.contains(DeepLinkConstants.DEEP_LINK_SEARCH_CONVERSATION)) {
            int start = output.lastIndexOf('/');
            if (start < output.length()) {
                output = output.substring(start + 1);
                SearchLinkEvent peopleSearchEvent = new SearchLinkEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_SEARCH_CONVERSATION);
                peopleSearchEvent.setSearchContent(output);
                IxdadorApplication.getBus().post(peopleSearchEvent);
            } else {
                Log.i("DEEP LINK MALLFORMED", output);
            }

        } else if (output.contains(DeepLinkConstants.DEEP_LINK_SEARCH_PEOPLE)) {
            int start = output.lastIndexOf('/');
            if (start < output.length()) {
                output = output.substring(start + 1);
                SearchLinkEvent peopleSearchEvent = new SearchLinkEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_SEARCH_PEOPLE);
                peopleSearchEvent.setSearchContent(output);
                IxdadorApplication.getBus().post(peopleSearchEvent);
            } else {
                Log.i("DEEP LINK MALLFORMED", output);
            }
        } else if (output.contains(DeepLinkConstants.DEEP_LINK_SEARCH_COMPANY)) {
            int start = output.lastIndexOf('/');
            if (start < output.length()) {
                output = output.substring(start + 1);
                SearchLinkEvent peopleSearchEvent = new SearchLinkEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_SEARCH_COMPANY);
                peopleSearchEvent.setSearchContent(output);
                IxdadorApplication.getBus().post(peopleSearchEvent);
            } else {
                Log.i("DEEP LINK MALLFORMED", output);
            }
        } else if (output.contains(DeepLinkConstants.DEEP_LINK_SEARCH_JOB)) {
            int start = output.lastIndexOf('/');
            if (start < output.length()) {
                output = output.substring(start + 1);
                SearchLinkEvent peopleSearchEvent = new SearchLinkEvent(DeepLinkConstants.SOURCE_PUSH, DeepLinkConstants.DEEP_LINK_SEARCH_JOB);
                peopleSearchEvent.setSearchContent(output);
                IxdadorApplication.getBus().post(peopleSearchEvent);
            } else {
                Log.i("DEEP LINK MALLFORMED", output);
            }
        } else if (output.endsWith(DeepLinkConstants.DEEP_LINK_DONOTHING)) {
            isPendingRootClear = false;
        } else {
            Log.i("DEEP LINK Not Supported", output);
            isPendingRootClear = false;
        }
    }
}
