/*
 * Hosts the profile onboarding wizard fragment for editing the current user's profile. onCreate
 * may read a subfragment name from the intent to open the wizard at a specific step. It creates
 * the wizard on a fresh start and looks it up again after recreation. Results with RESULT_OK are
 * forwarded to the wizard, and the back button first walks back through the wizard's own child
 * back stack before leaving the activity.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.fragments.onboarding.ProfileOnboardingWizardFragment;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.DroidUtils;

public class EditProfileActivity extends FragmentActivity implements
        ProfileOnboardingWizardFragment.OnFragmentInteractionListener {

    /**
     * Event object holding an optional database key; the no-argument constructor leaves the key
     * null.
     */
    public static class ProfileSyncedEvent {
        private Long itemDbKey;

        public ProfileSyncedEvent(Long key) {
            this.itemDbKey = key;
        }

        public ProfileSyncedEvent() {
        }

        public Long getItemDbKey() {
            return itemDbKey;
        }
    }

    ProfileOnboardingWizardFragment profileWizardFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        IxdadorApplication.getBus().register(this);

        ProfileOnboardingWizardFragment.Subfragment subfragment = null;
        // The string must exactly match the name of a Subfragment constant, otherwise valueOf
        // throws IllegalArgumentException. An absent or empty extra leaves subfragment null, and
        // the wizard starts at its default step.
        String subfragTitle = getIntent().getStringExtra("<private>specificsubfragment");
        if (!TextUtils.isEmpty(subfragTitle)) {
            subfragment = ProfileOnboardingWizardFragment.Subfragment.valueOf(getIntent().getStringExtra("<private>specificsubfragment"));
        }

        // A new wizard is created only on a fresh start. After recreation the fragment manager
        // restores the existing one, which is fetched by container id so that the field is set
        // again.
        if (savedInstanceState == null) {
            if (subfragment != null) {
                profileWizardFragment = ProfileOnboardingWizardFragment.newInstance(Profile.myProfile(this),subfragment);
            } else {
                profileWizardFragment = ProfileOnboardingWizardFragment.newInstance(Profile.myProfile(this));
            }

            FragmentTransaction xaction = getSupportFragmentManager().beginTransaction();
            ApplicationUtils.setFragmentTransition(xaction);
            xaction.replace(R.id.editProfileFragmentFrame, profileWizardFragment);
            xaction.commit();
        } else {
            profileWizardFragment = (ProfileOnboardingWizardFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.editProfileFragmentFrame);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results reach the wizard; canceled results stop here.
        if (resultCode == Activity.RESULT_OK) {
            profileWizardFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        IxdadorApplication.getBus().register(this);
        ProgressDialogManager.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        IxdadorApplication.getBus().unregister(this);
        ProgressDialogManager.onStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onBackPressed() {
        boolean popComplete = false;
        // Pops one wizard step while more than one entry is on the child back stack, so with 3
        // entries back returns to the second step. With one entry, or while the fragment is being
        // torn down, back falls through to default handling, which leaves the activity.
        if (!DroidUtils.isBeingTornDown(profileWizardFragment)) {
            FragmentManager fragmentManager = profileWizardFragment.getChildFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 1) {
                fragmentManager.popBackStack();
                popComplete = true;
            }
        }

        if (!popComplete) {
            super.onBackPressed();
        }
    }
}
