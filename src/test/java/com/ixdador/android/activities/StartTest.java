/*
 * Tests launching from the splash screen and signing in. The first test runs three launches: on
 * the first, the welcome layout waits for its button before MainActivity starts; a later launch
 * moves on by itself. If back is pressed during the wait, nothing starts afterwards. The second
 * test checks that signing in leaves an account that syncs automatically and a main screen with
 * content.
 */
package com.ixdador.android.activities;

import android.accounts.Account;
import android.content.ContentResolver;
import android.view.View;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.accounts.AccountUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 launch and J2 sign-in, from the launcher. */
public class StartTest extends AppRun {

    @Test
    public void firstLaunchWelcomesLaterLaunchesMoveOnAfterTwoSeconds() {
        IxdadorSplashActivity first = launchSplash();
        assertEquals(View.VISIBLE, first.findViewById(R.id.get_started_layout).getVisibility());
        // On first launch nothing starts until the get-started button is pressed.
        assertNull(shadowOf(first).getNextStartedActivity());
        first.findViewById(R.id.get_started_button).performClick();
        assertEquals(MainActivity.class.getName(), next(first).getComponent().getClassName());

        IxdadorSplashActivity later = launchSplash();
        assertEquals(MainActivity.class.getName(), next(later).getComponent().getClassName());

        // Back pressed during the wait: the splash is gone, and the main screen does not follow it.
        ActivityController<IxdadorSplashActivity> left = Robolectric.buildActivity(IxdadorSplashActivity.class).setup();
        // The two idles add up to 2500 ms, more than the two-second wait, so a start still pending
        // would have happened before the final check.
        idle(1000);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idle(1500);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void signInFromTheLauncherLandsOnTheSignedInMainScreen() throws Exception {
        MainActivity main = startSignedIn();

        Account account = AccountUtils.getAccount(main);
        assertNotNull(account);
        // Automatic sync must be on for the app's content authority, the same authority its sync
        // adapter serves.
        assertTrue(ContentResolver.getSyncAutomatically(account, main.getString(R.string.content_authority)));
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.main_content));
    }
}
