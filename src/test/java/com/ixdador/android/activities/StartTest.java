package com.ixdador.android.activities;

import android.accounts.Account;
import android.content.ContentResolver;
import android.view.View;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.accounts.AccountUtils;

import org.junit.Test;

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
        assertNull(shadowOf(first).getNextStartedActivity());
        first.findViewById(R.id.get_started_button).performClick();
        assertEquals(MainActivity.class.getName(), next(first).getComponent().getClassName());

        IxdadorSplashActivity later = launchSplash();
        assertEquals(MainActivity.class.getName(), next(later).getComponent().getClassName());
    }

    @Test
    public void signInFromTheLauncherLandsOnTheSignedInMainScreen() throws Exception {
        MainActivity main = startSignedIn();

        Account account = AccountUtils.getAccount(main);
        assertNotNull(account);
        assertTrue(ContentResolver.getSyncAutomatically(account, main.getString(R.string.content_authority)));
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.main_content));
    }
}
