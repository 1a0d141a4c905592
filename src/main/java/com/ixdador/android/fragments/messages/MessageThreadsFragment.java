/*
 * Shows the user's message threads as a paged list and lets row actions block the other party,
 * report a thread or delete it after a confirmation dialog. The list reloads from the first page
 * on resume, on swipe-to-refresh, and after a block or delete. Both refresh and the list's
 * next-page request run getThreads. Its request callback drops responses from an older
 * requestGeneration, stores the returned Meta, then appends rows to allMassages on the main
 * thread. allMassages, pagination, currentPage and requestGeneration are shared between the UI
 * thread and those callbacks. Row actions arrive as bus events: an action request stores the
 * thread id and opens a tagged dialog, and the confirmation's tag picks the action.
 */
package com.ixdador.android.fragments.messages;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.activities.ThreadActivity;
import com.ixdador.android.adapters.DefaultListViewManagerAdapter;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.callbacks.BlockUserCallback;
import com.ixdador.android.callbacks.ReportMessageCallback;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.Threads;
import com.ixdador.android.data.models.ThreadsAll;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.ContentActionRequestedEvent;
import com.ixdador.android.events.DialogConfirmedEvent;
import com.ixdador.android.events.MessageThreadCellClickedEvent;
import com.ixdador.android.eventtracking.MessageEvents;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.RefreshLoadingCallback;
import com.ixdador.android.fragments.dialogs.OkCancelSupportConfirmationFragment;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.views.PaginatedListView;
import com.ixdador.android.views.RightLeftSwipeableViewContainer;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessageThreadsFragment extends BaseFragment {
    /**
     * Dialog tags: each is passed to the confirmation dialog and comes back as
     * DialogConfirmedEvent.tag, which onConfirmation uses to choose block, report or delete.
     */
    private static final String DELETE_CONFIRM = "DeleteConfirm";
    private static final String REPORT_CONFIRM = "ReportConfirm";
    private static final String BLOCK_CONFIRM = "BlockConfirm";

    /**
     * Id of the thread whose action was last requested. It is set in messageThreadActionRequested
     * and read only when the matching confirmation arrives, so a later request overwrites it.
     */
    private String currentSelectedMessageThreadId;

    public static final int CONSOLIDATED_VIEW = 3;

    public static final String TAB_KEY = "TabKey";

    private PaginatedListView threadsListView;
    View emptyView;
    SwipeRefreshLayout swipeLayout;
    RefreshLoadingCallback callback;
    /**
     * Meta from the last accepted page. Null means no page has been accepted since the last
     * restart; the next success then clears the old rows, and getThreads asks for a first page.
     */
    private Meta pagination;
    private PaginatedListView.Paginated paginationListener;
    private View.OnClickListener clickTryAgainListener;

    /**
     * Backing list handed to the adapter in onCreate and again through setData. Each accepted page
     * is appended to it on the main thread, and it is cleared on a fresh load.
     */
    List<Threads> allMassages;
    /**
     * Last page number requested. It is 0 after a restart, raised before each request and lowered
     * again on a failed one, so the first request asks for page 1.
     */
    int currentPage = 0;

    private DefaultListViewManagerAdapter<Threads> adapter;

    /**
     * Number of threads requested for each page.
     */
    private int PAGING_LIMIT = 49;

    /**
     * Latest scroll state from the list. Profile loading only starts while this is idle.
     */
    private int listScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Incremented whenever the list restarts from the first page, so responses to earlier
     * requests can be recognised and dropped.
     */
    private volatile int requestGeneration = 0;

    /**
     * Builds the fragment with its TAB_KEY argument set to CONSOLIDATED_VIEW.
     */
    @SuppressWarnings("unused")
    public static MessageThreadsFragment newInstance() {
        MessageThreadsFragment fragment = new MessageThreadsFragment();
        Bundle args = new Bundle();
        args.putInt(TAB_KEY, CONSOLIDATED_VIEW);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentPage = 0;
        // The adapter is built over this same list instance, so later appends and clears to
        // allMassages are what the adapter shows.
        allMassages = new ArrayList<>();
        adapter = new DefaultListViewManagerAdapter<>(context, allMassages);

        currentSelectedMessageThreadId = "";

        // Analytics
        MessageEvents.MESSAGE_VIEW event = new MessageEvents.MESSAGE_VIEW(getClass().getSimpleName());
        // Registers a MESSAGE_VIEW analytics event, named by this class's simple name, as the
        // fragment-load event.
        setFragmentLoadEventCallback(event);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_message_threads,
                container, false);

        threadsListView = (PaginatedListView) rootView.findViewById(R.id.threads_list_view);
        threadsListView.setAnalyticsScrollLabel("Messages");

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Both listeners are created once per fragment instance and reused when the view is
        // rebuilt, so they keep referring to this fragment's state.
        if (paginationListener == null) {
            paginationListener = new PaginatedListView.Paginated() {
                @Override
                public void requestNextPage() {
                    loadNextPage();
                }
            };
        }

        threadsListView.setPaginatedListener(paginationListener);

        if (clickTryAgainListener == null) {
            clickTryAgainListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here this is the click listener itself, so the try-again row drops the same
                    // listener it was shown with. A null pagination means no page has been
                    // accepted yet, so old rows are cleared before retrying.
                    threadsListView.setShowTryAgain(false, this);
                    if (pagination == null) {
                        adapter.clearData();
                    }
                    loadNextPage();
                }
            };
        }

        Button findPerson = (Button)rootView.findViewById(R.id.find_person);
        findPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.Parameters.Builder builder = new SearchActivity.Parameters.Builder();
                builder.setMode(SearchActivity.Mode.PEOPLE_ONLY_MESSAGES);

                SearchActivity.launchSearchActivity(getActivity(), builder.parameters(), false, 0);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading indicator is driven through the activity only when it implements
        // RefreshLoadingCallback. Otherwise callback stays null and every later loading call is
        // skipped.
        callback = getActivity() instanceof RefreshLoadingCallback ? (RefreshLoadingCallback)getActivity() : null;
        if (callback != null) {
            callback.setShowLoading(true);
        }


        // Reapplies the listener and the current Meta so a rebuilt view keeps its paging state.
        // Before the first accepted page, pagination is still null.
        threadsListView.setPaginatedListener(paginationListener);
        threadsListView.setPaginationInfo(pagination);
        threadsListView.setOnItemClickListener(adapter);
        threadsListView.setAnalyticsScrollLabel("Messages");

        //start and stop loading when we scroll or fling
        threadsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listScrollState = scrollState;
                // Reaching idle starts profile loading, which onProfilesRequestedEvent holds back
                // while the list is scrolling or flinging.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //load on idle
                    ProfileLoaderManager.get(getActivity()).startLoading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
        });

        emptyView = view.findViewById(R.id.empty_view);
        threadsListView.setAdapter(adapter);
        FontChanger.changeTypeface(getContext(), view, "Roboto-Regular.ttf");

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts from page 1, which also marks any request still in flight as stale.
        refresh();
    }



    /**
     * Load the next page of results using the {@link #adapter}.
     */
    private void loadNextPage() {
        // The only step is getThreads; the page to fetch comes from currentPage and pagination.
        getThreads();
    }

    private void refresh() {
        // The generation is raised first, so a response to an earlier request that arrives later
        // is ignored. Nulling pagination makes the next accepted page replace the rows instead of
        // adding to them.
        requestGeneration++;
        currentPage = 0;
        pagination = null;
        loadNextPage();
    }

    private void blockUser(String messageThreadId) {
        // If the id is not in the loaded list, nothing is sent.
        Threads blockedThread = findMessageThreadFromId(messageThreadId);
        if (blockedThread != null) {
            String recipientId = blockedThread.getLast_message().getLinks().getRecipient_id();
            String senderId = blockedThread.getLast_message().getLinks().getSender_id();
            // Blocks whichever side of the last message is not the current user. For example, if
            // recipientId is this user's own id, the senderId is blocked instead.
            String blockedProfileId = !Profile.isMyProfileId(recipientId,
                    getActivity()) ? recipientId : senderId;
            IxdadorServiceManager.blockUser(blockedProfileId, new BlockUserCallback(getActivity(), new Callback<NetObject>() {
                @Override
                public void preExecute() {

                }

                @Override
                public void success(NetObject netObject, Response response) {
                    // A successful block is followed by a reload posted to the main looper. A
                    // failed one calls refresh directly from the callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    refresh();
                }
            }));
        }
    }

    private void reportMessage(String messageThreadId) {
        Threads reportedThread = findMessageThreadFromId(messageThreadId);
        if (reportedThread != null) {
            // The id argument only locates the loaded thread; the report itself uses the thread_id
            // link of that thread's last message. No reload follows a report.
            IxdadorServiceManager.reportMessage(reportedThread.getLast_message()
                            .getLinks()
                            .getThread_id(),
                    new ReportMessageCallback(getActivity())
            );
        }
    }

    private void deleteThread(String threadId) {
        Analytics.getInstance().logButtonPress("delete_message");
        IxdadorServiceManager.deleteMessageThread(threadId, new Callback<Object>() {
            @Override
            public void preExecute() {

            }
            @Override
            public void success(Object o, Response response) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        // Skips the reload if the fragment no longer has a context.
                        if(MessageThreadsFragment.this.context != null) {
                            currentPage = 0;
                            // A new adapter over the same allMassages list replaces the current
                            // one, then the paging state is reset just as refresh does and the
                            // first page is requested again.
                            adapter = new DefaultListViewManagerAdapter<>(
                                    MessageThreadsFragment.this.context, allMassages);
                            threadsListView.setAdapter(adapter);
                            threadsListView.invalidate();
                            currentSelectedMessageThreadId = "";
                            requestGeneration++;
                            pagination = null;
                            loadNextPage();
                        }
                    }
                });
            }
            @Override
            public void failure(RetrofitError error) {
                // A failed delete still reloads the list from page 1.
                refresh();
            }
        });
    }


    private Threads findMessageThreadFromId(String messageThreadId) {
        // Linear scan of the loaded threads. It returns the first thread with a matching id, or
        // null if none is loaded.
        for (Threads threads : allMassages) {
            if (threads.getId().equals(messageThreadId)) {
                return threads;
            }
        }

        return null;
    }

    @Subscribe
    public void messageThreadSelected(MessageThreadCellClickedEvent event) {
        // Opens the tapped thread by the id carried on the event.
        ThreadActivity.launch(getActivity(), event.getMessageThreadId());
    }

    @Subscribe
    public void onConfirmation(DialogConfirmedEvent event) {
        Analytics analytics = Analytics.getInstance();
        // The tag ties the confirmation back to the dialog opened in messageThreadActionRequested.
        // The constant is compared first, so a null tag fails every branch, and events with other
        // tags are ignored.
        if (BLOCK_CONFIRM.equals(event.tag)) {
            if (event.isPositive) {
                analytics.logButtonPress("confirm_block");
                blockUser(currentSelectedMessageThreadId);
            } else {
                analytics.logButtonPress("cancel_block");
            }
        } else if(REPORT_CONFIRM.equals(event.tag)) {
            if(event.isPositive) {
                analytics.logButtonPress("confirm_report");
                reportMessage(currentSelectedMessageThreadId);
            } else {
                analytics.logButtonPress("cancel_report");
            }
        } else if (DELETE_CONFIRM.equals(event.tag)) {
            if(event.isPositive) {
                analytics.logButtonPress("confirm_delete");
                deleteThread(currentSelectedMessageThreadId);
            } else {
                analytics.logButtonPress("cancel_delete");
            }
        }
    }

    @Subscribe
    public void messageThreadActionRequested(ContentActionRequestedEvent event) {
        // Stored before the dialog is shown, because the confirmation event carries only the tag
        // and the answer, not the thread id.
        currentSelectedMessageThreadId = event.getContentId();
        int titleId = 0;
        int contentId = 0;
        String dialogTag = null;
        switch (event.getAction()) {
            case BLOCK:
                Analytics.getInstance().logButtonPress("block_sender");
                titleId = R.string.confirm_block_title;
                contentId = R.string.confirm_block_content;
                dialogTag = BLOCK_CONFIRM;
                break;
            case REPORT:
                Analytics.getInstance().logButtonPress("report_message");
                titleId = R.string.confirm_report_title;
                contentId = R.string.confirm_report_content;
                dialogTag = REPORT_CONFIRM;
                break;
            case DELETE:
                Analytics.getInstance().logButtonPress("delete_message");
                titleId = R.string.confirm_delete_thread_title;
                contentId = R.string.confirm_delete_thread_content;
                dialogTag = DELETE_CONFIRM;
                break;
        }

        // An action outside these three cases leaves the ids at 0 and the tag null, so no dialog
        // opens.
        if (titleId > 0 && contentId > 0 && !TextUtils.isEmpty(dialogTag)) {
            OkCancelSupportConfirmationFragment.newInstance(0, getString(titleId), getString(contentId))
                    .show(getFragmentManager(), dialogTag);
        }
    }

    @Subscribe
    public void onSwipeOpenEvent(RightLeftSwipeableViewContainer.SwipeOpenEvent event) {
        // Only the rows currently attached to the list are visited. Every one is cast to
        // RightLeftSwipeableViewContainer.
        int childViewCount = threadsListView.getChildCount();
        for (int i = 0; i < childViewCount; i++) {
            View v = threadsListView.getChildAt(i);
            // Compared by identity, so only the row that sent the event stays open.
            if (v != event.getView()) {
                ((RightLeftSwipeableViewContainer) v).closeDrawer();
            }
        }
    }

    /**
     * Created along with the fragment and paired with the bus from getPlannedBus();
     * getBusRegistrationManager hands it out.
     */
    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(this.getPlannedBus(), this);

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Subscribe
    public void onProfilesRequestedEvent(ProfileLoaderManager.RequestedEvent event) {
        // While the list is moving, requested profiles wait until the scroll listener sees idle.
        if (listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            ProfileLoaderManager.get(getActivity()).startLoading();
        }
    }

    @Subscribe
    public void onProfilesLoadedEvent(ProfileLoaderManager.LoadedEvent event) {
        // Guards events that arrive before onCreate has built the adapter. Redrawing lets rows
        // show newly loaded profiles.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Synchronized so the page count and currentPage are read and changed as one step on this
     * fragment's monitor. The callbacks themselves run outside that lock.
     */
    public synchronized void getThreads() {
        updateRefreshLayout(true);
        int numberOfItems;
        // Worked example: with a total of 120 and 98 rows already loaded after two pages, 22
        // remain, so page 3 is requested.
        if (pagination != null) {
            // After the first page, only what remains is counted: when nothing remains, no
            // request is sent. Every page asks for PAGING_LIMIT items, since the server counts
            // pages in the page size asked for.
            numberOfItems = pagination.getTotal() - allMassages.size();
        } else {
            numberOfItems = PAGING_LIMIT;
        }
        // Pages are counted from 1. A failure undoes this increment, so a retry asks for the same
        // page.
        currentPage++;
        // Captured at request time and checked again in both callbacks.
        final int generation = requestGeneration;
        // When nothing remains, no request is made and neither callback runs. currentPage keeps
        // the increment above.
        if (numberOfItems > 0 && currentPage > 0) {
            IxdadorServiceManager.getThreads(
                    currentPage,
                    PAGING_LIMIT,
                    new Callback<ThreadsAll>() {
                        @Override
                        public void preExecute() {
                            // On a fresh load the adapter is told to clear its data as soon as the
                            // request begins. This step does not check the generation.
                            if (pagination == null) {
                                adapter.clearData();
                            }
                        }

                        @Override
                        public void success(final ThreadsAll threadsAll, Response response) {
                            // Logs the size of the received page, or 0 when the data list is null.
                            Log.d("message threads count", "" + (threadsAll.getData() != null ? threadsAll.getData().size() : 0));
                            if (generation != requestGeneration) {
                                return;
                            }
                            // A null pagination marks a fresh load, so the old rows are dropped
                            // (on the UI thread, below). This must be read before pagination is
                            // assigned, or the check would never be true.
                            final boolean freshLoad = pagination == null;

                            // Assigned on the callback's own thread. From here on, getThreads
                            // counts only the remaining items, and updateRefreshLayout compares
                            // against the number of pages.
                            pagination = threadsAll.getMeta();
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (freshLoad) {
                                        allMassages.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    // An empty or missing data list switches to the empty view,
                                    // whichever page was asked for.
                                    if (threadsAll.getData() != null && threadsAll.getData().size() > 0) {
                                        allMassages.addAll(threadsAll.getData());
                                        adapter.setData(allMassages);
                                        adapter.notifyDataSetChanged();
                                        showMessageFoundLayout();
                                        threadsListView.invalidate();
                                    } else {
                                        showNoMessageFoundLayout();
                                    }
                                }
                            });

                            // This posts to the same main looper after the runnable above, so it
                            // runs after the rows are appended. hasMoreItems is then computed from
                            // the new state.
                            updateRefreshLayout(false);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (generation != requestGeneration) {
                                return;
                            }
                            // Lowering the page number lets the try-again row or the next
                            // pagination request fetch the same page again.
                            currentPage--;
                            updateRefreshLayout(false);
                            // If no page was ever accepted, the empty view is shown. Otherwise the
                            // rows already loaded stay, and a try-again row is added.
                            if (pagination == null) {
                                showNoMessageFoundLayout();
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        threadsListView.setShowTryAgain(true, clickTryAgainListener);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Does not post to the main thread, because it is called only from inside the main-looper
     * runnable in getThreads.
     */
    private void showMessageFoundLayout() {
        emptyView.setVisibility(View.GONE);
        threadsListView.setVisibility(View.VISIBLE);
    }

    @UiThread
    private void showNoMessageFoundLayout() {
        // Posting lets the failure callback call this method directly from its own thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                emptyView.setVisibility(View.VISIBLE);
                threadsListView.setVisibility(View.GONE);
            }
        });
    }

    public void updateRefreshLayout(final boolean showProgress) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Evaluated when the runnable runs. For example, with pages 3, currentPage 2 gives
                // true and 3 gives false; a null pagination always gives true.
                threadsListView.setHasMoreItems(pagination == null || currentPage < pagination.getPages());
                // A finished request lets the list ask for its next page again.
                if (!showProgress) {
                    threadsListView.setPageLoading(false);
                }
                if (swipeLayout != null) {
                    // The swipe spinner is turned off on every call, even when showProgress is
                    // true. Ongoing progress is shown only through the activity callback.
                    swipeLayout.setRefreshing(false);
                }
                if (callback != null) {
                    callback.setShowLoading(showProgress);
                }

            }
        });
    }
}
