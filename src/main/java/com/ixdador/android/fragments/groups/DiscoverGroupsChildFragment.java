/*
 * Shows a list of groups the user can join, fetched from the group service, plus a link to the
 * full groups web page. getListofGroups starts a non-blocking spinner, reads the cached list on a
 * background thread for page 1, and requests the same page from the network. Either result builds
 * a GroupAdapter, which customHandler installs in the list. The networkLoaded flag makes the
 * network result win over a late cache read. Web launches go out as a WebLaunchEvent on this
 * fragment's bus.
 */
package com.ixdador.android.fragments.groups;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.adapters.GroupAdapter;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.group.AllGroups;
import com.ixdador.android.events.ToggleSpinnerEvent;
import com.ixdador.android.events.WebLaunchEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.GroupEvents;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.web.WebMasterCallback;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.sharedpref.DataCache;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Represents a tab in which user can find groups to join
 */
public class DiscoverGroupsChildFragment extends BaseFragment {

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    /**
     * Built during construction from getPlannedBus(); WebComponentImpl posts through it.
     */
    private final BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    GroupAdapter adapter;
    ListView list;
    WebComponentImpl callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No parent is passed to inflate, so layout params from a container are not applied to the
        // root view.
        final View v = inflater.inflate(R.layout.fragment_group_landing_discover_groups, null);
        callback = new WebComponentImpl();
        list = (ListView) v.findViewById(R.id.group_list);
        // Each view creation starts a new load, from both the cache and the network.
        getListofGroups();

        LinearLayout seeMore = (LinearLayout) v.findViewById(R.id.see_more);
        seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupEvents.ALL_GROUPS_VIEW_MORE event = new GroupEvents.ALL_GROUPS_VIEW_MORE(DiscoverGroupsChildFragment.this.getClass().getName());
                event.addEventValue(CustomEventTrackerCallback.key_profile_key, Profile.myProfile(getContext()).getId());
                event.publishEvent();
                // The URL is the configured server end point with "/groups" appended.
                callback.launchWebFragment(getString(R.string.server_end_point) + "/groups", "Groups");

            }
        });

        /*
        Prevent user from scrolling parents (root scrollView)*/
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent scroll view from taking over the gesture; returning false still
                // lets the list handle the touch normally.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        return v;
    }

    /**
     * Created with no Looper, so it runs on the thread that constructs the fragment. Each message
     * swaps the latest adapter into the list, whatever its what value.
     */
    Handler customHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Only page 1 reads the cache; page_size is passed to the service unchanged.
     */
    int page = 1, page_size = 49;
    /**
     * Reset at the start of each load and set by a successful network result; the cache runnable
     * checks it before showing anything.
     */
    boolean networkLoaded;

    private void getListofGroups() {

        IxdadorApplication.getBus().post(new ToggleSpinnerEvent(true, IxdadorCallback.ToggleProgress.NON_BLOCKING));
        networkLoaded = false;
        // The cache is read off the main thread only for page 1. The list is built on the main
        // thread, and a cached result never replaces a network result that has already arrived.
        if (page == 1) {

            /*While the Discover groups load, get the data from cache,
              update the UI and dismiss spinner*/

            new Thread() {
                public void run() {

                    // The cache read runs off the main thread. A null result, for example when
                    // nothing is cached yet, leaves the network request to fill the list.
                    final AllGroups fromCache = (AllGroups) DataCache.getLastRequest(DataCache.DATA_TYPES.DISCOVER_GROUPS_LIST);
                    if (fromCache != null) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (networkLoaded) {
                                    return;
                                }
                                adapter = new GroupAdapter(getActivity(), R.layout.group_membership_cell, fromCache.getGroups(), callback);
                                customHandler.sendEmptyMessage(adapter.getCount());
                                IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));

                            }
                        });
                    }
                }
            }.start();

        }

        IxdadorServiceManager.getAllGroups(page, page_size, new Callback<AllGroups>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(AllGroups groups, Response response) {
                GroupEvents.ALL_GROUPS_VIEW event = new GroupEvents.ALL_GROUPS_VIEW(DiscoverGroupsChildFragment.this.getClass().getName());
                // The group count goes into the event as text, and is "0" when the response is
                // null.
                event.addEventValue(CustomEventTrackerCallback.key_group_count, groups != null ? "" + groups.getGroups().size() : "0");
                // Without an attached activity no adapter is built, but the view event is still
                // published below.
                if (groups != null && getActivity() != null) {
                    Log.d(DiscoverGroupsChildFragment.class.toString(), "group");
                    networkLoaded = true;
                    adapter = new GroupAdapter(getActivity(), R.layout.group_membership_cell, groups.getGroups(), callback);
                    customHandler.sendEmptyMessage(adapter.getCount());
                    IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
                }
                event.publishEvent();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure only hides the spinner; a list already shown from the cache stays in
                // place.
                IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
            }
        });
    }

    /**
     * Also handed to each GroupAdapter as its web callback, so both the see-more link and the
     * adapter share this one route to the bus.
     */
    public class WebComponentImpl implements WebMasterCallback {

        @Override
        public void launchWebFragment(String url, String title) {
            busRegistrationManager.getBus().post((new WebLaunchEvent(url, title)));
        }
    }

}
