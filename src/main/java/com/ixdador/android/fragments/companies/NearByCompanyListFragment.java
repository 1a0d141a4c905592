/*
 * Shows a paged list of organizations near the device and, when one is tapped, swaps to a second
 * panel listing that organization's nearby locations, also paged. onCreateView wires both panels,
 * resolves a location string once (geocoded from the last known fix, or a fixed fallback) and
 * requests the first company page. Scrolling either list to its bottom while idle requests the
 * next page. Each request turns a shared non-blocking spinner on through the application bus, and
 * its callback turns it off. The page counters, meta objects and selected organization are state
 * shared between the request methods and the callbacks; the back key returns from the location
 * panel to the company list and discards that panel's results.
 */
package com.ixdador.android.fragments.companies;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.LocationAdapter;
import com.ixdador.android.adapters.OrganisationAdapter;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.generated.NearbyLocationsForSingleOrganization;
import com.ixdador.android.data.models.generated.NearbyOrganizations;
import com.ixdador.android.data.models.generated.Organization;
import com.ixdador.android.events.ToggleSpinnerEvent;
import com.ixdador.android.eventtracking.CompanyEvents;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.ui.FontChanger;

import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class NearByCompanyListFragment extends BaseFragment {
    /**
     * Search radius passed unchanged to both the company and the location requests.
     */
    final int radius = 20;

    /**
     * Number of results asked for per page in both requests; the last page is found from the
     * meta's page count, not from this size.
     */
    final int pageSize = 49;

    /**
     * Used when the geocoder returns no address, the address line is null or empty, or any step of
     * the lookup throws.
     */
    final String locationBackUP = "Boston, MA";

    /**
     * Empty until getLastKnownLocation resolves it; because that method only works while this is
     * empty, the value is kept for the life of the fragment instance and reused when the view is
     * recreated.
     */
    String location = "";

    OrganisationAdapter companyAdapter;
    LocationAdapter locationAdapter;

    View rootView;
    ListView companyList;
    View companyRootPanel;
    View locationRootPanel;
    private final BusRegistrationManager busRegistrationManager;

    /**
     * Null until the first company page succeeds; while it is null, loadNextCompanyPage sends
     * requests without a page limit.
     */
    Meta companyMeta;

    /**
     * Pages are numbered from 1. The counter advances when a request is sent, not when its
     * response arrives, and steps back when a request fails so that page is requested again.
     */
    int companyNextPageToFetch = 1;

    /**
     * Shared by every company request and not tied to a particular adapter, so it appends into
     * whatever companyAdapter holds when the response arrives.
     */
    Callback<NearbyOrganizations> callbackNearByCompany = new Callback<NearbyOrganizations>() {
        @Override
        public void preExecute() {

        }

        @Override
        public void success(NearbyOrganizations nearbyOrganizations, Response response) {
            companyMeta = nearbyOrganizations.getMeta();
            companyMeta.sync(nearbyOrganizations.getMeta());
            if(nearbyOrganizations.getOrganizations()!=null && !nearbyOrganizations.getOrganizations().isEmpty()){
                // Rows are appended to the adapter's list here, but the list view is told of them
                // only in the runnable posted to the main thread.
                companyAdapter.getAllCompany().addAll(nearbyOrganizations.getOrganizations());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        companyAdapter.notifyDataSetChanged();
                    }
                });
            }
            // Sent on both outcomes, including an empty page, to balance the spinner turned on in
            // loadNextCompanyPage.
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
        }

        @Override
        public void failure(RetrofitError error) {
            error.printStackTrace();
            // Undoes the increment made when the request was sent, so the next bottom scroll asks
            // for the same page again.
            companyNextPageToFetch -= 1;
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
        }
    };


    //location panel
    TextView locationCompanyName;
    TextView locationCompanyLocationCount;
    ListView locationList;

    /**
     * True while the location panel is shown; set by the two enable methods and read by the
     * back-key listener.
     */
    boolean locationShowing = false;

    /**
     * Like the company counter it advances when a request is sent, but a failed location request
     * does not step it back.
     */
    int locationNextPageToFetch = 1;

    /**
     * Null until the first location page succeeds for the current organization, and set back to
     * null whenever the location search is reset.
     */
    Meta locationMeta;

    /**
     * Does the actual work for location responses; loadNextLocationPage wraps it so that only
     * responses for the current adapter reach success.
     */
    Callback<NearbyLocationsForSingleOrganization> locationCallback = new Callback<NearbyLocationsForSingleOrganization>() {
        @Override
        public void preExecute() {

        }

        @Override
        public void success(NearbyLocationsForSingleOrganization nearbyLocations, Response response) {
            locationMeta = nearbyLocations.getMeta();
            locationMeta.sync(nearbyLocations.getMeta());
            if (nearbyLocations.getLocations() != null && !nearbyLocations.getLocations().isEmpty()) {
                locationAdapter.getAllLocations().addAll(nearbyLocations.getLocations());
                // The adapter keeps the meta so the location scroll listener can compare the
                // loaded rows with the total.
                locationAdapter.setMeta(locationMeta);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads selectedOrg when the runnable runs on the main thread, not when
                        // the response arrived.
                        locationAdapter.setSelectedOrg(selectedOrg);
                        locationAdapter.notifyDataSetChanged();
                    }
                });
            }
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
        }

        @Override
        public void failure(RetrofitError error) {
            error.printStackTrace();
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
        }
    };


    public NearByCompanyListFragment() {
        // Built once per instance and handed out through getBusRegistrationManager.
        this.busRegistrationManager = new BusRegistrationManager(IxdadorApplication.getBus(), this);
    }


    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setFragmentLoadEventCallback(new CompanyEvents.COMPANY_NEARBY_VIEW(this.getClass().getSimpleName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(com.ixdador.Ixdador1.R.layout.fragment_organisation_list, null);

        companyRootPanel = rootView.findViewById(R.id.organisation_info_root);
        locationRootPanel = rootView.findViewById(R.id.location_info_root);

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes back only while the location panel is up; returning false otherwise
                // leaves back to the host. The root view must hold focus to receive keys, hence
                // the two calls above.
                if (keyCode == KeyEvent.KEYCODE_BACK && locationShowing) {
                    enableCompanyView();
                    return true;
                }
                return false;
            }
        });


        // Order matters: enableCompanyView resets the location search, which needs locationList
        // from setupLocationPanel, and resetCompanySearch needs companyList from
        // setupCompanyPanel.
        setupLocationPanel();
        FontChanger.changeTypeface(getContext(), rootView, "Roboto-Regular.ttf");
        setupCompanyPanel();
        enableCompanyView();

        resetCompanySearch();

        // Must run before the first page request, which sends the location string as a parameter.
        getLastKnownLocation();
        loadNextCompanyPage();
        return rootView;
    }


    private void getLastKnownLocation() {
        // Runs at most once per instance, because the value stored below is never empty: it is
        // either a geocoded line or the fallback.
        if (location.isEmpty()) {
            String res = "";
            try {
                LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                String bestProvider = locationManager.getBestProvider(criteria, true);
                Location location = locationManager.getLastKnownLocation(bestProvider);
                Geocoder geoCoder = new Geocoder(getContext(), Locale.getDefault());

                // Only the first address is asked for, and its address line at index 1 becomes the
                // location string; a null line falls through to the fallback below.
                List<Address> loc = geoCoder.getFromLocation(
                        location.getLatitude(), location.getLongitude(), 1);
                if (loc.size() > 0) {
                    Address add = loc.get(0);
                    res = add.getAddressLine(1);
                }
            } catch (Exception e) {
            }
            // Any exception in the lookup, such as a missing last known fix, skips the rest of the
            // try and leaves res empty, so that case also ends with the fallback.
            if (res == null || res.isEmpty()) {
                res = locationBackUP;
            }
            this.location = res;
        }
    }

    public void setupLocationPanel() {
        locationCompanyName = (TextView) locationRootPanel.findViewById(R.id.company);
        locationCompanyLocationCount = (TextView) locationRootPanel.findViewById(R.id.location_count);
        locationList = (ListView) locationRootPanel.findViewById(R.id.location_list);
        locationList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Treats the list as at its bottom when the last visible position, less the
                    // header and footer counts, reaches the last index; with 10 rows and no
                    // headers or footers, a last visible position of 9 gives 9 >= 9.
                    if ((locationList.getLastVisiblePosition() - locationList.getHeaderViewsCount() -
                            locationList.getFooterViewsCount()) >= (locationList.getCount() - 1)) {
                        // when reach bottom
                        if (locationAdapter.getMeta() != null && locationAdapter.getAllLocations().size() < locationAdapter.getMeta().getTotal()) {
                            // Reached only while fewer rows are loaded than the meta's total;
                            // before the first successful page the adapter has no meta, and
                            // scrolling requests nothing more.
                            loadNextLocationPage();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Placeholder only: enableCompanyView, called next in onCreateView, replaces it through
        // resetLocationSearch and attaches the replacement to the list.
        locationAdapter = new LocationAdapter(getContext());


    }

    public void setupCompanyPanel() {
        companyList = (ListView) rootView.findViewById(R.id.organisation_list);


        //when user scrolls to bottom, it will load next page
        companyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Compares with the adapter's count rather than the list's, and leaves the
                    // page limit to loadNextCompanyPage.
                    if ((companyList.getLastVisiblePosition() - companyList.getHeaderViewsCount() -
                            companyList.getFooterViewsCount()) >= (companyAdapter.getCount() - 1)) { // when reach bottom
                        loadNextCompanyPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        //when user click on the item then it should load the location of that company
        companyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored in the field because enableLocationView, loadNextLocationPage and the
                // location callback all read selectedOrg rather than a parameter.
                selectedOrg = (Organization) companyAdapter.getItem(position);
                Log.d("org Clicked", selectedOrg.getName());
                enableLocationView(selectedOrg);
            }
        });
        // Replaced straight away by resetCompanySearch in onCreateView.
        companyAdapter = new OrganisationAdapter(getContext());
        companyList.setAdapter(companyAdapter);
    }

    Organization selectedOrg;

    @UiThread
    public void enableCompanyView() {
        companyRootPanel.setVisibility(View.VISIBLE);
        locationRootPanel.setVisibility(View.GONE);
        locationShowing = false;
        // Leaving the location panel discards its rows and meta, so the next organization starts
        // from page 1.
        resetLocationSearch();
    }

    @UiThread
    public void enableLocationView(Organization organizationClicked) {
        this.companyRootPanel.setVisibility(View.GONE);
        this.locationRootPanel.setVisibility(View.VISIBLE);
        locationShowing = true;
        // The header text comes from selectedOrg, which the click listener sets just before this
        // call.
        locationCompanyName.setText(selectedOrg.getName());
        if (selectedOrg.getLocation_count() != null) {
            String loc = getContext().getString(R.string.company_locations, selectedOrg.getLocation_count());
            locationCompanyLocationCount.setText(loc);
        }
        // INVISIBLE rather than GONE keeps the count's space in the layout when the organization
        // has no count.
        locationCompanyLocationCount.setVisibility(selectedOrg.getLocation_count() == null ? View.INVISIBLE : View.VISIBLE);
        resetLocationSearch();
        // The callback thread adds the rows before the main thread names their company, and a
        // layout pass in between draws them.
        locationAdapter.setSelectedOrg(selectedOrg);
        loadNextLocationPage();
    }

    /**
     * Drops the previous company's locations and restarts at page 1. A response still in flight
     * for the previous adapter is dropped.
     */
    public void resetLocationSearch() {
        locationNextPageToFetch = 1;
        locationMeta = null;
        // A new adapter object, rather than a cleared old one, is what lets loadNextLocationPage
        // recognise stale responses by identity.
        locationAdapter = new LocationAdapter(getContext());
        locationList.setAdapter(locationAdapter);
    }

    public void resetCompanySearch() {
        // Restarts company paging at page 1 with a fresh empty adapter and no meta, so the next
        // request has no page limit.
        companyNextPageToFetch = 1;
        companyMeta = null;
        companyAdapter = new OrganisationAdapter(getContext());
        companyList.setAdapter(companyAdapter);
    }

    private void loadNextLocationPage() {
        // Sends only when no meta exists yet or the counter is within the page count; with 3
        // pages, requests go out for counter values 1, 2 and 3, and after the third the counter is
        // 4 and nothing more is sent.
        if (locationMeta == null || locationNextPageToFetch <= locationMeta.getPages()) {
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(true, IxdadorCallback.ToggleProgress.NON_BLOCKING));
            // Captures the adapter current at send time, so the callback can compare it with the
            // one current when the response arrives.
            final LocationAdapter requestAdapter = locationAdapter;
            IxdadorServiceManager.getNearbyLocationOfCompany(selectedOrg.getId(), location, radius, locationNextPageToFetch, pageSize, new Callback<NearbyLocationsForSingleOrganization>() {
                @Override
                public void preExecute() {
                    locationCallback.preExecute();
                }

                @Override
                public void success(NearbyLocationsForSingleOrganization nearbyLocations, Response response) {
                    if (requestAdapter == locationAdapter) {
                        locationCallback.success(nearbyLocations, response);
                    } else {
                        // A stale response still turns the spinner off, because the spinner was
                        // turned on for this request.
                        IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Failures are passed on whether or not the adapter has changed since the
                    // request was sent.
                    locationCallback.failure(error);
                }
            });
            // Advanced right after sending, before any response, so a second trigger while this
            // request is in flight asks for the following page.
            locationNextPageToFetch += 1;
        }
    }


    public void loadNextCompanyPage() {
        // Same rule as for locations: if companyMeta.getPages() is 2, pages 1 and 2 are sent, and
        // then the counter value 3 stops further requests.
        if (companyMeta == null || companyNextPageToFetch <= companyMeta.getPages()) {
            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(true, IxdadorCallback.ToggleProgress.NON_BLOCKING));

            // The fixed radius and page size go with the location string resolved in onCreateView.
            IxdadorServiceManager.getNearbyCompanyList(location, radius, companyNextPageToFetch, pageSize, callbackNearByCompany);
            companyNextPageToFetch += 1;
        }


    }

}
