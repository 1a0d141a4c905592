/*
 * Shows locations sorted by distance from the device, built on SortedLocationsFragment with a
 * distance-ordered loader keyed on the location query. Each time the fragment resumes, it
 * registers on the event bus and, unless one of its dialogs is still awaiting an answer, checks
 * that location services exist and that reverse geolocation can be used, showing a dialog when
 * either is missing. Dialog answers arrive as bus events matched by tag, which lead to the
 * location settings or to company search; returning from the settings screen repeats the check.
 */
package com.ixdador.android.fragments.companies;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.collections.LocationOrganizationList;
import com.ixdador.android.events.DialogConfirmedEvent;
import com.ixdador.android.fragments.dialogs.StandardDialogFragment;
import com.ixdador.android.loaders.LocationOrganizationListLoader;
import com.ixdador.android.location.IxdadorLocationManager;
import com.ixdador.android.location.LocationUtils;
import com.ixdador.android.location.ReverseGeocodingCallback;
import com.ixdador.android.logging.Log;
import com.ixdador.android.utils.DroidUtils;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

public class NearbySortedLocationsFragment extends SortedLocationsFragment {

    /**
     * The request code and dialog tags are opaque constants, used only to match activity results
     * and dialog answers back to the code that raised them.
     */
    private static final class Tags {
        static final int ENABLE_LOCATION_SETTINGS_CODE = 41287;
        static final String ENABLE_LOCATION_SETTINGS_TAG = "42048FD1-A6B9-43BE-B075-9E5ACF3AE56D";
        static final String GOTO_SEARCH_TAG = "EB63F436-4884-4DE3-B0DC-62E957EA717D";
    }

    /**
     * Non-null while a dialog raised here is outstanding; onResume skips the location checks then,
     * so a second dialog is not stacked on it. Cleared when an answer arrives or the settings
     * screen returns.
     */
    private StandardDialogFragment dialogFragment;

    public NearbySortedLocationsFragment() {
        // Tells the shared base class which sorting this fragment represents.
        sorting = BrowseLocationsSorting.NEARBY;
    }

    @Override
    public int getListViewDividerHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.browse_location_nearby_list_divider_height);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("NEARBY", "onPause()");
        // Pairs with the registration in onResume, so dialog answers are received only while the
        // fragment is resumed.
        unregisterForEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("NEARBY", "onResume()");

        Log.d("NEARBY", "registerForEventBus()");
        registerForEventBus();

        Log.d("NEARBY", "dialogFragment => " + dialogFragment);
        if (dialogFragment == null) {
            locationFlow();
        }
    }

    @Override
    public Loader<LocationOrganizationList> onCreateLoader(int fetchDirection, Bundle args) {
        Log.d("NEARBY", "onCreateLoader()");
        // Orders by distance and passes the current location query, with no value for the second
        // argument.
        return new LocationOrganizationListLoader(context,
                null,
                getLocationQuery(),
                "distance",
                fetchDirection);
    }

    @Override
    protected void loadPage(int fetchDirection) {
        // Loading goes ahead only when the last reverse geocoding gave a valid result and produced
        // a non-empty query; otherwise the location manager status is logged and the user is
        // offered search instead.
        if (this.lastGeoResult == ReverseGeocodingCallback.Result.VALID_RESULT && !TextUtils.isEmpty(getLocationQuery())) {
            super.loadPage(fetchDirection);
        } else {
            IxdadorLocationManager.statusToLog(IxdadorApplication.getLocationManager());
            Log.d("NEARBY", "loadPage() this.lastGeoResult != VALID_RESULT" +
                    " q => " + getLocationQuery());

            // Uses the same title, message and GOTO_SEARCH tag as the reverse-geolocation dialog
            // in locationFlow, so its answer is handled the same way.
            dialogFragment = StandardDialogFragment.newInstance(
                    0,
                    context.getString(R.string.nearby_dialog_revgeolocation_unavailable_title),
                    context.getString(R.string.nearby_dialog_revgeolocation_unavailable_message));

            // only show the dialog while state commits are allowed
            if (getActivity() != null && DroidUtils.allowsStatefulCommits(getActivity())) {
                dialogFragment.show(getChildFragmentManager(), Tags.GOTO_SEARCH_TAG);
            }
        }
    }

    @Subscribe
    public void onDialogConfirmedEvent(DialogConfirmedEvent event) {
        // Any answer ends the outstanding dialog, whatever its tag.
        dialogFragment = null;
        // A switch on a null String throws, so null and empty tags are filtered out first and
        // ignored.
        if (!TextUtils.isEmpty(event.tag)) {
            switch (event.tag) {
                case Tags.ENABLE_LOCATION_SETTINGS_TAG:
                    // A negative answer does nothing beyond clearing dialogFragment; a positive
                    // one opens the settings with the request code that onActivityResult watches
                    // for.
                    if (event.isPositive) {
                        // we are being asked to enable location settings
                        startActivityForResult(LocationUtils.gotoLocationSettingsStepped(getActivity()),
                                Tags.ENABLE_LOCATION_SETTINGS_CODE);
                    }
                    break;
                case Tags.GOTO_SEARCH_TAG:
                    if (event.isPositive) {
                        // Opens search limited to companies and leaves submitting the search to
                        // the user.
                        SearchActivity.Parameters params = new SearchActivity.Parameters.Builder()
                                .setMode(SearchActivity.Mode.COMPANY_ONLY)
                                .setAutoSubmit(false)
                                .parameters();
                        SearchActivity.launchSearchActivity(getActivity(), params);
                    }
                    break;
                // unmatched
                default:
                    break;
            }
        }
    }

    private void locationFlow() {
        Log.d("NEARBY", "locationFlow(...)");
        // The checks run in order and at most one dialog is shown: missing location services
        // first, then reverse geolocation; when both pass, nothing is shown here.
        if (!LocationUtils.hasSomeLevelOfLocationServices(getActivity())) {
            Log.d("NEARBY", "hasSomeLevelOfLocationServices == false");
            dialogFragment = StandardDialogFragment.newInstance(
                    0,
                    context.getString(R.string.nearby_dialog_location_unavailable_title),
                    context.getString(R.string.nearby_dialog_location_unavailable_message));
            // handled by onDialogConfirmedEvent
            dialogFragment.show(getChildFragmentManager(), Tags.ENABLE_LOCATION_SETTINGS_TAG);
        } else if (!LocationUtils.canUtilizeReverseGeolocation()) {
            Log.d("NEARBY", "canUtilizeReverseGeolocation == false");
            dialogFragment = StandardDialogFragment.newInstance(
                    0,
                    context.getString(R.string.nearby_dialog_revgeolocation_unavailable_title),
                    context.getString(R.string.nearby_dialog_revgeolocation_unavailable_message));
            // handled by onDialogConfirmedEvent
            dialogFragment.show(getChildFragmentManager(), Tags.GOTO_SEARCH_TAG);
        }
        Log.d("NEARBY", "/locationFlow(...)");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("NEARBY", "onActivityResult => " + Arrays.asList(
                Integer.toString(requestCode),
                Integer.toString(resultCode),
                String.valueOf(data)));

        // Any result code counts: returning from the settings screen clears the dialog state and
        // reruns the checks, which show the dialog again if services are still off.
        if (requestCode == Tags.ENABLE_LOCATION_SETTINGS_CODE) {
            dialogFragment = null;
            locationFlow();
        }
    }
}
