package com.ixdador.android.fragments.conversations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.IxdadorContentHost;
import com.ixdador.android.activities.OnBackPressedListener;
import com.ixdador.android.adapters.DefaultListViewManagerAdapter;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.callbacks.CommentPostedCallback;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.UpvotesManager;
import com.ixdador.android.data.models.collections.CommentList;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.data.models.generated.InlineCommentable;
import com.ixdador.android.events.CommentDeletedEvent;
import com.ixdador.android.events.CommentEditedEvent;
import com.ixdador.android.events.CommentPhotoSelected;
import com.ixdador.android.events.CommentPostedEvent;
import com.ixdador.android.events.CommentReplyEvent;
import com.ixdador.android.eventtracking.ConversationEvents;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.loaders.CommentListLoader;
import com.ixdador.android.logging.Log;
import com.ixdador.android.utils.ConversationCommentReplyUtil;
import com.ixdador.android.utils.StorageUtils;
import com.ixdador.android.utils.UIUtils;
import com.ixdador.android.views.BackInterceptEditText;
import com.ixdador.android.views.ConversationContentView;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * This is the Conversation Fragment that shows details of the
 * conversation.
 *
 */

public class ConversationFragment extends BaseFragment implements
        OnBackPressedListener, LoaderManager.LoaderCallbacks<CommentList> {

    private static final int COMMENT_PAGE_SIZE = 10;
    private static final CommentPostedCallback commentPostedCallback = new CommentPostedCallback();

    private DefaultListViewManagerAdapter<ConversationComment> adapter;
    private IxdadorContentHost<Conversation> contentHost;

    // This is the conversation loaded in this fragment
    private Conversation conversation;
    private Context context;

    // This is the listview that holds all the comments
    private ListView commentsListView;

    // This is the View containing the content of the Conversation, shown
    // as the list header
    private ConversationContentView conversationContentView;

    /*
     * Keeps track of what pages are onscreen and in process
     */
    private int nextPage;
    private int pageCount;
    private boolean pageLoading, onLastPage, commentDeleted;
    int postScrollPosition = 0;
    private HashSet<String> retrievedComments;

    private View expandCommentsView;
    private FloatingActionButton actionButton;

    private ArrayList<ConversationComment> comments;

    private View view,addCommentLayout;
    private InputMethodManager inputMethodManager;

    // The ID corresponding to the parent of this comment.
    // Non-null only when a user is replying to a more general comment.
    private String commentParentId;

    private BusRegistrationManager busRegistrationManager =
            new BusRegistrationManager(getPlannedBus(), this);
    private int listScrollState = 0;

    /**
     * Return an instance of this fragment
     *
     * @return a new instance of this Conversation Fragment
     */
    public static ConversationFragment newInstance() {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is built only when no retained state exists. setRetainInstance keeps these fields across
        // configuration changes.
        if (adapter == null) {
            pageLoading = false;
            onLastPage = false;
            commentDeleted = false;
            nextPage = 1;
            pageCount = 0;
            comments = new ArrayList<ConversationComment>();
            adapter =
                    new DefaultListViewManagerAdapter<ConversationComment>(
                            getActivity(), comments);
            retrievedComments = new HashSet<String>();
        }
        setRetainInstance(true);
        // context is assigned in onAttach, which runs before onCreate.
        inputMethodManager =
                (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

        ConversationEvents.SPECIFIC_CONVERSATION_VIEW event =
                new ConversationEvents.SPECIFIC_CONVERSATION_VIEW(getClass()
                        .getSimpleName());

        if (contentHost != null && contentHost.getContent() != null
                && contentHost.getContent() instanceof Conversation) {
            event.addEventValue(
                    CustomEventTrackerCallback.key_conversation_key,
                    contentHost.getContent().getId());
        }

        setFragmentLoadEventCallback(event);
    }

    /**
     * Inflates and sets the view to be shown as the content of this
     * fragment, then updates it from the content host.
     *
     * @param inflater           inflater to use to inflate view from xml
     * @param container          the parent container of this fragment view
     * @param savedInstanceState the saved state to restore
     *
     * @return this fragment's inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(
                R.layout.fragment_conversation_details, container, false);
        commentsListView =
                (ListView) view.findViewById(android.R.id.list);

        // Create the custom ConversationContentView
        conversationContentView = new ConversationContentView(context);

        expandCommentsView =
                conversationContentView.getExpandCommentsLayout();

        expandCommentsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards against starting a second load while one runs, or loading past the last
                // page.
                if (!pageLoading && !onLastPage) {
                    requestNextPage();
                }
            }
        });

        // Add that custom view into the list view header
        commentsListView.addHeaderView(conversationContentView);
        commentsListView.setAdapter(adapter);

        commentsListView.setOnScrollListener(new AnalyticsObserver.OnScrollListener("Conversation Details") {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listScrollState = scrollState;
                // Profile loading waits until scrolling stops; onProfilesRequestedEvent applies
                // the same rule to requests made mid-scroll.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ProfileLoaderManager.get(getActivity()).startLoading();
                }
            }

            @Override
            public void scroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Starts invisible; updateContent fades the view in once a conversation is available.
        view.setAlpha(0);
        addCommentLayout = view.findViewById(R.id.add_comment_reply_layout);
        updateContent(true);
        return view;
    }

    private void scrollToBottom() {
        // Posted so the selection runs after the list has laid out the newly added rows.
        commentsListView.post(new Runnable() {
            @Override
            public void run() {
                commentsListView.setSelection(commentsListView.getCount()-1);
            }
        });
    }

    private void createNewComment(String text) {
        // Empty or null text posts nothing. commentParentId decides whether the comment is a
        // reply.
        if (!TextUtils.isEmpty(text)) {
            ConversationComment comment = new ConversationComment();
            comment.setConversation(conversation.getId());
            comment.setParentId(commentParentId);
            comment.setBody(text);
            comment.httpPost(commentPostedCallback);
        }
    }

    /**
     * Returns whether this comment belongs in our conversation.
     */
    private boolean isCommentPertinent(ConversationComment comment) {
        // Comment events on the bus can belong to any conversation. Only those whose conversation
        // id matches this one are applied.
        return comment != null && isCommentIdPertinent(comment.getConversation());
    }

    /**
     * Returns whether the given conversation ID is the one of our conversation.
     */
    private boolean isCommentIdPertinent(String commentIdToCheck) {
        return !TextUtils.isEmpty(commentIdToCheck)
                && commentIdToCheck.equals(conversation.getId());
    }

    /**
     * Update the {@code ConversationComment} of the given id with the passed in {@code ConversationComment}
     */
    public boolean updateComment(ConversationComment conversationComment){
        boolean updated = false;

        int position = getCommentPosition(conversationComment.getId());
        if(position >= 0){
            // Replaces in place only when the id is already listed; an unknown comment is not
            // added.
            comments.set(position, conversationComment);
            updated = true;
        }

        return updated;
    }

    /**
     * Returns the ConversationComment with the given {@code commentId}
     * in our adapter.
     */
    public ConversationComment getCommentFromId(String commentId) {
        ConversationComment conversationComment = null;
        int position = getCommentPosition(commentId);
        if (position >= 0) {
            conversationComment = comments.get(position);
        }
        return conversationComment;
    }

    /**
     * Returns the position of the {@code ConversationComment} with the given {@code commentId}
     * in our adapter.
     */
    public int getCommentPosition(String commentId) {
        int commentPosition = 0;
        for (ConversationComment comment : comments) {
            // Each listed comment must have a non-null id. Returns -1 when no id matches.
            if (comment.getId().equals(commentId)) {
                return commentPosition;
            }
            commentPosition++;
        }
        return -1;
    }

    /**
     * Update the content of this fragment, using new Conversation if given
     *
     * @param restoreSourceContent whether we should update the content from
     *                             content host or use the last entry
     */
    public void updateContent(boolean restoreSourceContent) {
        if(contentHost == null){
            return;
        }

        // With false, the conversation already held is kept, so state set on it, such as the photo
        // or parent comment id, is not replaced by the host's copy.
        if (restoreSourceContent) {
            conversation = contentHost.getContent();
        }
        if (conversation == null) {
            return;
        }

        // nextPage stays 1 only until the first page finishes loading, so repeated content updates
        // do not start the first load again.
        if (nextPage == 1) {

            requestNextPage();
        }

        /*
         * Set up and render comment details view, as well as the
         * expansion button.
         */
        view.animate().alpha(1);

        conversationContentView.configureViews(conversation);
        View commentReplyLayout = view.findViewById(R.id.add_comment_reply_layout);
        View commentTextInput = addCommentLayout;

        //if the content pulled is a replying to a comment or comment
        //show comment input layout instead of reply layout
        InlineCommentable icl = conversation;
        // A non-empty parent comment id means the user is replying to a comment, so the comment
        // reply section is shown in place of the conversation one.
        if(icl.getParentCommentId() != null && !icl.getParentCommentId().isEmpty()){ // check if conversation has an parent id its a reply to a comment
            ConversationCommentReplyUtil.initializeReplySectionForComment(getContext(),commentTextInput,conversation,commentParentId);
        }
        else {
            ConversationCommentReplyUtil.initializeReplySectionForConversation(getActivity(),commentReplyLayout,conversation);
        }

    }

    /**
     * Starts fetching the given page of conversation comments,
     * restarting its loader if one already exists.
     */
    private void loadPage(int pageToLoad) {
        pageLoading = true;
        Loader loader = getLoaderManager().getLoader(pageToLoad);

        // if we're reloading the page, we destroy the existing loader first
        if (loader != null) {
            // initLoader with an existing id would hand back that loader's cached result.
            // Destroying it first forces a real fetch of the page. The loader id is the page
            // number.
            getLoaderManager().destroyLoader(pageToLoad);
        }

        getLoaderManager().initLoader(pageToLoad, null, this);
    }

    @Override
    public Loader<CommentList> onCreateLoader(int id, Bundle bundle) {
        // The loader id is passed through as the page number to fetch.
        return new CommentListLoader(context, conversation.getId(), "-created_at", id);
    }

    @Override
    public void onLoadFinished(Loader<CommentList> loader, CommentList
            commentList) {
        pageLoading = false;

        // Results are used only when the loader id matches the page wanted now. A page that
        // finishes after the target has moved on is ignored, but pageLoading is still cleared.
        if (commentList != null && getPageToLoad() == loader.getId()) {
            pageCount = commentList.getMeta().getPages();

            // A reload that follows a delete refetches a page already counted, so it clears the
            // flag without advancing nextPage. Only a fresh page moves nextPage forward.
            if (commentDeleted) {
                commentDeleted = false;
            } else if (getPageToLoad() == nextPage) {
                nextPage++;
            }

            List<ConversationComment> data = commentList.getComments();
            List<ConversationComment> replies = commentList.getReplies();

            // Replies are reversed and appended after the top-level comments, so each parent is
            // already in the list when its replies arrive. Each reply to a top-level comment goes
            // in right after its parent, so inserting them in reverse leaves them in the order the
            // page returned.
            if (replies != null && !replies.isEmpty()) {
                Collections.reverse(replies);
                data.addAll(commentList.getReplies());
            }

            onLoadFinished(nextPage <= pageCount, data);
        }
    }

    @Override
    public void onLoaderReset(Loader<CommentList> commentListLoader) {

    }

    /**
     * Callback to let us know the loading is done, and to push new data out
     * to the adapter.
     * @param hasMorePages whether more pages are available to load
     *
     * @param comments the new items to populate the list with
     */
    private void onLoadFinished(boolean hasMorePages, List<?
            extends ConversationComment> comments) {
        int newCommentCount = 0;

        if (comments != null && comments.size() > 0) {
            for (ConversationComment item : comments) {
                if (this.addComment(item, true)) {
                    newCommentCount++;
                }
            }
        }

        // Duplicates are dropped by addComment, so a page can add fewer than a full page of new
        // comments. The next page is then fetched at once, after the adapter is refreshed.
        // Example: 10 returned, 4 already shown, gives 6 new, so page nextPage
        // is requested.
        if (newCommentCount < COMMENT_PAGE_SIZE && hasMorePages) {

            adapter.notifyDataSetChanged();
            requestNextPage();

        } else {
            adapter.notifyDataSetChanged();
        }

        onLastPage = !hasMorePages;
        expandCommentsView.setVisibility(onLastPage ? View.GONE :
                View.VISIBLE);
    }

    /**
     * Adds a comment that has not been retrieved yet. Replies are placed
     * after their parent comment.
     */
    private boolean addComment(ConversationComment comment, boolean useLoadHere) {
        boolean success = false;

        String commentId = comment.getId();
        // Ids are recorded before placement. A repeat of the same id, from an overlapping page or
        // a reload, returns false and leaves the list unchanged.
        if(!retrievedComments.contains(commentId)) {
            retrievedComments.add(commentId);
            String parentId = comment.getParentId();

            if(TextUtils.isEmpty(parentId)) {
                // Pages come newest first ("-created_at"), so each loaded top-level comment goes
                // to the front. Older pages stack above, and the list reads oldest to newest.
                // Comments the user just posted are appended at the end instead.
                if(useLoadHere) {
                    comments.add(0, comment);
                } else {
                    comments.add(comment);
                }
                success = true;
            } else {
                // A reply is placed only if its parent is already in the list; otherwise this
                // returns false.
                success = addChildComment(comment);
            }
        }

        return success;
    }

    private boolean addChildComment(ConversationComment comment) {
        boolean success = false;
        int currentPosition = 0;
        for (ConversationComment item : comments) {
            if (item.getId().equals(comment.getParentId())) {
                int index = getIndexOfLastReply(currentPosition);
                if(index < 0) {
                    comments.add(comment);
                } else {
                    comments.add(index, comment);
                }
                success = true;
                break;
            }
            currentPosition++;
        }
        return success;
    }

    /**
     * After you've found a parent comment, use this method to find the next declared comment
     * to decide where to insert the new comment.
     * @param parentIndex index of the top level comment to inspect.
     * @return -1 if the reply ends up as the last one, or index of reply
     *          if before another top-level comment.
     */
    private int getIndexOfLastReply(final int parentIndex) {
        int replyIndex = -1; // -1 refers to: 'add to end'
        // The scan starts at the parent itself, so a top-level parent yields parentIndex + 1 and
        // the reply lands directly after it. -1 (append at end) only occurs when the parent is
        // itself a reply and no top-level comment follows it.
        for(int i = parentIndex; i < comments.size(); i++) {
            ConversationComment current = comments.get(i);
            if(TextUtils.isEmpty(current.getParentId())) {
                replyIndex = i+1;
                break;
            }
        }

        return replyIndex;
    }

    public void requestNextPage() {

        loadPage(getPageToLoad());
    }

    /**
     * Returns the page we should be trying to load.
     */
    private int getPageToLoad() {
        // After a delete, the page already loaded last is fetched again instead of a new one,
        // because removing a comment shifts later comments back by one slot. Example: with pages 1
        // and 2 loaded, nextPage is 3, so after a delete page 2 is reloaded.
        return commentDeleted ? nextPage - 1 : nextPage;
    }

    /**
     * Handle the back button press. This fragment never intercepts it.
     *
     * @return true if backpress has been intercepted false otherwise
     */
    @Override
    public boolean onBackPressed() {
        // Always false: this fragment never consumes the back press.
        boolean intercepted = false;

        return intercepted;
    }

    private void resetCommentParent() {
        commentParentId = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // The hosting activity must implement IxdadorContentHost, or this cast throws
        // ClassCastException.
        contentHost = (IxdadorContentHost) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        contentHost = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Conversation " +
                "Details");
        // Bus events are handled only between onStart and onStop.
        IxdadorApplication.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Conversation Details");
        IxdadorApplication.getBus().unregister(this);
    }

    @Subscribe
    public void onBackInterceptEvent(BackInterceptEditText.BackInterceptEvent backInterceptEvent) {
        resetCommentParent();
    }

    @Subscribe
    public void onUpvoteChangedEvent(UpvotesManager.ChangedEvent changedEvent) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onProfilesRequestedEvent (ProfileLoaderManager.RequestedEvent event) {
        if(listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            ProfileLoaderManager.get(getActivity()).startLoading();
        }
    }

    @Subscribe
    public void onProfilesLoadedEvent (ProfileLoaderManager.LoadedEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onSelectedPhotoURI(CommentPhotoSelected photo) {

        Intent data = photo.getIntent();
        Conversation conversation =  this.conversation;
        // Only handled while the conversation is waiting for a photo. The flag is cleared
        // afterwards so a repeated event is not processed again.
        if(conversation.isSelectforPhotoOption()) {
            Uri selectedImageUri;
            if(data != null && data.getData() != null ) {
                //execute this on device that selects a pre existing photo in gallery
                if (data.getAction() == null ||
                        !data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                    selectedImageUri = data.getData();
                }else {
                    selectedImageUri = conversation.getOutgoingCommentTempGalleryUri();
                }
            }else {
               selectedImageUri = conversation.getOutgoingCommentTempGalleryUri();
            }
            if (selectedImageUri != null) {
                Log.d("File Selected", selectedImageUri.toString());
                Uri modifiedUri = null;
                try {
                    InputStream input = getContext().getContentResolver().openInputStream(selectedImageUri);
                    Bitmap bmp = BitmapFactory.decodeStream(input);
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.d("File size test",(bmp!=null?bmp.getByteCount():"NA").toString());

                    modifiedUri = StorageUtils.saveRecentImageselected(bmp);
                    Log.d("bmp-Modified/Compress @",modifiedUri.toString());

                    conversation.setOutgoingCommentselectedImageUri(modifiedUri);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Problem reading the selected image", Toast.LENGTH_LONG).show();
                }

            } else {
                Log.e("ContentValues", "uri of selected photo is null");
            }

            //reset var in conversation content
            conversation.setSelectforPhotoOption(false);
        }

        //New content is selected refresh the ui
        updateContent(false);

    }

    @Subscribe
    public void onCommentReplyEvent(CommentReplyEvent commentReplyEvent) {
        //Fetch the comment for this reply action
        commentParentId = commentReplyEvent.getComment().getId();
        // Storing the parent id on the conversation makes later updateContent calls keep the
        // comment reply section.
        conversation.setParentCommentId(commentParentId);
        ConversationCommentReplyUtil.initializeReplySectionForComment(getContext(),addCommentLayout,conversation,commentParentId);

        ConversationComment temp;
        //figure out the position of the list item where comment reply is happening
        int positionToScrollTo=0;
        boolean found = false;
        // The search runs over adapter indices, which do not count the list header.
        for( int index=0;index<adapter.getCount();index++){
            temp = (ConversationComment) adapter.getItem(index);

            if(!temp.getId().equals(commentReplyEvent.getComment().getId()))
            {
                positionToScrollTo++;
            }
            else {
                found = true;
                break;
            }

        }

        //Move to the comment being replied
        if (found && commentsListView.getCount() > positionToScrollTo) {
            final int listItemtoBringup =positionToScrollTo + commentsListView.getHeaderViewsCount();
            commentsListView.post(new Runnable() {
                @Override
                public void run() {

                    int scrollofset = (int)UIUtils.dpToPx(getContext(),200);
                    commentsListView.smoothScrollToPosition(listItemtoBringup);
                    commentsListView.setSelection(listItemtoBringup);
                    postScrollPosition = listItemtoBringup;
                }
            });
        }
    }

    @Subscribe
    public void onCommentPosted(CommentPostedEvent commentPostedEvent) {
        ConversationComment comment = commentPostedEvent.getComment();

        if (isCommentPertinent(comment)) {
            comment.setAnonymous(false);

            addComment(comment, false);
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    @Subscribe
    public void onCommentDeleted(CommentDeletedEvent commentDeletedEvent) {
        ConversationComment commentToDelete =
                getCommentFromId(commentDeletedEvent.getCommentId());
        // getCommentFromId returns null when the id is not listed, and removing null from the list
        // removes nothing.
        comments.remove(commentToDelete);
        // Set even if the id was not found, so the next page request refetches the current last
        // page. The deleted id stays in retrievedComments, so the reload does not add it back.
        commentDeleted = true;
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onCommentEdited(CommentEditedEvent
                                        commentEditedEvent) {
        ConversationComment comment = commentEditedEvent.getComment();
        if (isCommentPertinent(comment)) {
            updateComment(comment);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public BusRegistrationManager getBusRegistrationManager() {
        return busRegistrationManager;
    }

}
