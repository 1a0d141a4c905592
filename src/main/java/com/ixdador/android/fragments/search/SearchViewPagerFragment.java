package com.ixdador.android.fragments.search;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.adapters.SearchPagerAdapter;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.SearchEvents;
import com.ixdador.android.ui.FontChanger;

public class SearchViewPagerFragment extends Fragment
        implements
        ViewPager.OnPageChangeListener,
        SearchActivity.LaunchParameterizable {
    /**
     * Declaration order matches page order in the pager; getPosition maps each constant to its
     * page index.
     */
    public enum Tab {
        COMPANIES, JOBS, PEOPLE, CONVOS;

        public static Tab getDefault() {
            return COMPANIES;
        }

        public static int getPosition(Tab tab) {
            switch (tab) {
                case COMPANIES:
                    return 0;
                case JOBS:
                    return 1;
                case PEOPLE:
                    return 2;
                case CONVOS:
                    return 3;
            }

            // Reached only by a constant with no case above; a null tab throws
            // NullPointerException at the switch instead.
            return -1;
        }
    }

    private static final String KEY_LAUNCH_PARAMS = "_si_key_launch_params_";

    private SearchPagerAdapter searchPagerAdapter;
    private ViewPager viewPager;
    private LinearLayout tabLinearLayout;
    private PagerSlidingTabStrip tabPageIndicator;

    private SearchActivity.Parameters launchParameters;

    private Tab startTab;

    public SearchViewPagerFragment() {
    }

    public static SearchViewPagerFragment newInstance() {
        return new SearchViewPagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SearchActivity.Parameters savedLaunchParams = null;
        // re-acquire previously set params if possible
        if (savedInstanceState != null) {
            // The class loader is set so the Parcelable Parameters can be rebuilt from the bundle
            // when state is restored.
            savedInstanceState.setClassLoader(SearchActivity.Parameters.class.getClassLoader());
            savedLaunchParams = savedInstanceState.getParcelable(KEY_LAUNCH_PARAMS);
        }
        // On a fresh create nothing is restored, so startTab stays null until setLaunchParameters
        // runs; setStartTab then falls back to COMPANIES.
        if (savedLaunchParams != null)
            setLaunchParameters(savedLaunchParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the XML layout ready for use
        View v = inflater.inflate(R.layout.fragment_search_view_pager, container, false);

        //change typeface of fragment contents
        FontChanger.changeTypeface(getActivity(), v, "Roboto-Regular.ttf");

        //set up the ViewPager that handles switching of tabs
        viewPager = (ViewPager) v.findViewById(R.id.view_pager);

        //set up the element that displays the tabs over the Pager
        tabPageIndicator = (PagerSlidingTabStrip) v.findViewById(R.id.tab_page_indicator);

        //grab the parent element of the tab text elements so that we can access the children
        tabLinearLayout = (LinearLayout) tabPageIndicator.getChildAt(0);

        // The tab strip draws its own tab text, so it gets the same typeface separately; style 0
        // is Typeface.NORMAL.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
        tabPageIndicator.setTypeface(typeface, 0);

        //create the Adapter that handles all paging logic
        searchPagerAdapter = new SearchPagerAdapter(getChildFragmentManager(), getActivity());

        //register the Adapter to use with the ViewPager
        viewPager.setAdapter(searchPagerAdapter);

        //register the tab strip with the ViewPager to display the tabs
        tabPageIndicator.setViewPager(viewPager);

        //register the Fragment as a PageChangeListener
        tabPageIndicator.setOnPageChangeListener(this);

        //set tab text colors
        setTabTextColors();
        // Forced update: startTab may have been set in onCreate while viewPager was still null, so
        // the views never received it, and the unforced path would skip an unchanged tab.
        setStartTab(startTab, true);

        return v;
    }

    /**
     * Assumes the strip holds exactly four TextView children, one per Tab, in page order.
     */
    private void setTabTextColors() {
        //iterate through all children of the tab LinearLayout and set the text color of each TextView
        for (int i = 0; i < 4; i++) {
            TextView tabTextView = (TextView) tabLinearLayout.getChildAt(i);
            //apply a ColorStateList to the text so when selection changes text color also changes
            tabTextView.setTextColor(getResources().getColorStateList(R.color.tab_text_color_selector));
        }
    }

    //set a tab to be selected based on its position in the Pager (order on screen)
    private void setTabSelected(int selectedTabPosition) {
        //iterate through all children of the tab LinearLayout and select the one corresponding to the argument
        for (int i = 0; i < 4; i++) {
            TextView tabTextView = (TextView) tabLinearLayout.getChildAt(i);
            tabTextView.setSelected(i == selectedTabPosition);
        }
    }

    @Override
    public void setLaunchParameters(SearchActivity.Parameters launchParameters) {
        this.launchParameters = launchParameters;
        // A null start tab from the mode is allowed; setStartTab replaces it with the default.
        Tab newStartingTab = launchParameters.getMode().getTabbedModeStartTab();
        // Views are not forced here. Before onCreateView only startTab is stored, and onCreateView
        // applies it.
        setStartTab(newStartingTab, false);
    }

    /**
     * Views update only when the tab changes or alwaysUpdateViews is true, and only once viewPager
     * exists.
     */
    private void setStartTab(Tab tab, boolean alwaysUpdateViews) {
        if (tab == null)
            tab = Tab.getDefault();
        if (startTab != tab || alwaysUpdateViews) {
            startTab = tab;
            if (viewPager != null) {
                // The pager page and the selected tab text are set together so the highlight
                // matches the visible page.
                viewPager.setCurrentItem(Tab.getPosition(startTab));
                setTabSelected(Tab.getPosition(startTab));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setTabSelected(position);

        //track analytics
        String analSearchTag = null;
        CustomEventTrackerCallback evt = null;

        // Position indexes SearchPagerAdapter.Tab, not this class's Tab, so that enum's
        // declaration order must also match page order.
        SearchPagerAdapter.Tab tab = SearchPagerAdapter.Tab.values()[position];
        switch (tab) {
            case JOBS:
                analSearchTag = "show_jobs";
                evt = new SearchEvents.SEARCH_JOBS(getClass().getSimpleName());
                break;
            case PEOPLE:
                analSearchTag = "show_people";
                evt = new SearchEvents.SEARCH_PEOPLE(getClass().getSimpleName());
                break;
            case COMPANIES:
                analSearchTag = "show_company";
                evt = new SearchEvents.SEARCH_COMPANY(getClass().getSimpleName());
                break;
            case CONVOS:
                analSearchTag = "show_conversations";
                evt = new SearchEvents.SEARCH_CONVERSATION(getClass().getSimpleName());
                break;
        }

        // evt stays null only if no case matched, and then nothing is published.
        if (evt != null) {
            evt.addEventValue(CustomEventTrackerCallback.key_profile_key, Profile.myProfile(getActivity()).getId());
            //log everything to custom event tracker now
            evt.publishEvent();
        }
        if (!TextUtils.isEmpty(analSearchTag)) {
            Analytics.getInstance().logButtonPress(analSearchTag);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // launchParameters is null if never set; onCreate ignores a null restored value.
        outState.putParcelable(KEY_LAUNCH_PARAMS, launchParameters);
        super.onSaveInstanceState(outState);
    }
}
