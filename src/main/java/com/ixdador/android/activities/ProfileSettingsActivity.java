/*
 * Profile-editing screen that hosts ProfileSettingsFragment under a toolbar whose Save button is
 * enabled only while the fragment reports changes and no save is in progress. Saving fills a new
 * Profile from the fragment, writes it on a background AsyncTask, then requests a sync, resets the
 * fragment and force-finishes. Every finish path goes through a FinishingManager that is created
 * in onStart and released in onStop. That manager receives the unsaved-changes dialog and a
 * canFinish check that fails while changes remain. Photos from the inherited chooser are sent to a
 * square crop, and the crop result is posted on the app bus.
 */
package com.ixdador.android.activities;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.DialogConfirmedEvent;
import com.ixdador.android.events.ProfilePhotoCroppedEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.ProfileEvents;
import com.ixdador.android.fragments.ProfileSettingsFragment;
import com.ixdador.android.fragments.dialogs.YesNoConfirmationFragment;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.ActivityFinishingManager;
import com.ixdador.android.utils.DroidUtils;
import com.squareup.otto.Subscribe;

import eu.janmuller.android.simplecropimage.CropImageActivity;

import java.lang.ref.WeakReference;

public class ProfileSettingsActivity extends PhotoCaptureActivity implements com.ixdador.android.fragments.ProfileSaver,
        IxdadorToolbarHost, ProfileSettingsFragment.DataChangedListener {

    /**
     * Set in onCreate; getTitleView and getMenuNavigationItem look their views up inside it on
     * each call.
     */
    private Toolbar toolbar;

    private ProfileSettingsFragment fragment;

    /**
     * Progress view inside the toolbar, or null when the layout has none.
     */
    private View waitingSpinner;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DroidUtils.setNavigationIcon(this, toolbar, R.drawable.ic_close, 0);
        getTitleView().setText(R.string.profile_settings);
        FontChanger.changeTypeface(this, toolbar, "Roboto-Regular.ttf");

        final Button menuNavItem = getMenuNavigationItem();
        menuNavItem.setText(R.string.save);
        menuNavItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics button press and the EDIT_PHOTO event with the user's own profile
                // id are sent whether or not validation later lets the save go ahead.
                fragment.saveProfile();
                Analytics.getInstance().logButtonPress("save");
                ProfileEvents.EDIT_PHOTO photoEvent = new ProfileEvents.EDIT_PHOTO(getClass().getName());
                photoEvent.addEventValue(CustomEventTrackerCallback.key_profile_key, Profile.myProfile(getApplicationContext()).getId());
                photoEvent.publishEvent();
            }
        });
        // This runs before the fragment is looked up, so fragment is still null and the button
        // starts disabled.
        setMenuNavItemEnabled();
        waitingSpinner = toolbar.findViewById(android.R.id.progress);

        // Get the fragment object
        fragment = (ProfileSettingsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content_wrapper);

        // If not being restored from a previous state then create and add the fragment.
        if (fragment == null) {
            fragment = new ProfileSettingsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_wrapper, fragment)
                    .commit();
        }

        // Built here so it exists when onStart constructs the FinishingManager, which takes it as
        // an argument.
        leaveConfirmationFragment = YesNoConfirmationFragment.newInstance(0,
                getString(R.string.settings_unsaved_changes_title),
                getString(R.string.settings_unsaved_changes_message));
    }

    private void setMenuNavItemEnabled() {
        // Called from onCreate, showWaitingSpinner and dataChanged, so the button follows both the
        // change state and the save state.
        getMenuNavigationItem().setEnabled(dataHasChanged() && isNotWaiting());
    }

    private ActivityFinishingManager finishingManager;

    private YesNoConfirmationFragment leaveConfirmationFragment;

    @Override
    public void finish() {
        // All three finishing calls are routed through the manager, which exists from onStart
        // onward.
        finishingManager.finish();
    }

    @Override
    public void finishAffinity() {
        finishingManager.finishAffinity();
    }

    @Override
    public boolean navigateUpTo(final Intent upIntent) {
        return finishingManager.navigateUpTo(upIntent);
    }

    @Override
    public void saveProfile() {
        final Profile profileToSave = new Profile();
        // The task runs only when the fragment fills and validates the profile; otherwise nothing
        // is saved.
        if (fragment.fillValidatedProfile(profileToSave)) {

            new ProfileSaver(this).execute(profileToSave);
        }
    }

    @Override
    public void showWaitingSpinner(final boolean show) {
        if (waitingSpinner != null) {
            // Toggling the spinner also re-evaluates the Save button, so it stays disabled while a
            // save is running.
            waitingSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
            setMenuNavItemEnabled();
        }
    }

    private boolean isNotWaiting() {
        // With no spinner view the screen counts as never waiting.
        return waitingSpinner == null ? true : waitingSpinner.getVisibility() != View.VISIBLE;
    }

    @Override
    public void onStart() {
        // A fresh manager on every start, created before super.onStart, matching the release in
        // onStop.
        finishingManager = new FinishingManager();
        super.onStart();
    }

    @Override
    public void onStop() {
        finishingManager.release();
        super.onStop();
    }

    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17; older releases report false so
        // ProfileSaver's check still passes.
        return Build.VERSION.SDK_INT >= 17 ? super.isDestroyed() : false;
    }

    @Override
    public void onPhotoCaptured(final Uri selectedImageUri) {
        // Every photo from the chooser is cropped before use.
        getCroppedPhoto(selectedImageUri);
    }

    private void getCroppedPhoto(final Uri selectedImageUri) {
        // Equal X and Y aspect values of 1 request a square crop; the URI is passed as a string
        // under the key image_uri.
        final int asRatio = 1;
        final Intent intent = new Intent(this, CropImageActivity.class);
        intent.putExtra("image_uri", selectedImageUri.toString());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", asRatio);
        intent.putExtra("aspectY", asRatio);
        startActivityForResult(intent, IxdadorConstants.REQUEST_CROP_PHOTO);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Must run first so the base class handles the chooser result, which leads through
        // onPhotoCaptured to the crop request below.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // cropped photo
            case IxdadorConstants.REQUEST_CROP_PHOTO:
                if (resultCode == RESULT_OK && data != null) {
                    // The cropped result intent is posted on the bus rather than handled here.
                    IxdadorApplication.getBus().post(new ProfilePhotoCroppedEvent(data));
                }
                break;
            case 10:
                // Results for request code 10 are forwarded to the fragment, and only when it
                // exists.
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    /**
     * Binds the unsaved-changes rule and the activity's real finishing methods to
     * ActivityFinishingManager.
     */
    private final class FinishingManager extends ActivityFinishingManager {

        FinishingManager() {
            super(ProfileSettingsActivity.this, leaveConfirmationFragment);
        }

        @Override
        protected boolean canFinish() {
            // if there's data changed and user didn't press "save" - ask him to confirm
            return !dataHasChanged();
        }

        @Override
        protected void superFinish() {
            // Calls Activity's own finish; calling this.finish() would route back into the
            // manager.
            ProfileSettingsActivity.super.finish();
        }

        @Override
        protected void superFinishAffinity() {
            ProfileSettingsActivity.super.finishAffinity();
        }

        @Override
        protected boolean superNavigateUp(Intent upIntent) {
            return ProfileSettingsActivity.super.navigateUpTo(upIntent);
        }

        @Override
        @Subscribe
        public void subscribeOnDialogConfirmationEvent(DialogConfirmedEvent event) {
            super.subscribeOnDialogConfirmationEvent(event);
        }

    }

    private boolean dataHasChanged() {
        // With no fragment yet, nothing counts as changed.
        return fragment != null && fragment.dataHasChanged();
    }

    /**
     * Keeps only a weak reference to the activity so the running task does not hold it in memory;
     * database and sync work use the application context instead.
     */
    private static class ProfileSaver extends AsyncTask<Profile, Void, Boolean> {

        private final WeakReference<ProfileSettingsActivity> acRef; // prevent possible memory leaks
        private final Context appContext;

        ProfileSaver(final ProfileSettingsActivity activity) {
            super();
            appContext = activity.getApplicationContext();
            acRef = new WeakReference<ProfileSettingsActivity>(activity);
        }

        @Override
        protected Boolean doInBackground(final Profile... params) {
            // Only the first profile is saved. A null result from updateDB counts as failure. It
            // carries only the edited fields, so the stored ones it leaves null are kept.
            return params[0].updateDB(appContext, true, false, false) != null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            final ProfileSettingsActivity activity = acRef.get();
            // Nothing happens when the save failed or the activity is gone, so a failed save
            // leaves the screen open.
            if (activity != null && !activity.isDestroyed() && success) {
                // Force Sync
                final Account account = AccountUtils.getAccount(appContext);
                if (account != null) {
                    String authority = appContext.getString(R.string.content_authority);
                    final Bundle extras = new Bundle();
                    // The manual and expedited flags ask the sync framework to run the sync now
                    // rather than on its own schedule.
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                    extras.putLong("_sync_target_", 1L);
                    ContentResolver.requestSync(account, authority, extras);
                }
                // The fragment is reset before forceFinish.
                activity.fragment.reset();
                activity.finishingManager.forceFinish();
            }
        }
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public TextView getTitleView() {
        return (TextView) toolbar.findViewById(R.id.title);
    }

    @Override
    public Button getMenuNavigationItem() {
        return (Button) toolbar.findViewById(R.id.menu_navigation_item);
    }

    // listen for fragment data changes

    @Override
    public void dataChanged() {
        // Callback from the fragment whenever its data changes; it only refreshes the Save button
        // state.
        setMenuNavItemEnabled();
    }
}
