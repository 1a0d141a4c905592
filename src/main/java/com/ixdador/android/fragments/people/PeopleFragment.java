/*
 * Builds the People screen as a tab host with a Following tab and a Praise tab, each a child
 * fragment shown in people_fragment_container. The fragment's own argument bundle goes to both
 * tabs, and its PROFILE_KEY entry decides which tab opens first. Each tab switch logs a button
 * press under the tab's title and reports the People destination to the host activity. fixHeader
 * fills the toolbar title and profile image.
 */
package com.ixdador.android.fragments.people;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.eventtracking.PeopleEvents;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.FragmentHeader;
import com.ixdador.android.fragments.NavDrawerFragment;
import com.ixdador.android.fragments.praiseandreview.praise.PraiseLandingChildFragment;
import com.ixdador.android.ui.HeaderLoader;
import com.ixdador.android.utils.TabUtils;

public class PeopleFragment extends BaseFragment implements FragmentHeader {

    public static final String PROFILE_KEY = "profile_key";

    FragmentTabHost mTabHost;
    private final BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    /**
     * Attaches an empty argument Bundle so onCreateView can write tab options into getArguments()
     * without a null check.
     */
    public static PeopleFragment newInstance() {
        PeopleFragment fragment = new PeopleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers the event reported when this landing screen loads, tagged with the concrete
        // class name.
        setFragmentLoadEventCallback(new PeopleEvents.PEOPLE_LANDING_VIEW(this.getClass().getSimpleName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_people, container, false);
        Bundle followingFragmentBundle = getArguments();

        // The arguments bundle is changed in place, and the same object goes to both tabs, so the
        // praise tab also receives these following-view keys and any PROFILE_KEY the caller set.
        followingFragmentBundle.putInt(FollowingPeopleChildFragment.VIEW_MODE_KEY, 1);
        followingFragmentBundle.putBoolean(FollowingPeopleChildFragment.VIEW_SUGGESTED_PEOPLE_KEY, true);

        mTabHost = new FragmentTabHost(getActivity());
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.people_fragment_container);

        // Each tab's tag and indicator are its localized title, and the change listener below
        // identifies tabs by comparing against that same title.
        mTabHost.addTab(mTabHost.newTabSpec(Tabs.FOLLOWING.getTabTitle(getContext())).setIndicator(Tabs.FOLLOWING
                .getTabTitle(getContext())), FollowingPeopleChildFragment.class, followingFragmentBundle);

        mTabHost.addTab(mTabHost.newTabSpec(Tabs.PRAISES.getTabTitle(getContext())).setIndicator(Tabs.PRAISES
                .getTabTitle(getContext()), null), PraiseLandingChildFragment.class,followingFragmentBundle);

        Profile praiseFlowProfile = (Profile) followingFragmentBundle.getSerializable(PROFILE_KEY);

        // setCurrentTab takes an index, so using ordinal() relies on the tabs being added in the
        // same order as the Tabs constants are declared.
        if (praiseFlowProfile == null) {
            //normal people page flow, just show the following tab
            mTabHost.setCurrentTab(Tabs.FOLLOWING.ordinal());
        } else {
            //praise flow, show praise tab
            mTabHost.setCurrentTab(Tabs.PRAISES.ordinal());
        }

        // The listener is attached only after the initial setCurrentTab, so opening on either tab
        // logs no button press.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

                // The destination is PEOPLE for both tabs. The cast of getActivity() below
                // requires the host activity to implement NavDrawerFragment.NavigationListener, or
                // the first tab change throws ClassCastException.
                final NavDrawerFragment.Destination destination = NavDrawerFragment.Destination.PEOPLE;

                if (Tabs.FOLLOWING.getTabTitle(getContext()).equals(tabId)) {
                    Analytics.getInstance().logButtonPress(Tabs.FOLLOWING.getTabTitle(getContext()));
                } else if (Tabs.PRAISES.getTabTitle(getContext()).equals(tabId)) {
                    Analytics.getInstance().logButtonPress(Tabs.PRAISES.getTabTitle(getContext()));
                }

                    ((NavDrawerFragment.NavigationListener) getActivity()).setCurrentAppLocation(destination);

            }
        });

        // Styles the tab indicators before the host is added into people_tab_container of the
        // inflated layout.
        TabUtils.formatTabs(context, mTabHost.getTabWidget());
        FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.people_tab_container);

        frameLayout.addView(mTabHost);

        return v;
    }

    /**
     * Declaration order doubles as the tab index used by setCurrentTab.
     */
    enum Tabs {
        FOLLOWING(R.string.people_tab_following),
        PRAISES(R.string.people_tab_praise);

        public Integer titleId;

        Tabs(Integer titleId) {
            this.titleId = titleId;
        }

        String getTabTitle(Context context) {
            return context.getString(titleId);
        }
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public void fixHeader(View view) {
        HeaderLoader.addTitle(getContext(), view.findViewById(R.id.toolbar), getString(R.string.people));
        HeaderLoader.fillProfileImage(getContext(), view.findViewById(R.id.toolbar), true, HeaderLoader.SEARCH_MODE.PEOPLE);
    }
}
