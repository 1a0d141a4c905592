/*
 * Shows a paginated, pull-to-refresh list of conversations, fetching each page through the support
 * LoaderManager with the page number as the loader id, and showing a cached first page while the
 * network page arrives. The field pageToLoad is the shared cursor: loadPage, the cache thread and
 * onLoadFinished all read it, and only onLoadFinished advances it, and only when the delivering
 * loader's id matches it. Bus events keep rows current: upvote and profile events redraw, posted
 * comments are added to their conversation, and a picked photo is decoded, stored and attached to
 * the conversation flagged for it. A pause for photo selection makes the next onResume skip its
 * reload.
 */
package com.ixdador.android.fragments.conversations;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.ConversationActivity;
import com.ixdador.android.adapters.ConversationListAdapter;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.UpvotesManager;
import com.ixdador.android.data.models.collections.ConversationList;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.events.CommentPhotoSelected;
import com.ixdador.android.events.CommentPostedEvent;
import com.ixdador.android.events.ConversationCellClickedEvent;
import com.ixdador.android.events.FragmentPausedEvent;
import com.ixdador.android.eventtracking.ConversationEvents;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.ContentModifiedListener;
import com.ixdador.android.loaders.ConversationListLoader;
import com.ixdador.android.logging.Log;
import com.ixdador.android.sharedpref.DataCache;
import com.ixdador.android.utils.StorageUtils;
import com.ixdador.android.views.PaginatedListView;
import com.squareup.otto.Subscribe;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ConversationsListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ConversationList>, ContentModifiedListener, PaginatedListView.Paginated {
    public static final String SCROLL_ANALYTICS_LABEL_KEY = "SCROLL_KEY";

    private PaginatedListView conversationsListView;
    private ConversationListAdapter adapter;
    private int pageToLoad;
    /**
     * Last state reported by the scroll listener; 0 is SCROLL_STATE_IDLE, so profile loading may
     * start before the user has scrolled at all.
     */
    private int listScrollState = 0;
    /**
     * Set by contentModified while the fragment is not resumed, and consumed by the next onResume.
     */
    private boolean reload;
    private List<Conversation> conversationList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String scrollAnalyticsLabel;
    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);
    /**
     * Set by FragmentPausedEvent; cleared by onResume, a swipe refresh and a photo result, so it
     * suppresses at most one reload.
     */
    private boolean pausedForPhotoSelection = false;

    /**
     * The label travels in the arguments so onCreate can read it back after the fragment is
     * recreated.
     */
    public static ConversationsListFragment newInstance(String scrollAnalyticsLabel) {
        ConversationsListFragment fragment = new ConversationsListFragment();

        Bundle args = new Bundle();
        args.putString(SCROLL_ANALYTICS_LABEL_KEY, scrollAnalyticsLabel);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageToLoad = 1;
        conversationList = new ArrayList<Conversation>();
        // The adapter is built here rather than in onCreateView, so it and its rows outlive a
        // recreated view.
        adapter = new ConversationListAdapter(context, conversationList);

        if (getArguments() != null) {
            scrollAnalyticsLabel = getArguments().getString(SCROLL_ANALYTICS_LABEL_KEY);
        }

        // The page number recorded here is always 1, since pageToLoad was just reset.
        ConversationEvents.VIEW ev = new ConversationEvents.VIEW(getClass().getSimpleName());
        ev.addEventValue(CustomEventTrackerCallback.key_page_number, ""+pageToLoad);
        setFragmentLoadEventCallback(ev);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_conversations_list, container, false);

        conversationsListView = (PaginatedListView) rootView.findViewById(R.id.conversations_list);
        conversationsListView.setAdapter(adapter);
        conversationsListView.setOnItemClickListener(adapter);
        conversationsListView.setPaginatedListener(this);
        // Profile loading starts only when scrolling stops; onProfilesRequestedEvent defers to
        // this while the list is moving.
        conversationsListView.setOnScrollListener(new AnalyticsObserver.OnScrollListener(scrollAnalyticsLabel) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listScrollState = scrollState;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ProfileLoaderManager.get(getActivity()).startLoading();
                }
            }

            @Override
            public void scroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // do nothing
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_conversation);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual refresh clears the photo flag so that a later resume is not skipped.
                pausedForPhotoSelection = false;
                reloadFromBeginning();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unless returning from photo selection, a resume either reloads everything (content
        // changed while away) or re-requests the next unloaded page; the flag is reset afterwards
        // either way.
        if (!pausedForPhotoSelection) {
            if (reload) {
                reload = false;
                reloadFromBeginning();
            } else {
                loadPage(pageToLoad);
            }
        }
        pausedForPhotoSelection = false;
    }

    @Subscribe
    public void onConversationCellClickedEvent(ConversationCellClickedEvent event) {
        ConversationActivity.launch(getParentFragment(), event.getConversation());
    }

    @Override
    public void contentModified() {
        if (isResumed()) {
            reloadFromBeginning();
        } else {
            reload = true;
        }
    }

    private void loadPage(int page) {
        // initLoader reuses an existing loader with the same id and redelivers its old result, so
        // an existing one is destroyed first to force a fresh fetch of that page.
        Loader<ConversationList> currentLoader = getLoaderManager().getLoader(page);
        if (currentLoader != null) {
            getLoaderManager().destroyLoader(page);
        }
        // Only has an effect when the page is 1; later pages never come from the cache.
        loadFromCache();
        getLoaderManager().initLoader(page, null, this);
    }

    private void reloadFromBeginning() {
        pageToLoad = 1;
        // Emptying the list and notifying first makes the view go blank at once instead of showing
        // stale rows until page 1 arrives.
        conversationList.clear();
        adapter.notifyDataSetChanged();
        loadPage(pageToLoad);
    }

    private void loadFromCache() {
        if (pageToLoad == 1) {
            // The cache is read on a background thread and its result handed to the main thread
            // through a Handler, since the adapter may only be touched there.
            new Thread() {
                @Override
                public void run() {
                    // check the cache for a first page
                    ConversationList cachedConvoList = (ConversationList) DataCache.getLastRequest(DataCache.DATA_TYPES.CONVERSATION_LIST);
                    if (cachedConvoList != null) {
                        // The field now refers to the cached conversations, which
                        // getSelectedPhotoURI later searches for the row flagged for a photo.
                        conversationList = cachedConvoList.getConversations();

                        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A first network page that has already arrived is not joined by the cached one.
                                if (pageToLoad != 1) {
                                    return;
                                }
                                adapter.addData(conversationList);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }.start();
        }
    }

    @Override
    public void requestNextPage() {
        // Called by PaginatedListView when it needs more rows; pageToLoad already names the next
        // page not yet loaded, e.g. 3 after pages 1 and 2.
        loadPage(pageToLoad);
    }

    @Override
    public Loader<ConversationList> onCreateLoader(int id, Bundle args) {
        // The loader id is the page number, as set by loadPage through initLoader.
        int pageNumberToLoad = id;
        return new ConversationListLoader(context, "-fresh_at", null, "comments", pageNumberToLoad);
    }


    @Override
    public void onLoadFinished(Loader<ConversationList> loader, ConversationList data) {
        // Null data leaves the page number and the list unchanged, but the refresh spinner below
        // is still stopped. So does a page that an earlier loader delivers again when the tab is
        // shown again: it is listed already.
        if (data != null && loader.getId() == pageToLoad) {
            ConversationEvents.CONVERSATION_PAGE_VIEW ev = new ConversationEvents.CONVERSATION_PAGE_VIEW(getClass().getSimpleName());
            ev.addEventValue(CustomEventTrackerCallback.key_page_number, ""+pageToLoad);
            ev.publishEvent();
            // A fresh page 1 replaces any rows shown from the cache before its rows are appended.
            if (pageToLoad == 1) {
                adapter.clearData();
            }
            // Advance first, then compare with the page count: with 3 pages, delivering page 2
            // gives 3 > 3 false so more pages remain; delivering page 3 gives 4 > 3 true and
            // pagination stops.
            pageToLoad += 1;
            conversationsListView.onFinishLoading(pageToLoad > data.getMeta().getPages() ? false : true, data.getConversations());
        }

        // The layout exists only after onCreateView, so a load that finishes without a view skips
        // this.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<ConversationList> loader) {
        // do nothing
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Subscribe
    public void onUpvoteChangedEvent(UpvotesManager.ChangedEvent changedEvent) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onProfilesRequestedEvent(ProfileLoaderManager.RequestedEvent event) {
        // While the list is moving the request waits; the scroll listener starts loading once the
        // state returns to idle.
        if (listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            ProfileLoaderManager.get(getActivity()).startLoading();
        }
    }

    @Subscribe
    public void onProfilesLoadedEvent(ProfileLoaderManager.LoadedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void getSelectedPhotoURI(CommentPhotoSelected photoIntent) {
        // Handles only the first conversation flagged for a photo: it chooses a URI, decodes the
        // image, saves it through StorageUtils and stores the saved URI on that conversation, then
        // clears the flag and redraws.
        pausedForPhotoSelection = false;
        Intent data = photoIntent.getIntent();
        for (Conversation local : conversationList) {
            if (local.isSelectforPhotoOption()) {
                Uri photouri;
                // && binds tighter than ||, so the camera action is only checked when the intent
                // and its data URI are both present; a missing intent, missing data or a camera
                // capture all fall back to the conversation's temporary gallery URI.
                if (data == null || data.getData() == null || data.getAction() != null && data.getAction().equals("android.media.action.IMAGE_CAPTURE"))
                {
                    photouri = local.getOutgoingCommentTempGalleryUri();
                } else {
                    photouri = data.getData();
                }
                if (photouri != null) {
                    Log.d("File Selected", photouri.toString());

                    try {
                        InputStream is = getContext().getContentResolver().openInputStream(photouri);
                        Bitmap bmp;
                        try {
                            bmp = BitmapFactory.decodeStream(is);//Decodes an input stream into a bitmap.
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // decodeStream returns null for data it cannot decode, which is logged as
                        // "NA".
                        Log.d("File size test", ((bmp != null) ? bmp.getByteCount() : "NA").toString());//It will return the minimum number of bytes that can be used to store this bitmap's pixels.
                        photouri = StorageUtils.saveRecentImageselected(bmp);
                        Log.d("bmp-Modified/Compress @", photouri.toString());
                        local.setOutgoingCommentselectedImageUri(photouri);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Problem reading the selected image", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.e("ContentValues", "uri of selected photo is null");
                }
                // The flag is cleared whether or not the image was read, so a failed pick is not
                // retried by the next result.
                local.setSelectforPhotoOption(false);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onFragmentPaused(FragmentPausedEvent fragmentPausedEvent) {
        // Marks that the pause was for photo selection, so the following onResume keeps the list
        // as it is.
        pausedForPhotoSelection = true;
    }

    @Subscribe
    public void onCommentPosted(CommentPostedEvent commentPostedEvent) {
        if (adapter != null) {
            // A linear search of the adapter's rows by conversation id; the comment goes to the
            // first match only, and the list is redrawn even if none matched.
            for (int adapterIndex = 0; adapterIndex < adapter.getCount(); adapterIndex++) {
                Conversation localConvo = (Conversation) adapter.getItem(adapterIndex);
                if (localConvo.getId().equals(commentPostedEvent.getComment().getConversation())) {
                    localConvo.addIncludedComment(commentPostedEvent.getComment());
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
