/*
 * Backs a four-tab search pager for companies, jobs, people and conversations. getItem maps a
 * position to the Tab enum by ordinal and creates that tab's fragment lazily. It keeps the
 * fragment in a field, so later calls for the same position return the same instance. getPageTitle
 * reads each tab's title from string resources in the same 0 to 3 order, so the Tab order,
 * NUM_TABS and the title cases must change together.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.fragments.search.SearchBaseFragment;
import com.ixdador.android.fragments.search.SearchCompaniesFragment;
import com.ixdador.android.fragments.search.SearchConversationsFragment;
import com.ixdador.android.fragments.search.SearchJobsFragment;
import com.ixdador.android.fragments.search.SearchPeopleFragment;

/**
 * This is the pager adapter for the search tabs
 */
public class SearchPagerAdapter extends FragmentPagerAdapter
{

    /**
     * Must equal the number of Tab constants; a larger value makes getItem index past
     * Tab.values().
     */
    public static final int NUM_TABS = 4;

    public static enum Tab {
        COMPANIES,
        JOBS,
        PEOPLE,
        CONVOS,
    }

    private Context context;

    SearchCompaniesFragment searchCompaniesFragment;
    SearchJobsFragment searchJobsFragment;
    SearchPeopleFragment searchPeopleFragment;
    SearchConversationsFragment searchConversationsFragment;

	/**
	 * The context is kept only to resolve the tab title strings.
	 */
	public SearchPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
        this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
        // Position 2, for example, gives Tab.PEOPLE; a position outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        Tab tab = Tab.values()[position];
        SearchBaseFragment fragment = null;
        switch (tab) {
            case COMPANIES:
                // Cached in the field, so FragmentPagerAdapter gets the same fragment object if it
                // asks for this page again.
                if (searchCompaniesFragment == null) {
                    searchCompaniesFragment = SearchCompaniesFragment.newInstance();
                }
                fragment = searchCompaniesFragment;
                break;
            case JOBS:
                if (searchJobsFragment == null) {
                    searchJobsFragment = SearchJobsFragment.newInstance();
                }
                fragment = searchJobsFragment;
                break;
            case PEOPLE:
                if (searchPeopleFragment == null) {
                    searchPeopleFragment = SearchPeopleFragment.newInstance();
                }
                fragment = searchPeopleFragment;
                break;
            case CONVOS:
                if (searchConversationsFragment == null) {
                    searchConversationsFragment = SearchConversationsFragment.newInstance();
                }
                fragment = searchConversationsFragment;
                break;
        }
        return fragment;
	}

	@Override
	public int getCount() {
		return NUM_TABS;
	}

	@Override
	public CharSequence getPageTitle(int position) {
        // Stays null for positions outside 0 to 3, so those pages get a null title.
        String languificiation = null;
		switch (position) {
		case 0:
			languificiation = context.getString(R.string.title_activity_search_tab_companies);
			break;
		case 1:
            languificiation = context.getString(R.string.title_activity_search_tab_jobs);
			break;
		case 2:
            languificiation = context.getString(R.string.title_activity_search_tab_people);
            break;
		case 3:
            languificiation = context.getString(R.string.title_activity_search_tab_conversations);
            break;
		default:
			break;
		}
		return languificiation;
	}

}
