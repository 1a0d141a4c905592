/*
 * Hosts a LocationProfileFragment for one company location and acts as its callback target,
 * holding the location id and organization JSON that the fragment hands over through setters.
 * Launching requests an expedited manual sync for the location before starting the activity. The
 * same sync is requested again when a review is created or when a viewed review reports modified
 * data. The floating button deserializes the stored JSON and opens the review screen, and the
 * fragment drives the toolbar background's transparency through changeToolbarColor. While started,
 * the activity is registered on the application event bus, so review cell clicks open the review
 * detail screen.
 */
package com.ixdador.android.activities;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.events.ReviewCellClickedEvent;
import com.ixdador.android.fragments.companies.LocationProfileFragment;
import com.ixdador.android.fragments.userprofile.ProfileFragment;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.DroidUtils;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

public class LocationProfileActivity extends BaseActivity implements
        LocationProfileFragment.FragmentCallback, ProfileFragment.ToolbarChanger {

    /**
     * Key of the nested Bundle that carries the fragment parameters from launchLocationProfile to
     * onCreate.
     */
    public static final String BUNDLE_TAG = "LOCATION_PROFILE_BUNDLE";
    private FloatingActionButton floatingActionButton;
    private Toolbar toolbar;
    /*****
     * Fragment Callbacks
     *****/
    private String locationId;
    /**
     * Serialized LocationOrganization from the fragment; empty or null until the fragment sets it.
     */
    private String locationOrgJson;

    public static void launchLocationProfile(Context context,
                                             LocationProfileFragment.Parameters parameters) {

        // The sync starts before the activity opens, using parameters.getLoadData() as the
        // location id.
        syncLocationProfile(context, parameters.getLoadData());
        Intent i = new Intent(context, LocationProfileActivity.class);
        Bundle b = new Bundle();
        parameters.putInBundle(b);
        i.putExtra(BUNDLE_TAG, b);
        context.startActivity(i);
    }


    public static void syncLocationProfile(Context context, String locationId) {
        Account account = AccountUtils.getAccount(context);
        // Without a stored account, no sync is requested and the method returns quietly.
        if (account != null) {
            String authority = context.getString(R.string.content_authority);
            Bundle extras = new Bundle();
            // The manual and expedited flags ask the sync framework to run this sync right away
            // rather than on its own schedule.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            // Custom extras passed with the sync request: a target code and the id of the location
            // to sync.
            extras.putLong("_sync_target_", 16L);
            extras.putString("_sync_id_", locationId);
            ContentResolver.requestSync(account, authority, extras);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_profile);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        DroidUtils.setNavigationIcon(this, toolbar, R.drawable.ic_back, 0);

        floatingActionButton = (FloatingActionButton) findViewById(R.id.floating_action_button);
        floatingActionButton.setOnClickListener(new AnalyticsObserver.ButtonClickListener(
                "write_review") {
            @Override
            public void onClicked(View v) {
                LocationOrganization locationOrg = getLocationOrgFromJson();
                // locationOrgJson is only filled in by the fragment, so until it arrives the click
                // does nothing.
                if (locationOrg != null)
                    launchReview(locationOrg);

            }
        });

        Bundle bundle = getIntent().getBundleExtra(BUNDLE_TAG);
        // The fragment is not added to the back stack, so Back leaves the activity rather than
        // emptying the container.
        loadInFragment(LocationProfileFragment.newInstance(bundle), false);

        // This cast requires the toolbar background to be a LayerDrawable. The solid layer starts
        // fully transparent and every other layer fully opaque, the same state changeToolbarColor
        // gives for alpha 255.
        LayerDrawable layerDrawable = (LayerDrawable) toolbar.getBackground();
        int layers = layerDrawable.getNumberOfLayers();
        for (int i = 0; i < layers; i++) {
            layerDrawable.getDrawable(i).setAlpha(
                    layerDrawable.getId(i) == R.id.layer_solid ? 0 : 255);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means onReviewCellClickedEvent only
        // receives events while the activity is started.
        IxdadorApplication.getBus().register(this);
        ProgressDialogManager.onStart(this, toolbar);

    }

    @Override
    protected void onStop() {
        super.onStop();
        IxdadorApplication.getBus().unregister(this);
        ProgressDialogManager.onStop(this);
    }

    private LocationOrganization getLocationOrgFromJson() {
        // Returns null for null or empty JSON, so every caller checks for null before use.
        return TextUtils.isEmpty(locationOrgJson) ? null : POJOUtils
                .fromSerializable(locationOrgJson, LocationOrganization.class);
    }

    private void launchReview(LocationOrganization locationOrg) {
        ReviewCompanyActivity.launch(this, locationOrg);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onReviewCellClickedEvent(ReviewCellClickedEvent event) {
        ReviewDetailActivity.launchReviewDetail(this, event.getReview(),
                event.getLocationOrg());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If user clicks back, do nothing
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case IxdadorConstants.REQUEST_VIEW_REVIEW_DETAILS:
                boolean dataModified = data.getBooleanExtra(
                        ReviewDetailActivity.EXTRA_DATA_MODIFIED, false);
                // Only a detail screen that reports modified data triggers a review refresh and a
                // resync.
                if (dataModified) {
                    LocationProfileFragment locationProfileFragment = getLocationProfileFragment();
                    if (locationProfileFragment != null) {
                        // The fragment is null when the container holds none; the flag asks the
                        // fragment to reload its reviews.
                        locationProfileFragment.setForceRefreshReviews(true);
                    }
                    syncLocationProfile(this, locationId);
                }
                break;
            case IxdadorConstants.REQUEST_CREATE_REVIEW:
                // A newly created review always triggers a resync of this location.
                syncLocationProfile(this, locationId);
                break;
        }
    }

    private void loadInFragment(LocationProfileFragment locationProfileFragment,
                                boolean addToBackstack) {
        FragmentTransaction xaction = getSupportFragmentManager()
                .beginTransaction();
        ApplicationUtils.setFragmentTransition(xaction);
        xaction.replace(R.id.main_content, locationProfileFragment);
        if (addToBackstack) {
            // The fragment's toString value becomes the back stack entry name.
            xaction.addToBackStack(locationProfileFragment.toString());
        }
        xaction.commit();
    }

    private LocationProfileFragment getLocationProfileFragment() {
        // The cast relies on main_content holding the fragment placed there by loadInFragment.
        return (LocationProfileFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_content);
    }

    @Override
    public void changeToolbarColor(int alpha) {
        LayerDrawable layerDrawable = (LayerDrawable) toolbar.getBackground();
        int layers = layerDrawable.getNumberOfLayers();
        for (int i = 0; i < layers; i++) {
            // The solid layer stays at alpha 0 whatever value is passed. For example, alpha 128
            // makes the other layers about half opaque while the solid layer stays invisible.
            layerDrawable.getDrawable(i).setAlpha(
                    layerDrawable.getId(i) == R.id.layer_solid ? 0 : alpha);
        }
    }

    @Override
    public void changeTitleAlpha(float titleAlpha) {
    }

    @Override
    public String getLocationId() {
        return locationId;
    }

    @Override
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    @Override
    public String getLocationOrgJson() {
        return locationOrgJson;
    }

    @Override
    public void setLocationOrgJson(String locationOrgJson) {
        this.locationOrgJson = locationOrgJson;
    }

    /*****
     * Fragment Callbacks end
     *****/

    @Override
    public void showFAB(boolean show) {
        floatingActionButton
                .setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getLocationOrgZip() {
        String zip = "";
        LocationOrganization locationOrganization = getLocationOrgFromJson();
        if (locationOrganization != null) {
            // Keeps the first five characters of the zip code, so 12345-6789 gives 12345; the
            // result is an empty string when no organization JSON is stored.
            zip = locationOrganization.getLocation().getZipCode().substring(0, 5);
        }
        return zip;
    }

    @Override
    public String getLocationOrgName() {
        String name = "";
        LocationOrganization locationOrganization = getLocationOrgFromJson();
        if (locationOrganization != null) {
            // Falls back to an empty string when no organization JSON is stored.
            name = locationOrganization.getName();
        }
        return name;
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        // Adds this activity's class as an extra on the up intent before the base class navigates.
        upIntent.putExtra("_ixdador_extra_up_source_", getClass());
        return super.navigateUpTo(upIntent);
    }
}
