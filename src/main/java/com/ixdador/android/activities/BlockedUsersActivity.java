/*
 * Displays the current user's blocked profiles in a paginated list and lets them unblock each one.
 * onCreate sets up the toolbar and an adapter over the shared blockedUsers list, then requests
 * page 1. Each page response fills avatar URLs from the linked entries, advances pageToLoad and
 * hands the page to the list view, which calls requestNextPage for more. Unblock clicks arrive as
 * bus events, received only between onStart and onStop; each request carries its row, and on
 * success that row is found and removed. Both request callbacks show the toolbar spinner during
 * the call.
 */
package com.ixdador.android.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.adapters.PaginatedAdapter;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.BlockedUser;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.UnblockClickEvent;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.UIUtils;
import com.ixdador.android.views.PaginatedListView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows list of blocked profiles for the current user
 */
public class BlockedUsersActivity extends BaseActivity implements IxdadorToolbarHost, PaginatedListView.Paginated {

    Toolbar toolbar;
    PaginatedListView blockedListView;
    /**
     * Backing list shared with the adapter, so removing an entry here and then notifying the
     * adapter updates the screen.
     */
    List<BlockedUser> blockedUsers;
    PaginatedAdapter<BlockedUser> adapter;
    TextView blockedEmptyView;
    /**
     * One-based number of the next page to request, advanced only after a successful load.
     */
    int pageToLoad;
    /**
     * Set by UnblockUserCallback.success just before onUnblockUser reads it.
     */
    int unblockPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_users);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // set the toolbar title
        getTitleView().setText(getString(R.string.blocked_users));

        ImageView profileAvatar = (ImageView) toolbar.findViewById(R.id.profile_image);

        Picasso.with(this).load(Profile.myProfile(getApplicationContext()).getAvatarUrl())
                .placeholder(R.drawable.ic_no_photo)
                .error(R.drawable.ic_no_photo)
                .transform(new UIUtils.CircleTransform())
                .into(profileAvatar);

        // add the back button to the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The navigation icon comes from enabling home-as-up above, so this tint has to follow
        // those calls.
        toolbar.getNavigationIcon().setColorFilter(ContextCompat.getColor(getBaseContext(), R.color.gray_5), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        pageToLoad = 1;
        unblockPosition = 0;

        // initialize list of blocked people (watch for pagination)
        blockedListView = (PaginatedListView)findViewById(R.id.blocked_users_list_view);
        blockedEmptyView = (TextView)findViewById(R.id.blocked_users_empty);
        // The list view shows blockedEmptyView whenever the adapter has no rows.
        blockedListView.setEmptyView(blockedEmptyView);

        blockedUsers = new ArrayList<>();
        adapter = new PaginatedAdapter<>(this, blockedUsers);
        blockedListView.setAdapter(adapter);
        blockedListView.setPaginatedListener(this);
        // Keeps the empty text blank during the first load so the no-blocked-users message does
        // not show before any data arrives.
        showEmptyView(false);




        FontChanger.changeTypeface(this, blockedEmptyView, "Roboto-Regular.ttf");

        getBlockedUsers();


    }
    /**
     * Gets a list of previously blocked users
     * from the server
     */
    private void getBlockedUsers() {
        IxdadorServiceManager.getBlockedUsers(
                pageToLoad,
                new BlockedUsersCallback(this));
    }


    /**
     * Sets or clears the text of the empty list view
     *
     * @param show is {@code true} if the empty text should be shown
     */
    private void showEmptyView(boolean show) {
        blockedEmptyView.setText(show ? getString(R.string.no_blocked_users) : "");
    }


    /**
     * Received the list of currently blocked users
     * from the server
     *
     * @param blockedUserList
     */
    private void onGetBlockedUsers(final BlockedUser.BlockedUserList blockedUserList) {
        // Each blocked entry scans the linked entries for a matching profile id and copies that
        // avatar URL; entries with no match keep their current avatar.
        for(BlockedUser blocked : blockedUserList.getData()) {
            // find the linked user for the blocked user
            for(BlockedUser.Linked linked : blockedUserList.getLinked()) {
                if (blocked.getLinks().getProfileId().equals(linked.getId())) {
                    blocked.setAvatarUrl(linked.getAvatarUrl());
                    break;
                }
            }
        }
        // Incremented before the UI post so the check below compares the next page to the total.
        // With 3 pages in the meta, loading page 3 makes this 4, and since 4 <= 3 is false the
        // list stops asking for more.
        ++pageToLoad;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes whether further pages remain, together with the newly received rows.
                blockedListView.onFinishLoading((pageToLoad <= blockedUserList.getMeta().getPages()), blockedUserList.getData());
                // Sets the text after every load, but it only appears while the list is empty.
                showEmptyView(true);
            }
        });
    }

    private void onUnblockUser() {
        // Removes the index saved for the answered unblock request from the list handed to the adapter.
        // The adapter is then told to redraw on the UI thread.
        blockedUsers.remove(unblockPosition);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }


    @Subscribe
    public void unblockClick(UnblockClickEvent event) {
        // The clicked row is held by its request. The removal on success looks up where that row
        // is when the response arrives.
        UnblockUserCallback callback = new UnblockUserCallback(this);
        // Stores the row object rather than its index, because positions can shift if another
        // unblock finishes first.
        callback.blockedUser = blockedUsers.get(event.getPosition());
        IxdadorServiceManager.unblockUser(event.getProfileId(), callback);
    }

    public void requestNextPage() {
        getBlockedUsers();
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public TextView getTitleView() {
        return (TextView)toolbar.findViewById(R.id.toolbar_title);
    }

    @Override
    public Button getMenuNavigationItem() {
        return (Button)toolbar.findViewById(R.id.menu_navigation_item);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // The screen name must match the one passed to stopTrackingScreen in onStop.
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Blocked Users");
        ProgressDialogManager.onStart(this, toolbar);

        // Registering here and unregistering in onStop means unblock clicks are handled only while
        // the activity is started.
        IxdadorApplication.getBus().register(this);
    }

    @Override
    protected void onStop() {
        IxdadorApplication.getBus().unregister(this);

        ProgressDialogManager.onStop(this);
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Blocked Users");
        super.onStop();
    }

    /**
     * Manage the visibility status of the progress bar embedded in the toolbar
     * @param show
     */
    private void progressSpinStatus(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            @UiThread
            public void run() {

                // INVISIBLE rather than GONE keeps the spinner's space in the toolbar layout.
                toolbar.findViewById(android.R.id.progress).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }


    private class BlockedUsersCallback implements Callback<BlockedUser.BlockedUserList> {

        /**
         * success checks this for null and skips the list update when it has been cleared.
         */
        WeakReference<BlockedUsersActivity> activityRef;

        public BlockedUsersCallback(BlockedUsersActivity activity) {
            this.activityRef =  new WeakReference<BlockedUsersActivity>(activity);
        }

        @Override
        public void preExecute() {
            progressSpinStatus(true);
        }

        @Override
        public void success(BlockedUser.BlockedUserList blockedUserList, Response response) {

            BlockedUsersActivity activity = activityRef.get();
            if(activity != null) {
                activity.onGetBlockedUsers(blockedUserList);
            }
            // The spinner is hidden whether or not the activity was still available.
            progressSpinStatus(false);
        }

        @Override
        public void failure(RetrofitError error) {
            // pageToLoad is not advanced here, so a later request asks for the same page again.
            progressSpinStatus(false);
        }
    }

    private class UnblockUserCallback implements  Callback<NetObject> {

        WeakReference<BlockedUsersActivity> activityRef;
        /**
         * Set by unblockClick before the request is sent.
         */
        BlockedUser blockedUser;

        public UnblockUserCallback(BlockedUsersActivity activity) {
            this.activityRef =  new WeakReference<BlockedUsersActivity>(activity);
        }

        @Override
        public void preExecute() {
            progressSpinStatus(true);
        }

        @Override
        public void success(NetObject netObject, Response response) {
            BlockedUsersActivity activity = activityRef.get();
            if(activity != null) {
                // indexOf gives -1 when the row is no longer in the list, for example after a
                // reload replaced it; the check below then skips removal.
                activity.unblockPosition = activity.blockedUsers.indexOf(blockedUser);
                if (activity.unblockPosition >= 0) {
                    activity.onUnblockUser();
                }
            }
            progressSpinStatus(false);
        }

        @Override
        public void failure(RetrofitError error) {
            progressSpinStatus(false);
        }
    }
}
