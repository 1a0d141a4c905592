/*
 * Runs a keyword search over conversations and shows the results one page at a time in a paginated
 * list. startNewSearchQuery empties the shared result list, resets the page counters, binds a new
 * adapter and asks the LoaderManager for page 1. Each accepted load moves pageToLoadNext forward
 * and passes the page to the list view, which calls requestNextPage when it wants more. Event-bus
 * handlers, registered through busRegistrationManager, refresh the rows when profiles, upvotes,
 * posted comments or a chosen comment photo change. Profile loading is started only while the list
 * is not scrolling.
 */
package com.ixdador.android.fragments.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.ConversationActivity;
import com.ixdador.android.activities.SearchActivity;
import com.ixdador.android.adapters.PaginatedAdapter;
import com.ixdador.android.analytics.AnalyticsEditText;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.UpvotesManager;
import com.ixdador.android.data.models.collections.ConversationList;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.events.CommentPhotoSelected;
import com.ixdador.android.events.CommentPostedEvent;
import com.ixdador.android.events.ConversationCellClickedEvent;
import com.ixdador.android.loaders.ConversationListLoader;
import com.ixdador.android.utils.StorageUtils;
import com.squareup.otto.Subscribe;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SearchConversationsFragment extends SearchBaseFragment<Conversation, PaginatedAdapter<Conversation>> implements LoaderManager.LoaderCallbacks<ConversationList> {
    /**
     * Page number the next load will ask for. It also serves as the loader id, so onLoadFinished
     * keeps a result only when the loader's id equals this value.
     */
    private int pageToLoadNext;
    /**
     * Zero means the page count is not known yet. It is filled from the meta of the first page
     * that is accepted.
     */
    private int totalPages;
    /**
     * Last scroll state reported by the list. It starts at 0, the value of SCROLL_STATE_IDLE, so
     * profile requests made before any scrolling start loading at once.
     */
    private int listScrollState = 0;
    private SearchActivity.Parameters parameters;
    /**
     * Built in a field initializer, so getPlannedBus() is called while the fragment is being
     * constructed.
     */
    private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);

    public SearchConversationsFragment() {
        super(new Conversation());
    }

    public static SearchConversationsFragment newInstance() {
        return newInstance(null);
    }

    /**
     * The parameters are stored under "PARAMS", which onCreate reads back. null is allowed and is
     * what newInstance() passes.
     */
    public static SearchConversationsFragment newInstance(SearchActivity.Parameters searchParams) {
        SearchConversationsFragment fragment = new SearchConversationsFragment();
        Bundle args = new Bundle();
        args.putParcelable("PARAMS", searchParams);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_conversations, container, false);
    }

    @Override
    protected void initializeComponents(View view) {
        // When the launching intent carries a non-empty "ORG_NAME" extra, the keywords field is
        // filled with it and a search starts right away. The text is set before
        // startNewSearchQuery so the new search sees it.
        if(getActivity().getIntent().getExtras() != null){
            // Leverage the property that the returned bundle can be null!!
            String convoSearchQuerry = getActivity().getIntent().getExtras().getString("ORG_NAME");

            if(convoSearchQuerry != null && !convoSearchQuerry.isEmpty()){
                AnalyticsEditText conversationText = (AnalyticsEditText) view.findViewById(R.id.search_entry_keywords);
                conversationText.setText(convoSearchQuerry);
                startNewSearchQuery(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A Bundle needs the right class loader to unparcel a custom Parcelable such as
            // SearchActivity.Parameters.
            bundle.setClassLoader(SearchActivity.Parameters.class.getClassLoader());
            parameters = bundle.getParcelable("PARAMS");
            if (parameters != null) {
                setLaunchParameters(parameters);
            }
        }
    }

    @Override
    protected void startNewSearchQuery(Object sender) {
        // The same list object is handed to each new adapter, so it is cleared rather than
        // replaced to start the search with no rows.
        if (adapterResults == null) adapterResults = new ArrayList<>();
        adapterResults.clear();

        adapter = new PaginatedAdapter<>(getActivity(), adapterResults);

        searchResultsListView.setAdapter(adapter);
        searchResultsListView.setOnItemClickListener(adapter);
        searchResultsListView.setPaginatedListener(this);
        // Records each scroll state and starts profile loading when scrolling stops. Together with
        // onProfilesRequestedEvent, this keeps profile loads from running while the list is
        // moving.
        searchResultsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listScrollState = scrollState;
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    ProfileLoaderManager.get(getActivity()).startLoading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        // The first request is page 1. A totalPages of 0 marks the count as unknown until the
        // first result arrives.
        pageToLoadNext = 1;
        totalPages = 0;
        loadPage(pageToLoadNext);
    }

    @Override
    protected void reloadData() {
        // Rebinds a new adapter to the results already loaded, without fetching anything. More
        // items are offered while pageToLoadNext <= totalPages; for example, after all 3 of 3
        // pages load, pageToLoadNext is 4 and paging stops.
        adapter = new PaginatedAdapter<>(getActivity(), adapterResults);

        searchResultsListView.setAdapter(adapter);
        searchResultsListView.setOnItemClickListener(adapter);
        searchResultsListView.setPaginatedListener(this);
        searchResultsListView.setHasMoreItems(pageToLoadNext <= totalPages);
    }

    @Override
    protected void cancelQuery() {

    }

    private void loadPage(int pageNumber) {
        // The page number is the loader id. Destroying any loader that already has this id makes
        // initLoader build a new one and fetch fresh data, instead of handing back the old loader
        // and its cached result.
        Loader<Object> existingLoader = getLoaderManager().getLoader(pageNumber);
        if (existingLoader != null) getLoaderManager().destroyLoader(pageNumber);
        getLoaderManager().initLoader(pageNumber, null, this);
    }

    @Override
    public void requestNextPage() {
        loadPage(pageToLoadNext);
    }

    // region Conversation Loader

    @Override
    public Loader<ConversationList> onCreateLoader(int id, Bundle args) {
        // The query is read from the keywords field when the loader is created, and comments are
        // asked to be included. The loader id is passed as the page number.
        return new ConversationListLoader(getActivity(), /* userId */ null, /* query */ keywordsEditText.getText().toString(), /* include */ "comments", id);
    }

    @Override
    public void onLoadFinished(Loader<ConversationList> loader, ConversationList data) {
        // Drops results from any loader other than the page that is expected next. A repeated
        // delivery for a page already taken is ignored because the counter has already moved past
        // it.
        if (data != null && pageToLoadNext == loader.getId()) {
            // Only the first accepted page sets the page count; later pages do not change it.
            if (totalPages == 0) totalPages = data.getMeta().getPages();

            // The empty view is shown only when the response reports page 0 and has no
            // conversations.
            showEmptyView(data.getPage() == 0 && data.getConversations().isEmpty());

            pageToLoadNext += 1;

            final List<Conversation> pageConversations = data.getConversations();
            // The check runs after the increment. For example, with totalPages 2, accepting page 2
            // sets pageToLoadNext to 3, and 3 <= 2 is false, so the list stops asking for pages.
            searchResultsListView.onFinishLoading(pageToLoadNext <= totalPages, pageConversations);
        }
    }

    @Override
    public void onLoaderReset(Loader<ConversationList> loader) {

    }

    // endregion

    // region Event Handlers

    @Subscribe
    public void onConversationCellClickedEvent(ConversationCellClickedEvent event) {
        ConversationActivity.launch(this, event.getConversation());
    }

    @Subscribe
    public void onProfilesRequestedEvent(ProfileLoaderManager.RequestedEvent event) {
        // While the list is scrolling, the request is left for the scroll listener, which starts
        // loading once the list is idle.
        if(listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            ProfileLoaderManager.get(getActivity()).startLoading();
        }
    }

    @Subscribe
    public void onProfilesLoadedEvent(ProfileLoaderManager.LoadedEvent event) {
        if (adapter != null) {
            // Redraws the rows so newly loaded profile data shows up.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onUpvoteChangedEvent(UpvotesManager.ChangedEvent changedEvent){
        if(adapter != null){adapter.notifyDataSetChanged();}
    }
    @Subscribe
    public void onCommentPosted(CommentPostedEvent commentPostedEvent){
        // Since here we are dealing with list of conversation
        if(adapter != null){

            // Searches the loaded rows for the conversation whose id matches the comment's
            // conversation. The comment is added to the first match only, and the rows are redrawn
            // even if nothing matched.
            for(int adapterIndex = 0 ; adapterIndex < adapter.getCount(); ++adapterIndex){
                Conversation localConvo = (Conversation)adapter.getItem(adapterIndex);
                // Modify the locally loaded conversation such that it has new comment
                if(localConvo.getId().equals(commentPostedEvent.getComment().getConversation())){
                    localConvo.addIncludedComment(commentPostedEvent.getComment());
                    // Do not continue the iteration
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onSelectedPhotoURI(CommentPhotoSelected photoIntent){

        // Handles a photo picked for a comment. It finds the first row flagged for photo
        // selection, works out the image URI, decodes and saves the image through StorageUtils,
        // and stores the saved URI on that conversation.
        Intent data = photoIntent.getIntent();

        for(int adapterIndex = 0 ; adapterIndex < adapter.getCount(); ++adapterIndex){
            Conversation local = (Conversation)adapter.getItem(adapterIndex);
            if(local.isSelectforPhotoOption()){
                // The row's temporary gallery URI is used when there is no intent, the intent has
                // no data, or its action is ACTION_IMAGE_CAPTURE. Otherwise the intent's data URI
                // is used.
                Uri photoUri = null;
                // If we have data return from the intent then use the URI else retrieve it from the temp variable.
                if(data == null || data.getData() == null
                        || (data.getAction() != null && data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE))) {
                    photoUri = local.getOutgoingCommentTempGalleryUri();
                }else {
                    photoUri = data.getData();
                }
                if(photoUri != null){
                    // Only a FileNotFoundException is caught here. It is kept and reported after
                    // the finally block has closed the stream.
                    FileNotFoundException error = null;
                    Log.d("File Selected", photoUri.toString());
                    InputStream input = null;
                    try {
                        input = getContext().getContentResolver().openInputStream(photoUri);
                        Bitmap bmp = BitmapFactory.decodeStream(input);
                        Log.d("File size test", (bmp!=null?bmp.getByteCount():"NA")+"");

                        // photoUri now points to the saved copy of the image, and that copy is
                        // what gets attached to the conversation.
                        photoUri = StorageUtils.saveRecentImageselected(bmp);
                        Log.d("bmp-Modified/Compress @", photoUri.toString());
                        local.setOutgoingCommentselectedImageUri(photoUri);
                    } catch (FileNotFoundException e) {
                        error = e;
                    } finally {
                        if (input != null) {
                            // An error while closing is ignored, so it cannot hide the result or
                            // the earlier error.
                            try { input.close(); } catch (IOException ignored) { }
                        }
                    }
                    if(error != null){
                        error.printStackTrace();
                        Toast.makeText(getActivity(), "Problem reading the selected image", Toast.LENGTH_LONG).show();
                    }
                }else{
                    com.ixdador.android.logging.Log.e("ContentValues", "uri of selected photo is null");
                }
                // Update the flag for the row...
                local.setSelectforPhotoOption(false);
                // Finish processing intent and exit...
                break;
            }
        }
        // The rows are redrawn whether or not a flagged row was found.
        adapter.notifyDataSetChanged();
    }
    // endregion
}
