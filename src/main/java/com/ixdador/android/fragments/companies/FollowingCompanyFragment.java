/*
 * Shows the companies the signed-in user follows, six per page, with a see-more row that loads the
 * next page and a per-row control to unfollow. onCreateView sets up the layout and requests a
 * page. requestNextPageOfCompanyFollowed uses Profile.myProfile or, when that is null, fetches the
 * profile first. loadListOfFollowedCompany then appends the page to the shared results and posts
 * to the handler, which rebuilds every row on FOLLOW_PANEL and hides see-more on
 * FOLLOW_PANEL_LAST. Paging state lives in fields that resetBase clears on create and on each
 * later view rebuild.
 */
package com.ixdador.android.fragments.companies;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.UiThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.generated.FollowedOrganization;
import com.ixdador.android.data.models.generated.FollowedOrganizationWrapper;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.ToggleSpinnerEvent;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.net.service.IxdadorCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FollowingCompanyFragment extends BaseFragment {
    View root;
    /**
     * Paging info from the latest response; null until the first success and after resetBase.
     */
    Meta companyFollowedMetaData;
    LinearLayout companyFollowedSeeMore;
    LinearLayout linearLayoutFollowedCompany;
    /**
     * Every company loaded so far across pages, in arrival order; the handler redraws from it, and
     * unfollowing removes from it.
     */
    protected List<FollowedOrganization> companyFollowedAdapterResults = null;
    int companyFollowedResultCountCap = 6;
    /**
     * One-based number of the next page to ask for, incremented as each request is sent: first 1,
     * then 2.
     */
    int companyFollowedNextPage = 1;
    int pageCount = 0;
    /**
     * False until the first view is built; later views see true and start over from page 1.
     */
    boolean initialSyncStatus = false;
    /**
     * Whether the loaded count is still short of the server's total; once false, later responses
     * are not appended and see-more is hidden.
     */
    boolean companyFollowedHasMorePages = true;
    Profile loggedInProfile;
    /**
     * Message codes: FOLLOW_PANEL redraws the rows, FOLLOW_PANEL_LAST hides see-more when no pages
     * remain.
     */
    public static final int FOLLOW_PANEL = 1;
    public static final int FOLLOW_PANEL_LAST = 3;

    public class Holder {
        ImageView company_image;
        TextView company_title;
        LinearLayout follow_layout;
        LinearLayout follow_layout_root;

    }
    Handler handler = new Handler() {
        @Override
        @UiThread
        public synchronized void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Messages can arrive after the fragment is detached; with no context there is nothing
            // to inflate with, so they are dropped.
            if (getContext() == null) {
                return;
            }
            final LayoutInflater infInner = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            switch (msg.what) {
                case FOLLOW_PANEL:
                    setCompanyFollowPanel(infInner);
                    break;
                case FOLLOW_PANEL_LAST:
                    if (!companyFollowedHasMorePages)
                        companyFollowedSeeMore.setVisibility(View.GONE);
                    break;

            }

        }

        @UiThread
        private void setCompanyFollowPanel(final LayoutInflater inflater) {
            // Rebuilds from scratch each time, so appended pages and removed rows both show
            // without tracking what changed.
            linearLayoutFollowedCompany.removeAllViews();
            for (int l = 0; l < companyFollowedAdapterResults.size(); l++) {
                FollowedOrganization companyWithCount = companyFollowedAdapterResults.get(l);
                View v = getCompanyView(inflater,companyWithCount);
                linearLayoutFollowedCompany.addView(v);
                // Separators go only between rows: three companies give row, separator, row,
                // separator, row.
                if (l + 1 < companyFollowedAdapterResults.size()) {
                    View seperator = inflater.inflate(R.layout.list_seperator, linearLayoutFollowedCompany, false);
                    linearLayoutFollowedCompany.addView(seperator);
                }
                // Meta is read only inside the loop, so a redraw with no results, as after a
                // failed first request with meta still null, never reads it.
                if (companyFollowedNextPage <= companyFollowedMetaData.getPages()) {
                    handler.sendEmptyMessage(FOLLOW_PANEL_LAST);
                }

            }
            // This only shows see-more; hiding it is left to FOLLOW_PANEL_LAST and to the see-more
            // click.
            if (companyFollowedHasMorePages) {
                companyFollowedSeeMore.setVisibility(View.VISIBLE);
            }
        }

        @UiThread
        private View getCompanyView(LayoutInflater inflater, final FollowedOrganization company) {
            View v = inflater.inflate(R.layout.list_item_follow_company, null, false);
            final  Holder viewHolder = new Holder();
            viewHolder.company_title = (TextView) v.findViewById(R.id.company_title);
            viewHolder.company_title.setSelected(true);
            viewHolder.company_image = (ImageView) v.findViewById(R.id.company_image);
            viewHolder.follow_layout = (LinearLayout) v.findViewById(R.id.follow_layout);
            viewHolder.follow_layout_root = (LinearLayout) v.findViewById(R.id.follow_company_layout);
            viewHolder.company_title.setText(company.getOrganizations().getName());
            Picasso.with(inflater.getContext()).load(company.getOrganizations().getLogoUrl()).placeholder(R.drawable.ic_no_company).into(viewHolder.company_image);
            viewHolder.follow_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is hidden at once, before the server answers, and leaves the loaded
                    // results, so a later redraw does not bring it back. The failure callback does
                    // nothing, so it stays hidden either way.
                    viewHolder.follow_layout_root.setVisibility(View.GONE);
                    companyFollowedAdapterResults.remove(company);
                    unFollowCompany(company);
                }
            });
            // An empty listener makes the row clickable, so a tap on it is handled here and does
            // nothing.
            viewHolder.follow_layout_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            v.setTag(company);
            return v;
        }
    };

    private void unFollowCompany(final FollowedOrganization company) {
        // Sends the company id with its location ids; success only logs, because the caller has
        // already updated the list.
        IxdadorServiceManager.unFollowLocationsOfCompany(company.getId(), company.getLocationIds(), new Callback<Object>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(Object o, Response response) {
                Log.d("Company Un followed", company.getOrganizations().getName());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private final BusRegistrationManager busRegistrationManager = new BusRegistrationManager(IxdadorApplication.getBus(), this);

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // Starts each fragment instance with empty results at page 1.
        resetBase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_company_following, null);
        linearLayoutFollowedCompany = (LinearLayout) root.findViewById(R.id.company_followed);
        companyFollowedSeeMore = (LinearLayout) root.findViewById(R.id.see_more);
        initializeCompanyFollowLayout(root);
        companyFollowedSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the last response showed no more pages, or a request failed, the button
                // hides itself instead of requesting.
                if (companyFollowedHasMorePages) {
                    requestNextPageOfCompanyFollowed();
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        });
        // The first view keeps the state from onCreate; any later view clears the results and
        // reloads from page 1, and since resetBase sets the flag false, the toggle below sets it
        // back to true.
        if (initialSyncStatus) {
            resetBase();
        }
        requestNextPageOfCompanyFollowed();
        initialSyncStatus = !initialSyncStatus;
        return root;
    }

    private void initializeCompanyFollowLayout(View root) {
        LinearLayout followPanel = (LinearLayout) root.findViewById(R.id.follow_company_minimum_size);
        // Drops the minimum height so the panel wraps its rows at full width.
        followPanel.setMinimumHeight(0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        followPanel.setLayoutParams(params);
    }

    private void resetBase() {
        // Clears in place when the list exists, so the handler, which reads this same field, never
        // sees null.
        if (companyFollowedAdapterResults == null) {
            companyFollowedAdapterResults = new ArrayList<>();
        } else {
            companyFollowedAdapterResults.clear();
        }
        companyFollowedNextPage = 1;
        pageCount = 0;
        initialSyncStatus = false;
        companyFollowedHasMorePages = true;
        companyFollowedMetaData = null;
    }

    private void requestNextPageOfCompanyFollowed() {
        // Turns on the non-blocking spinner; only a successful page response turns it off.
        IxdadorApplication.getBus().post(new ToggleSpinnerEvent(true, IxdadorCallback.ToggleProgress.NON_BLOCKING));
        loggedInProfile = Profile.myProfile(getContext());
        // Without a stored profile, it is fetched first and the page is loaded from that callback,
        // so the page number advances only if the fetch succeeds.
        if (loggedInProfile == null) {

            IxdadorServiceManager.getProfile(new IxdadorCallback<Profile.ApiWrapper>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onSuccess(Profile.ApiWrapper apiWrapper, Response response) {
                    loggedInProfile = apiWrapper.getProfiles();
                    loggedInProfile.updateDB(getContext(), true, false);
                    loadListOfFollowedCompany(loggedInProfile.getId(), companyFollowedNextPage++, companyFollowedResultCountCap);
                }

                @Override
                public void onFailure(RetrofitError retrofitError) {

                }

            });

        } else {
            loadListOfFollowedCompany(loggedInProfile.getId(), companyFollowedNextPage++, companyFollowedResultCountCap);
        }
    }

    private void loadListOfFollowedCompany(final String loggedInUserID, final int pageNumber, final int pageSize) {

        // Every page is asked for at the full size: the server places a page at (page - 1) * size,
        // so a smaller last page would start inside the entries already loaded.
        IxdadorServiceManager.getFollowedCompanyList(pageNumber, pageSize, new Callback<FollowedOrganizationWrapper>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(FollowedOrganizationWrapper followedOrganizationWrapper, Response response) {
                List<FollowedOrganization> companyFollowedList = followedOrganizationWrapper.getOrganizationList();
                companyFollowedMetaData = followedOrganizationWrapper.getMeta();
                if (companyFollowedHasMorePages) {
                    // A null or empty page adds nothing and leaves the flag as it is, but the list
                    // is still redrawn.
                    if (companyFollowedList != null && companyFollowedList.size() != 0) {
                        Log.i(getClass().toString(), companyFollowedMetaData.getPages() + ":total Pages");
                        Log.i(getClass().toString(), pageNumber + ":page number in this request");
                        companyFollowedAdapterResults.addAll(companyFollowedList);
                        // More pages remain until the loaded count equals the total: with a total
                        // of 14 and pages of 6, page 1 gives 6, page 2 gives 12, page 3 gives 14
                        // and the flag turns false.
                        companyFollowedHasMorePages = companyFollowedAdapterResults.size() != followedOrganizationWrapper.getMeta().getTotal();
                    }
                    handler.sendEmptyMessage(FOLLOW_PANEL);

                }
                if (!companyFollowedHasMorePages)
                    handler.sendEmptyMessage(FOLLOW_PANEL_LAST);
                IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, IxdadorCallback.ToggleProgress.NON_BLOCKING));
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure ends paging; the redraw keeps the rows already loaded, and a see-more
                // row still shown hides itself on the next tap.
                companyFollowedHasMorePages = false;
                handler.sendEmptyMessage(FOLLOW_PANEL);
            }
        });

    }

}
