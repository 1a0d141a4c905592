/*
 * Shows company locations in two tabs, one per BrowseLocationsSorting value, and routes incoming
 * links to a review or a company profile. onCreate reads the starting sorting from the arguments
 * and builds a FragmentTabHost whose tabs hold child fragments. onCreateView then places that host
 * into the layout, and onDestroyView detaches it, so the same host outlives each view. Tab
 * switches are logged as button presses, and screen time is tracked between onStart and onStop
 * under the name Companies.
 */
package com.ixdador.android.fragments.companies;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.LocationProfileActivity;
import com.ixdador.android.activities.ReviewDetailActivity;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.data.utils.uri.IxdadorUri;
import com.ixdador.android.data.utils.uri.UriPathData;
import com.ixdador.android.data.utils.uri.UriPathDataIdentifiable;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.FragmentHeader;
import com.ixdador.android.net.utils.StringUtils;
import com.ixdador.android.ui.HeaderLoader;
import com.ixdador.android.utils.TabUtils;

public class BrowseLocationsFragment extends BaseFragment implements FragmentHeader{

    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(this.getPlannedBus(), this);

    /**
     * Built once per fragment instance in onCreate, not once per view, so each new view re-adds
     * this same host to tabsContainer.
     */
    private FragmentTabHost tabHost;
    private ViewGroup tabsContainer;

    /**
     * Sorting whose tab is selected first; NEARBY unless the arguments name another.
     */
    private BrowseLocationsSorting browseLocationsSorting = BrowseLocationsSorting.getDefaultMode();


    public static BrowseLocationsFragment newInstance(BrowseLocationsSorting sorting) {
        BrowseLocationsFragment frag = new BrowseLocationsFragment();
        Bundle args = new Bundle();
        // Stored by ordinal, which onCreate maps back through values(), so reordering the enum
        // constants changes which tab a saved bundle opens.
        args.putInt("LOADMODEKEY", sorting.ordinal());

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void processUri(IxdadorUri dataUri) {
        // Consumed before any check, so a link is acted on at most once, and a link that matches
        // nothing is still marked consumed.
        if (!dataUri.hasBeenConsumed()) {
            dataUri.consume();
            if (dataUri.getActionComponents().size() >= 1) {
                // Only the first action component counts, and only if it carries an identifier: a
                // path matching review opens that review, one matching company opens the company
                // profile, and anything else does nothing.
                UriPathData firstComponent = dataUri.getActionComponents().get(0);
                if (firstComponent instanceof UriPathDataIdentifiable) {
                    String identifier = ((UriPathDataIdentifiable)firstComponent).getFirstIdentifier();
                    if (StringUtils.matchesEnglishSingularNoun(firstComponent.getCleanLowercasePath(), "review")) {
                        showReview(identifier);
                    } else if (StringUtils.matchesEnglishSingularNoun(firstComponent.getCleanLowercasePath(), "company")) {
                        showLocation(identifier);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args != null) {
            // A bundle without the key gives 0, which is NEARBY, the first constant.
            browseLocationsSorting = BrowseLocationsSorting.values()[args.getInt("LOADMODEKEY")];
        }

        setHasOptionsMenu(true);


        initTabs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_browse_locations, container, false);
        tabsContainer = (ViewGroup)root.findViewById(R.id.tab_container);

        // tabHost must have no parent here, which holds only because onDestroyView empties the old
        // container.
        tabsContainer.addView(tabHost);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Companies");

    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Companies");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches tabHost from the dying layout; without this the next onCreateView would add a
        // view that still has a parent, which Android rejects with an exception.
        tabsContainer.removeAllViews();
    }

    private void initTabs() {
        tabHost = new FragmentTabHost(context);
        // Tab contents are child fragments placed in the tab_fragment_container view.
        tabHost.setup(context, getChildFragmentManager(), R.id.tab_fragment_container);

        // Tabs are added in values() order and each value adds exactly one, so tab index equals
        // ordinal, which setCurrentTab relies on; a value falling to the default branch would
        // shift every later index.
        for(BrowseLocationsSorting tab : BrowseLocationsSorting.values()) {
            addTab(tab);
        }

        tabHost.setCurrentTab(browseLocationsSorting.ordinal());

        // Attached after the initial setCurrentTab, so opening on a tab is not logged; only later
        // switches are, matched by the tab tag taken from getId.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if(s.equals(BrowseLocationsSorting.REVIEW.getId())){
                    //show reviewed tab analytics
                    Analytics.getInstance().logButtonPress("show_reviewed");
                }else if(s.equals(BrowseLocationsSorting.NEARBY.getId())){
                    //show nearby tab analytics
                    Analytics.getInstance().logButtonPress("show_nearby");
                }

            }
        });

        TabUtils.formatTabs(context, tabHost.getTabWidget());
    }

    private void addTab(BrowseLocationsSorting tab) {
        switch (tab) {
            case REVIEW:
                addTab(tab,
                        ReviewSortedLocationsFragment.class);
                break;
            case NEARBY:
                addTab(tab,
                        NearByCompanyListFragment.class);
                break;
            default:
                break;
        }
    }

    private void addTab(BrowseLocationsSorting tab,
                        Class<?> klass) {
        // Every tab's fragment gets the same SCROLL_KEY argument, Companies.
        Bundle args = new Bundle();
        args.putString("SCROLL_KEY", "Companies");

        // The tab tag is the sorting's id, which the change listener compares against; the label
        // comes from its title resource.
        tabHost.addTab(
                tabHost.newTabSpec(tab.getId()).setIndicator(
                        getResources().getString(tab.getTitleResId())), klass,
                args);
    }

    private void showLocation(String identifier) {
        // Opens the company profile loaded by the given id, starting on its reviews tab.
        LocationProfileActivity.launchLocationProfile(getActivity(),
                new LocationProfileFragment.Parameters.Builder()
                        .setLoadMode(LocationProfileFragment.LoadMode.FROM_ID)
                        .setLoadData(identifier)
                        .setOpenToTab(LocationProfileFragment.LocationProfileTab.REVIEWS)
                        .parameters()
                );
    }

    private void showReview(String identifier) {
        ReviewDetailActivity.launchReviewDetail(getActivity(), IxdadorUri.class, identifier);
    }

    private void launchSearch() {
        SearchActivity.Parameters p = new SearchActivity.Parameters.Builder().
                setMode(SearchActivity.Mode.TABBED_COMPANY).parameters();

        SearchActivity.launchSearchActivity(getActivity(), p);
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }


    @Override
    public void fixHeader(View root) {
        // Fills the toolbar inside root with the company title and a profile image in company
        // search mode.
        HeaderLoader.addTitle(getContext(), root.findViewById(R.id.toolbar), getString(R.string.toolbar_title_company));
        HeaderLoader.fillProfileImage(getContext(), root.findViewById(R.id.toolbar), false, HeaderLoader.SEARCH_MODE.COMPANY);

    }

}
