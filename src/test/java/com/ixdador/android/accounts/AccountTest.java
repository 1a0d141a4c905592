package com.ixdador.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.AppRun;
import com.ixdador.android.activities.BlockedUsersActivity;
import com.ixdador.android.activities.LoginCreateActivity;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.data.models.BlockedUser;
import com.ixdador.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the account's token, refreshed when it expires, and sign-in asked again when that fails. */
public class AccountTest extends AppRun {

    @Test
    public void anExpiredTokenIsRefreshedAndARefusedRefreshAsksForSignInAgain() throws Exception {
        MainActivity main = startSignedIn();
        runRequestedSync();
        // Blocks p3 so the blocked-users list has a row to wait for; the test later expects that
        // row to read Lee Tanaka.
        api("PUT", "/v1/profile/blocked/p3", null);
        AccountManager am = AccountManager.get(main);
        Account account = AccountUtils.getAccount(main);
        String firstToken = AccountUtils.peekAuthToken(main);
        // Expiry is kept as seconds since the epoch in a decimal string, so now is taken in
        // seconds; now - 1 is one second ago.
        long now = System.currentTimeMillis() / 1000;
        // The token's hour has passed.
        am.setUserData(account, AccountUtils.KEY_ACS_TOKEN_EXPIRES_ON, Long.toString(now - 1));

        ListView list = Robolectric.buildActivity(BlockedUsersActivity.class).setup().get().findViewById(R.id.blocked_users_list_view);
        // The row appears only after the screen's request succeeds, which with the expired value
        // needs the refresh first.
        waitFor(() -> list.getAdapter().getCount() > 0 && "Lee Tanaka".equals(((BlockedUser) list.getItemAtPosition(0)).getBlockeeName()));
        String freshToken = AccountUtils.peekAuthToken(main);
        assertNotEquals(firstToken, freshToken);
        // The new expiry lies more than 3000 seconds, or 50 minutes, past now.
        assertTrue(Long.parseLong(am.getUserData(account, AccountUtils.KEY_ACS_TOKEN_EXPIRES_ON)) > now + 3000);

        // The server restarts and knows neither token: the 401 asks for a new one, the refresh is refused.
        int port = server.port();
        server.stop();
        // The same port keeps the app's configured endpoint reaching it, with the app's OAuth id
        // and secret read from its resources.
        server = StandInServer.start(port, main.getString(R.string.oauth_app_id), main.getString(R.string.oauth_app_secret));
        // A new screen sends a request with the token the restarted server no longer knows.
        Robolectric.buildActivity(BlockedUsersActivity.class).setup();
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        // After the refused refresh the account holds no token.
        assertNull(AccountUtils.peekAuthToken(main));
        Notification signInNotice = shadowOf(notifications).getAllNotifications().get(0);
        // The saved intent is what tapping the notice would launch.
        Intent signIn = shadowOf(signInNotice.contentIntent).getSavedIntent();
        assertEquals(LoginCreateActivity.class.getName(), signIn.getComponent().getClassName());
        LoginCreateActivity login = Robolectric.buildActivity(LoginCreateActivity.class, signIn).setup().get();
        WebView page = login.findViewById(R.id.oauthWebView);
        // The authorize page must sit under the app's api_end_point resource.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(main.getString(R.string.api_end_point) + "/oauth/authorize"));
    }
}
