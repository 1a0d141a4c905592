/*
 * Loads the signed-in user's group memberships into a list and rebinds it through a main-thread
 * handler. Each load shows a non-blocking spinner, starts a background read of the cached first
 * page, and requests the first page from the service. Both results go through the same steps:
 * build a new GroupMembershipAdapter, put the app's own group first, attach membership info, sort,
 * then send UPDATE_LIST. The shared freshListShown flag makes the cached list give way once the
 * network result has been shown. The adapter reports back through UiUpdate, where LEAVE_GROUP
 * reloads the list, and through WebComponentImpl, which posts a WebLaunchEvent on this fragment's
 * bus.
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
import com.ixdador.android.adapters.GroupMembershipAdapter;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.group.Group;
import com.ixdador.android.data.models.generated.group.GroupMember;
import com.ixdador.android.data.models.generated.group.GroupMembership;
import com.ixdador.android.events.ToggleSpinnerEvent;
import com.ixdador.android.events.WebLaunchEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.GroupEvents;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.web.WebMasterCallback;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.sharedpref.DataCache;
import com.ixdador.android.utils.GroupUtils;

import java.util.Collections;
import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyGroupsChildFragment extends BaseFragment {

    ListView list;
    WebMasterCallback callback;
    UiUpdate handlerCallback;
    Profile loggedInProfile;

    /**
     * Null until the first result arrives, then replaced by a new adapter on every cached or
     * network result rather than updated in place.
     */
    GroupMembershipAdapter adapter = null;
    /**
     * Reset to false at the start of each load and set to true once the network list is bound, so
     * a cached list that arrives late is dropped.
     */
    private boolean freshListShown = false;
    /**
     * Public so code holding the UiUpdate can send it; handling it reloads the whole list.
     */
    public static final int LEAVE_GROUP = 1;
    private static final int UPDATE_LIST = 0;

    private boolean nested = false;
    final private BusRegistrationManager busRegistrationManager = new BusRegistrationManager
            (getPlannedBus(), this);

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the fragment.
     */
    Handler customHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIST:
                    // The list is disabled while the adapter is swapped and enabled again
                    // afterwards; focusable is left false.
                    list.setEnabled(false);
                    list.setFocusable(false);
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    list.setEnabled(true);
                    break;

                case LEAVE_GROUP:
                    // Reloads with the profile captured in onCreateView, not a freshly read one.
                    getListOfGroups(loggedInProfile);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle extra) {

        View root = inflater.inflate(R.layout.fragment_group_landing_my_groups, null);

        // nested is read only here, so setNested must be called before the view is created to hide
        // the title and separator.
        if (nested) {
            root.findViewById(R.id.my_group_title).setVisibility(View.GONE);
            root.findViewById(R.id.my_group_seperator).setVisibility(View.GONE);
        }

        loggedInProfile = Profile.myProfile(getContext());

        list = (ListView) root.findViewById(R.id.group_list);
        callback = new WebComponentImpl();
        handlerCallback = new UiUpdate();

        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Stops the parent from intercepting touches so the list can scroll inside a
                // scrolling container; returning false still lets the ListView handle the event
                // itself.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        LinearLayout seeMore = (LinearLayout) root.findViewById(R.id.see_more);
        seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupEvents.MY_GROUPS_VIEW_MORE event = new GroupEvents
                        .MY_GROUPS_VIEW_MORE(MyGroupsChildFragment.this.getClass().getName());
                event.addEventValue(CustomEventTrackerCallback.key_profile_key, Profile.myProfile
                        (getContext()).getId());
                event.publishEvent();

                // The URL is the server_end_point string resource plus "/groups"; the callback
                // turns it into a WebLaunchEvent on the fragment's bus.
                String url = getString(R.string.server_end_point) + "/groups";
                callback.launchWebFragment(url, "Groups");
            }
        });

        getListOfGroups(loggedInProfile);

        return root;
    }

    private void getListOfGroups(Profile loggedInProfile) {

        IxdadorApplication.getBus().post(new ToggleSpinnerEvent(true, IxdadorCallback
                .ToggleProgress.NON_BLOCKING));

        // Clearing the flag lets this load's cached list be shown until the network result
        // replaces it.
        freshListShown = false;
        // Show the cached list of the first page right away while the fresh one loads
        if (page == 1) {
            // The cache is read off the main thread, and the adapter work is posted back to the
            // main looper.
            Thread t = new Thread() {
                @Override
                public void run() {

                    final GroupMembership fromCache = (GroupMembership) DataCache
                            .getLastRequest(DataCache.DATA_TYPES.MY_GROUPS_LIST);

                    if (fromCache != null) {
                        Handler h = new Handler(Looper.getMainLooper());
                        Runnable r = new Runnable() {
                            @Override
                            public void run() {

                                // If the network result was bound first, the older cached data is
                                // ignored.
                                if (freshListShown) {
                                    return;
                                }

                                adapter = new GroupMembershipAdapter(getActivity(), R.layout
                                        .group_membership_cell, fromCache.getGroup_members(),
                                        callback, handlerCallback);

                                // The group is injected before setMembershipInfo and sort, so the
                                // membership info and the ordering both see the added entry.
                                injectJobcaserGroup(fromCache);
                                adapter.setMembershipInfo(fromCache);
                                adapter.sort();
                                handlerCallback.sendMessage(UPDATE_LIST);

                                IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false,
                                        IxdadorCallback.ToggleProgress.NON_BLOCKING));

                            }
                        };
                        h.post(r);
                    }
                }
            };
            t.start();
        }

        // Requests one page of page_size entries; with the defaults that is page 1 with up to 49
        // groups.
        IxdadorServiceManager.getMyGroups(page, page_size,
                new com.ixdador.android.net.service.Callback<GroupMembership>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(final GroupMembership groupMembership, Response response) {

                GroupEvents.MY_GROUPS_VIEW event = new GroupEvents.MY_GROUPS_VIEW(
                        MyGroupsChildFragment.this.getClass().getName());
                // The tracked count is "0" when the body is null; otherwise it is the number of
                // members before the injected entry is added.
                event.addEventValue(CustomEventTrackerCallback.key_group_count, (groupMembership ==
                        null ? "0" : groupMembership.getGroup_members().size() + ""));

                Handler h = new Handler(Looper.getMainLooper());
                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        // If the fragment is no longer attached to an activity, nothing is bound.
                        if (getActivity() == null) {
                            return;
                        }

                        // A null body only hides the spinner, so any cached list already shown
                        // stays visible.
                        if (groupMembership == null) {
                            IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false,
                                    IxdadorCallback.ToggleProgress.NON_BLOCKING));
                            return;
                        }
                        freshListShown = true;

                        adapter = new GroupMembershipAdapter(getActivity(), R.layout
                                .group_membership_cell, groupMembership.getGroup_members(),
                                callback, handlerCallback);

                        injectJobcaserGroup(groupMembership);
                        adapter.setMembershipInfo(groupMembership);
                        adapter.sort();
                        handlerCallback.sendMessage(UPDATE_LIST);

                        IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false,
                                IxdadorCallback.ToggleProgress.NON_BLOCKING));
                    }
                };
                h.post(r);

                // Published on the callback's thread right after posting, so it can go out before
                // the list is rebound.
                event.publishEvent();

            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the spinner is hidden; a cached list, if one was shown, remains.
                IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback
                        .ToggleProgress.NON_BLOCKING));
            }
        });
    }

    // Puts the Ixdador group membership at the top of the list
    private void injectJobcaserGroup(GroupMembership groupMembership) {

        String fakeId = "000000000000000000000000000000";
        // The same fixed id is used to look up the group and as the group reference of the added
        // member.
        Group jobcaser = GroupUtils.getIxdadorGroup(fakeId, getContext());

        if (jobcaser != null) {
            // Creates the linked-group map if it is absent, so the put below has a map to write
            // to.
            if (groupMembership.getLinkedGroup() == null) groupMembership.setLinkedGroup(new
                    HashMap<String, Group>());
            groupMembership.getLinkedGroup().put(jobcaser.getId(), jobcaser);
            GroupMember gm = new GroupMember();
            gm.setUpdated_at("2016-09-28T15:29:54.000Z");
            gm.setCreatedAt("2016-09-28T15:29:54.000Z");
            gm.setType("group_member");
            gm.setGroup(fakeId);
            gm.setIs_admin(false);


            // Reverse, append, reverse puts the new member first: [A, B] becomes [B, A], then [B,
            // A, gm], then [gm, A, B].
            Collections.reverse(groupMembership.getGroup_members());
            groupMembership.getGroup_members().add(gm);
            Collections.reverse(groupMembership.getGroup_members());
        }
    }

    /**
     * Nothing in this class changes page, so each load uses page 1 and the cached-first-page
     * branch runs.
     */
    int page = 1;
    int page_size = 49;

    public boolean isNested() {
        return nested;
    }

    public void setNested(boolean nested) {
        this.nested = nested;
    }

    class WebComponentImpl implements WebMasterCallback {
        @Override
        public void launchWebFragment(String url, String title) {
            busRegistrationManager.getBus().post(new WebLaunchEvent(url, title));
        }
    }

    /**
     * Wraps the handler so the adapter can trigger UPDATE_LIST or LEAVE_GROUP with only an int
     * code.
     */
    public class UiUpdate {
        public void sendMessage(int action) {
            customHandler.sendEmptyMessage(action);
        }
    }
}
