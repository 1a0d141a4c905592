/*
 * Builds the settings screen from an XML preference resource and sends clicks on its entries
 * through one shared listener that switches on each preference's title resource: it opens
 * activities, web pages, a notices dialog or the logout confirmation, then logs a button press.
 * The notifications switch starts from the push manager's state, drives it, saves the value and
 * publishes a config update event. Changing the login first fetches a URL and headers off the main
 * thread, and launches only if headers came back and the activity still exists. An account removal
 * helper is created in onCreate and follows the fragment's start, stop and destroy calls.
 */
package com.ixdador.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistration;
import com.ixdador.android.accounts.AccountRemoval;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.ChangeLoginActivity;
import com.ixdador.android.activities.ProfileSettingsActivity;
import com.ixdador.android.activities.WebViewActivity;
import com.ixdador.android.adapters.NoticesListAdapter;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.eventtracking.UrbanAirshipConfigUpdateEvent;
import com.ixdador.android.fragments.dialogs.ConfirmationFragment;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.utils.Preferences;
import com.ixdador.android.views.SwitchPreference;
import com.urbanairship.UAirship;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends PreferenceFragment implements BusRegistration {

    private AccountRemoval accountRemoval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings_preferences);

        // Clicks are matched on getTitleRes, so a preference whose title resource is not listed
        // falls through with a null label; returning true marks every click as handled.
        Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String analyticsPressLabel = null;
                switch (preference.getTitleRes()) {
                    case R.string.settings_edit_profile:

                        Intent intent = new Intent(getActivity(), ProfileSettingsActivity.class);
                        startActivity(intent);
                        analyticsPressLabel = "edit_profile";
                        break;
                    case R.string.settings_change_login:
                        // The URL lookup runs in an AsyncTask that holds the activity only weakly.
                        new LoginSettingsLauncher(getActivity()).execute();
                        analyticsPressLabel = "change_login";
                        break;
                    case R.string.settings_about_ixdador:
                        WebViewActivity.launchWebView(getActivity(), getString(R.string.url_about_ixdador));
                        analyticsPressLabel="show_about";
                        break;
                    case R.string.settings_about_privacy:
                        WebViewActivity.launchWebView(getActivity(), getString(R.string.url_about_privacy));
                        analyticsPressLabel="show_privacy";
                        break;
                    case R.string.settings_about_tos:
                        WebViewActivity.launchWebView(getActivity(), getString(R.string.url_about_tos));
                        analyticsPressLabel="show_terms_of_use";
                        break;
                    case R.string.settings_about_open_source:
                        OpenSourcesDialog dialog = OpenSourcesDialog.newInstance(getString(R.string.settings_about_open_source));
                        dialog.show(getFragmentManager(), "_open_sources_");
                        break;
                    case R.string.settings_logout:
                        // The logout event, the cookie clear and the cache clear follow a "Yes",
                        // in AccountRemoval.
                        analyticsPressLabel="log_out";
                        accountRemoval.confirmLogout(getFragmentManager());
                }

                // Runs for every click, including the open-source entry, which sets no label.
                Analytics.getInstance().logButtonPress(analyticsPressLabel);
                return true;
            }
        };

        // Logout is enabled and selectable only if an account exists when the screen is created;
        // nothing here re-checks it later.
        boolean logoutOn = AccountUtils.getAccount(getActivity()) != null;

        Preference preference;
        preference = findPreference(R.string.settings_edit_profile);
        preference.setOnPreferenceClickListener(clickListener);

        preference = findPreference(R.string.settings_change_login);
        preference.setOnPreferenceClickListener(clickListener);

        preference = findPreference(R.string.settings_about_ixdador);
        preference.setOnPreferenceClickListener(clickListener);

        preference = findPreference(R.string.settings_about_privacy);
        preference.setOnPreferenceClickListener(clickListener);

        preference = findPreference(R.string.settings_about_tos);
        preference.setOnPreferenceClickListener(clickListener);

        preference = findPreference(R.string.settings_about_open_source);
        preference.setOnPreferenceClickListener(clickListener);

        preference = findPreference(R.string.settings_logout);
        preference.setOnPreferenceClickListener(clickListener);
        preference.setEnabled(logoutOn);
        preference.setSelectable(logoutOn);

        preference = findPreference(R.string.settings_version);
        // If the package lookup fails, the stack trace is printed and the entry keeps its title
        // from the XML.
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            preference.setTitle("Version " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SwitchPreference switchPreference = (SwitchPreference) findPreference(R.string.settings_notifications_key);
        // The switch shows the push manager's current state rather than the stored preference.
        switchPreference.setChecked(UAirship.shared().getPushManager().isPushEnabled());
        switchPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The new value is cast to Boolean; analytics receives 1 for on and 0 for off.
                Boolean newVal = (Boolean) newValue;
                Long val = newVal ? 1l: 0l;
                Analytics.getInstance().logSwitchPress("switch_notifications", val);
                // Push and user notifications both follow the switch, then the value is saved
                // under the switch's own key.
                UAirship.shared().getPushManager().setPushEnabled(newVal);
                UAirship.shared().getPushManager().setUserNotificationsEnabled(newVal);
                Preferences.putPreferenceBoolean(R.string.settings_notifications_key, newVal);

                UrbanAirshipConfigUpdateEvent.CONFIG_UPDATE_PREFERENCE event = new UrbanAirshipConfigUpdateEvent.CONFIG_UPDATE_PREFERENCE(SettingsFragment.class.getSimpleName(), newVal);
                event.publishEvent();

                // Returning true lets the switch keep its new state.
                return true;
            }
        });

        // Created last; onStart, onStop and onDestroy all call into it, so they depend on onCreate
        // having run.
        accountRemoval = new AccountRemoval(getActivity());
    }

    @Override
    public void onDestroy() {
        accountRemoval.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        accountRemoval.onStart();
        registerForEventBus();
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Settings");
        super.onStart();
    }

    @Override
    public void onStop() {
        accountRemoval.onStop();
        unregisterForEventBus();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Settings");
        super.onStop();
    }

    /**
     * Looks up a preference by the string of a key resource; the unchecked generic cast lets
     * callers assign straight to a subtype such as SwitchPreference, and a type mismatch throws
     * ClassCastException at that assignment.
     */
    private <T extends Preference> T findPreference(@StringRes int resId) {
        return (T) findPreference(getString(resId));
    }

    /**
     * Confirmation dialog with an OK button whose body is a list of notices.
     */
    public static class OpenSourcesDialog extends ConfirmationFragment{

        public OpenSourcesDialog() {
            super(R.string.ok_button, 0);
            setStyle(0, R.style.Ixdador_AlertDialogTheme);
        }

        public static OpenSourcesDialog newInstance(String titleText) {
            // Only the title text is supplied; the other initInstance arguments are 0 or null.
            return initInstance(new OpenSourcesDialog(), 0, titleText, null, null);
        }

        @Override
        protected MaterialDialog.Builder modifyBuilder(MaterialDialog.Builder builder) {
            // The notices adapter fills the dialog body; the null callback means item taps do
            // nothing.
            builder.adapter(new NoticesListAdapter(getActivity()), null);
            return builder;
        }
    }

    /**
     * Passes the headers map to getLoginSettingsUrl in the background and opens
     * ChangeLoginActivity with the URL and headers back on the main thread.
     */
    private static class LoginSettingsLauncher extends AsyncTask<Void, Void, Void> {

        private final WeakReference<Activity> acRef;
        Map<String, String> headers;
        String url;

        LoginSettingsLauncher(Activity activity) {
            headers = new HashMap<>(1);
            acRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            url = IxdadorServiceManager.getLoginSettingsUrl(headers);

            // An empty header map after the call discards the URL, which stops the launch in
            // onPostExecute.
            if(headers.isEmpty())
                url = null;

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The activity may have been collected while the task ran; in that case nothing
            // launches.
            Activity activity = acRef.get();

            if(activity != null && url != null) {
                ChangeLoginActivity.launchWebView(activity, url, headers);

            }
        }
    }

    @Override
    public void registerForEventBus() {
        // Registered in onStart and unregistered in onStop, so the fragment gets bus events only
        // while it is started.
        IxdadorApplication.getBus().register(this);
    }

    @Override
    public void unregisterForEventBus() {
        IxdadorApplication.getBus().unregister(this);
    }
}
