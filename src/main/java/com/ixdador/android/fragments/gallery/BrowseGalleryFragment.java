/*
 * Shows a gallery's photos as a scrolling list. Each row has an action drop-down, an upvote
 * control and a line naming who added the photo and when. Outside NEW_REVIEW mode, photos are
 * fetched page by page through loaders whose id is the page number, and new ids are appended to
 * the gallery's photo list. In NEW_REVIEW mode only the photos already held in the gallery are
 * shown, and the user can add photos, edit captions, set the cover and delete. Between
 * onCreateView and onDestroyView the fragment is registered on the bus from UpvotesManager, where
 * it handles delete confirmations, upvote changes and profile loading; profile loading starts only
 * while the list is idle.
 */
package com.ixdador.android.fragments.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.IxdadorGalleryActivity;
import com.ixdador.android.activities.PhotoFeatureActivity;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.analytics.AnalyticsSpinner;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.data.models.ContentAction;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.PhotoGallery;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.UpvotableItem;
import com.ixdador.android.data.models.Upvote;
import com.ixdador.android.data.models.UpvotesManager;
import com.ixdador.android.data.models.collections.LocationPhotoList;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.ContentActionRequestedEvent;
import com.ixdador.android.fragments.dialogs.ContentActionConfirmationDialog;
import com.ixdador.android.loaders.LocationPhotoListLoader;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.DateUtils;
import com.ixdador.android.utils.StringUtils;
import com.ixdador.android.views.FeedbackIconsLayout;
import com.ixdador.android.views.PaginatedListView;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements Paginated so the list view can call requestNextPage, and the loader callbacks deliver
 * each fetched page back to onLoadFinished.
 */
public class BrowseGalleryFragment extends BaseGalleryFragment implements LoaderManager.LoaderCallbacks<LocationPhotoList>, PaginatedListView.Paginated {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_CONTENT_TYPE = "content_type";
    public static final String ARG_CONTENT_ID = "content_id";
    private static final int TITLE_TEXT_RES_ID = R.string.gallery_browse_title;

    private PaginatedListView galleryListView;
    private GalleryAdapter galleryAdapter;

    private ArrayList<LocationPhoto> photos;

    private ContentItemType contentType;
    private String contentId;

    /**
     * Ids of photos already appended to photos, so a page fetched twice (for example the reload
     * after a deletion) adds no duplicate rows.
     */
    private HashSet<String> retrievedPhotos;
    /**
     * Ids whose report succeeded; reportPhoto skips the network call for these, and because ids
     * are added only on success, a failed report can be retried.
     */
    private HashSet<String> reportedPhotos;
    /**
     * Next page to fetch, starting at 1; pageCount stays 0 until the first page's metadata
     * arrives.
     */
    private int nextPage;
    private int pageCount;

    /**
     * When true, getPageToLoad targets nextPage - 1, so the last fetched page is loaded again
     * after a deletion shifts later photos back by one; with nextPage 3 (pages 1 and 2 loaded),
     * page 2 is refetched.
     */
    private boolean photoDeleted;
    private UpvotesManager upvotesManager;

    /** Holds the scroll state of the list view. Used to control when to add profiles to requests */
    private int listScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Supplies profiles for the metadata line; loading is held back while listScrollState is not
     * idle.
     */
    private ProfileLoaderManager profileLoaderManager;


    /**
     * Sets the sub-fragment identity that the base class reads.
     */
    public BrowseGalleryFragment(){
        gallerySubFragment = GallerySubFragment.BROWSE_GALLERY;
    }

    /**
     * The gallery travels as a serialized string, and mode and content type travel as enum
     * ordinals that onCreate turns back through values(), so reordering either enum's constants
     * changes what stored arguments mean.
     */
    public static BrowseGalleryFragment newInstance(PhotoGallery gallery, IxdadorGalleryActivity.Mode mode, ContentItemType contentType, String contentId){
        BrowseGalleryFragment fragment = new BrowseGalleryFragment();

        Bundle bundle = new Bundle();
        bundle.putString("gallery", POJOUtils.toSerializable(gallery));
        bundle.putInt("mode", mode.ordinal());
        bundle.putInt(ARG_CONTENT_TYPE, contentType.ordinal());
        bundle.putString(ARG_CONTENT_ID, contentId);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // Without arguments the inherited gallery and mode keep their prior values; gallery must
        // still be non-null, because getPhotos is called on it below.
        if (arguments != null){
            String serializedGallery = arguments.getString("gallery");

            gallery = POJOUtils.fromSerializable(serializedGallery, PhotoGallery.class);
            mode = IxdadorGalleryActivity.Mode.values()[arguments.getInt("mode")];
            contentType = ContentItemType.values()[arguments.getInt(ARG_CONTENT_TYPE)];
            contentId = arguments.getString(ARG_CONTENT_ID);

            photoDeleted = false;
        }

        // Paging always restarts at page 1 when the fragment is created.
        nextPage = 1;
        pageCount = 0;

        // The adapter reads from photos, and each loaded page is appended to it.
        photos = gallery.getPhotos();
        galleryAdapter = new GalleryAdapter();

        reportedPhotos = new HashSet<String>();
        retrievedPhotos = new HashSet<String>();

        frameParameters.setTitleText(getResources().getString(TITLE_TEXT_RES_ID));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the screen timer; onStop stops the same label, so the two calls stay paired.
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Photo List");
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Photo List");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_gallery, container, false);

        // The managers are fetched once and kept across view recreation; the bus registration here
        // is undone in onDestroyView, so each register has a matching unregister.
        if(upvotesManager == null) {
            upvotesManager = UpvotesManager.get(getActivity());
        }
        upvotesManager.getBus().register(this);

        if(profileLoaderManager == null) {
            profileLoaderManager = ProfileLoaderManager.get(getActivity());
        }

        FloatingActionButton addButton = (FloatingActionButton) view.findViewById(R.id.floating_action_button);

        // Only NEW_REVIEW lets the user add photos from this screen.
        if (mode == IxdadorGalleryActivity.Mode.NEW_REVIEW){
            addButton.setVisibility(View.VISIBLE);

            addButton.setOnClickListener(new AnalyticsObserver.ButtonClickListener("add_photo") {
                @Override
                public void onClicked(View view) {
                    navigationListener.addPhotoToGallery();
                }
            });
        }
        else{
            addButton.setVisibility(View.GONE);
        }

        galleryListView = (PaginatedListView) view.findViewById(R.id.gallery_list_view);
        galleryListView.setAdapter(galleryAdapter);
        galleryListView.setPaginatedListener(this);
        galleryListView.setAnalyticsScrollLabel("Photo List");
        // Records the scroll state so onProfilesRequestedEvent can defer profile loading during
        // scrolls; when scrolling stops, queued profile requests start loading.
        galleryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                listScrollState = scrollState;
                if(listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    ProfileLoaderManager.get(getActivity()).startLoading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //Do nothing
            }
        });

        // In browsing modes, nextPage is still 1 only the first time a view is created, so the
        // list is cleared and page 1 requested once; later view recreations keep the photos
        // already loaded. In NEW_REVIEW an empty gallery goes straight to adding a photo.
        if (mode != IxdadorGalleryActivity.Mode.NEW_REVIEW){
            if (nextPage == 1){
                photos.clear();
                requestNextPage();
            }
        }
        else if (photos.isEmpty()){
            navigationListener.addPhotoToGallery();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returns the list to a photo whose caption was being edited, if one is marked.
        scrollToPhotoPosition();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here means bus events never reach the fragment after its views are gone.
        upvotesManager.getBus().unregister(this);

        super.onDestroyView();
    }

    /**
     * Marks the photo so scrollToPhotoPosition can select it when this screen comes back, then
     * hands control to the edit sub-fragment.
     */
    private void requestEditPhotoCaption(LocationPhoto photo) {
        Analytics.getInstance().logButtonPress("edit_caption");
        gallery.setUndergoingEditPhoto(photo);

        navigationListener.overrideBaseControl(GallerySubFragment.EDIT_PHOTO);
    }

    /**
     * Reached from onContentActionRequested. In NEW_REVIEW the photo is removed from the local
     * gallery; in other modes the photo goes to photoEditedListener with the flag set to true.
     */
    private void requestDeletePhoto(String photoId) {
        Analytics.getInstance().logButtonPress("delete_photo");
        if(mode == IxdadorGalleryActivity.Mode.NEW_REVIEW) {
            gallery.deletePhoto(photoId);
            galleryAdapter.notifyDataSetChanged();
        } else {
            photoEditedListener.galleryPhotoEdited(gallery.getPhoto(photoId), true);
        }
    }

    private void showDeletePhotoConfirmationDialog(LocationPhoto photo) {
        ContentActionConfirmationDialog.launchDialog((AppCompatActivity)getActivity(), photo.getId(), ContentItemType.PHOTO, ContentAction.DELETE);
    }

    /**
     * Only NEW_REVIEW changes the cover. The list scrolls to the top, the row the adapter treats
     * differently in this mode.
     */
    private void requestSetCoverPhoto(LocationPhoto photo) {
        Analytics.getInstance().logButtonPress("set_as_cover");
        if(mode == IxdadorGalleryActivity.Mode.NEW_REVIEW) {
            gallery.setAsCoverPhoto(photo);
            galleryAdapter.notifyDataSetChanged();
            galleryListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Skips photos already reported successfully; on success it records the id and shows a toast.
     */
    private void reportPhoto(final LocationPhoto photo) {
        Analytics.getInstance().logButtonPress("report_photo");
        if(!reportedPhotos.contains(photo.getId())) {
            IxdadorServiceManager.reportPhoto(photo.getId(), new Callback<Object>() {
                @Override
                public void preExecute() {
                    //Do nothing
                }

                @Override
                public void success(Object o, Response response) {
                    reportedPhotos.add(photo.getId());

                    // The callback can arrive after the fragment is detached; with no activity
                    // there is nowhere to show the toast, so it returns. The toast is posted
                    // through runOnUiThread.
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Photo successfully reported", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    //Do nothing
                }
            });
        }
    }

    /**
     * Only the PHOTO/DELETE pair is handled, which matches what showDeletePhotoConfirmationDialog
     * passes to the dialog; other item types and actions are ignored.
     */
    @Subscribe
    public void onContentActionRequested(ContentActionRequestedEvent event) {
        switch(event.getItemType()) {
            case PHOTO:
                switch(event.getAction()) {
                    case DELETE:
                        requestDeletePhoto(event.getContentId());
                        break;
                }

                break;
        }
    }

    /**
     * Redraws rows so upvote state and counts come from Upvote.getUpvoteInfo again.
     */
    @Subscribe
    public void onUpvoteChangedEvent(UpvotesManager.ChangedEvent changedEvent) {
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * The loader id is the page number. An existing loader for that page is destroyed first so
     * initLoader builds a fresh one and fetches again, instead of handing back its earlier result,
     * which the reload after a deletion needs.
     */
    private void loadPage(int page) {
        if (getLoaderManager().getLoader(page) != null) {
            getLoaderManager().destroyLoader(page);
        }

        getLoaderManager().initLoader(page, null, this);
    }

    /**
     * Called by the list view when it paginates and by onCreateView for the first page; does
     * nothing in NEW_REVIEW, where nothing is fetched.
     */
    @Override
    public void requestNextPage() {
        if (mode != IxdadorGalleryActivity.Mode.NEW_REVIEW){
            loadPage(getPageToLoad());
        }
    }

    private int getPageToLoad() {
        return photoDeleted ? nextPage - 1 : nextPage;
    }

    @Override
    public Loader<LocationPhotoList> onCreateLoader(int id, Bundle args) {
        // The loader id is passed on as the page number, together with the content type's UI name
        // for a count of 2 and the content id.
        return new LocationPhotoListLoader(context, contentType.getUiName(context, 2), contentId, id);
    }

    @Override
    public void onLoadFinished(Loader<LocationPhotoList> loader, LocationPhotoList data) {
        // Results are used only when the loader's page is the one currently expected, so a late
        // result for another page is dropped. Trace: nextPage 1 and no deletion, so page 1 is
        // expected; when it arrives, nextPage becomes 2.
        if (data != null && getPageToLoad() == loader.getId()){
            Meta metaData = data.getMeta();

            if (metaData != null){
                pageCount = metaData.getPages();

                // A deletion reload clears the flag without advancing nextPage, because that page
                // was already counted when it first loaded.
                if (photoDeleted) {
                    photoDeleted = false;
                } else if (getPageToLoad() == nextPage){
                    nextPage++;
                }

                // A total of zero means nothing is left to show, so the gallery is closed.
                if (metaData.getTotal() == 0){
                    closeGallery();
                }
                else {
                    List<LocationPhoto> photos = data.getPhotos();

                    // Tells the list whether more pages remain. With pageCount 3, after page 3
                    // loads nextPage is 4, so 4 <= 3 is false and pagination stops.
                    galleryListView.onFinishLoading(nextPage <= pageCount, photos);

                    // Only ids not seen before are appended, which keeps rows unique when a page
                    // is refetched or pages overlap.
                    for (LocationPhoto photo : photos) {
                        String id = photo.getId();

                        if (!retrievedPhotos.contains(id)) {
                            retrievedPhotos.add(id);
                            this.photos.add(photo);
                        }
                    }

                    galleryAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LocationPhotoList> loader) {
    }

    /**
     * Takes the photo list from the new gallery, redraws, and returns to any photo marked for
     * editing.
     */
    @Override
    public void setGallery(PhotoGallery gallery) {
        super.setGallery(gallery);

        photos = gallery.getPhotos();
        refreshListView();

        scrollToPhotoPosition();
    }

    private void refreshListView() {
        galleryAdapter.notifyDataSetChanged();
    }

    /**
     * One-shot: the marker is cleared after use so later resumes don't jump. A negative position
     * means the photo is not in the gallery, and the selection is left as it is.
     */
    private void scrollToPhotoPosition() {
        LocationPhoto targetPhoto = gallery.getUndergoingEditPhoto();

        if (targetPhoto != null){
            int position = gallery.getPhotoPosition(targetPhoto.getId());

            if (position >= 0){
                galleryListView.setSelection(position);
            }

            gallery.setUndergoingEditPhoto(null);
        }
    }

    /**
     * Passing null to overrideBaseControl is how this screen gives up control when the gallery is
     * empty.
     */
    private void closeGallery(){
        navigationListener.overrideBaseControl(null);
    }

    /**
     * With the flag set, the list view is asked to load; getPageToLoad then targets nextPage - 1,
     * so the page holding the shifted photos is refetched.
     */
    public void setPhotoDeleted(boolean photoDeleted) {
        this.photoDeleted = photoDeleted;

        if (photoDeleted){
            galleryListView.loadNextPage();
        }
    }

    /**
     * Profile loading starts at once only when the list is idle; otherwise it waits for the scroll
     * listener to see the idle state.
     */
    @Subscribe
    public void onProfilesRequestedEvent(ProfileLoaderManager.RequestedEvent requestedEvent) {
        if(listScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            ProfileLoaderManager.get(getActivity()).startLoading();
        }
    }

    /**
     * Redraws so setMetadataText can pick up profiles that were not loaded when rows were last
     * bound; the null check covers events that arrive before onCreate builds the adapter.
     */
    @Subscribe
    public void onProfilesLoadedEvent(ProfileLoaderManager.LoadedEvent loadedEvent) {
        if(galleryAdapter != null) {
            galleryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * NEW_REVIEW and EXISTING_REVIEW get their own action sets; every other mode gets the
     * read-only set, which only offers reporting.
     */
    private PhotoActionsManager getPhotoActionsManager(IxdadorGalleryActivity.Mode mode) {
        PhotoActionsManager result;

        switch (mode){
            case NEW_REVIEW:
                result = new NewReviewPhotoActions();
                break;

            case EXISTING_REVIEW:
                result = new ExistingReviewPhotoActions();
                break;

            default:
                result = new ReadOnlyReviewPhotoActions();
        }

        return result;
    }

    /**
     * Holds the labels for one mode's drop-down and the mode they belong to, which ViewHolder
     * compares to decide whether a cached manager can be reused. Action positions start at 1
     * because spinner position 0 is the blank placeholder, and position n shows actions[n - 1].
     */
    private abstract class PhotoActionsManager{
        public String[] actions;
        public IxdadorGalleryActivity.Mode mode;

        public abstract void performAction(LocationPhoto photo, int selectedAction);
    }

    /**
     * Position 1 shows the first label of the read-only array.
     */
    private class ReadOnlyReviewPhotoActions extends PhotoActionsManager{
        private static final int ACTION_POSITION_REPORT = 1;

        private ReadOnlyReviewPhotoActions(){
            this.mode = IxdadorGalleryActivity.Mode.READ_ONLY;
            this.actions = getResources().getStringArray(R.array.gallery_photo_actions_read_only);
        }

        @Override
        public void performAction(LocationPhoto photo, int selectedAction){
            switch (selectedAction){
                case ACTION_POSITION_REPORT:
                    reportPhoto(photo);
                    break;
            }
        }
    }

    /**
     * Positions 1 and 2 show the first and second labels of the existing-review array; delete goes
     * through the confirmation dialog.
     */
    private class ExistingReviewPhotoActions extends PhotoActionsManager{
        private static final int ACTION_POSITION_EDIT = 1;
        private static final int ACTION_POSITION_DELETE = 2;

        public ExistingReviewPhotoActions(){
            this.mode = IxdadorGalleryActivity.Mode.EXISTING_REVIEW;
            this.actions = getResources().getStringArray(R.array.gallery_photo_actions_existing_review);
        }

        @Override
        public void performAction(LocationPhoto photo, int selectedAction){
            switch (selectedAction){
                case ACTION_POSITION_EDIT:
                    requestEditPhotoCaption(photo);
                    break;

                case ACTION_POSITION_DELETE:
                    showDeletePhotoConfirmationDialog(photo);
                    break;
            }
        }
    }

    /**
     * Positions 1 to 3 show the labels of the new-review array in order; as in the existing-review
     * set, delete asks for confirmation first.
     */
    private class NewReviewPhotoActions extends PhotoActionsManager{
        private static final int ACTION_POSITION_EDIT = 1;
        private static final int ACTION_POSITION_COVER_PHOTO = 2;
        private static final int ACTION_POSITION_DELETE = 3;

        public NewReviewPhotoActions(){
            this.mode = IxdadorGalleryActivity.Mode.NEW_REVIEW;
            this.actions = getResources().getStringArray(R.array.gallery_photo_actions_new_review);
        }

        @Override
        public void performAction(LocationPhoto photo, int selectedAction){
            switch (selectedAction){
                case ACTION_POSITION_EDIT:
                    requestEditPhotoCaption(photo);
                    break;

                case ACTION_POSITION_COVER_PHOTO:
                    requestSetCoverPhoto(photo);
                    break;

                case ACTION_POSITION_DELETE:
                    showDeletePhotoConfirmationDialog(photo);
                    break;
            }
        }
    }

    private class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list yields an empty list view rather than an exception.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public Object getItem(int index) {
            return photos.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Positions double as ids; rows have no stable id of their own.
            return index;
        }

        @Override
        public View getView(int position, View cellView, ViewGroup viewGroup) {
            LocationPhoto photo = (LocationPhoto) getItem(position);
            ViewHolder viewHolder;

            if (cellView == null){
                cellView = LayoutInflater.from(context).inflate(R.layout.gallery_photo_cell, viewGroup, false);
                FontChanger.changeTypeface(context, cellView, "Roboto-Regular.ttf");

                viewHolder = new ViewHolder(cellView);

                cellView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder) cellView.getTag();
            }

            IxdadorGalleryActivity.Mode mode = BrowseGalleryFragment.this.mode;

            // In NEW_REVIEW the first row uses the existing-review actions, so it offers edit and
            // delete but no set-as-cover option.
            if (mode == IxdadorGalleryActivity.Mode.NEW_REVIEW && position == 0){
                mode = IxdadorGalleryActivity.Mode.EXISTING_REVIEW;
            }
            viewHolder.configureViews(photo, mode);

            return cellView;
        }

        /**
         * Created once per inflated cell and reused when the cell is recycled; its listeners read
         * photo and actionsManager when the event fires, so they act on whatever photo the cell
         * shows at that moment.
         */
        private class ViewHolder {
            private ImageView photoPreview;
            private TextView caption;
            private TextView metadata;
            private AnalyticsSpinner actions;
            private FeedbackIconsLayout feedbackIconsLayout;

            private PhotoActionsManager actionsManager;
            private PhotoActionsSpinnerAdapter spinnerAdapter;
            private LocationPhoto photo;

            public ViewHolder(View cellView) {
                spinnerAdapter = new PhotoActionsSpinnerAdapter();

                photoPreview = (ImageView) cellView.findViewById(R.id.photo_preview);
                caption = (TextView) cellView.findViewById(R.id.caption);
                metadata = (TextView) cellView.findViewById(R.id.metadata);
                actions = (AnalyticsSpinner) cellView.findViewById(R.id.photo_actions);
                actions.setAnalyticsButtonLabel("show_more");
                actions.setAdapter(spinnerAdapter);
                feedbackIconsLayout = (FeedbackIconsLayout) cellView.findViewById(R.id.feedback_layout);

                cellView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PhotoFeatureActivity.featurePhoto(getActivity(), photo);
                    }
                });

                actions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Position 0, which setSelection(0) can report, matches no action constant
                        // in any manager, so it does nothing.
                        actionsManager.performAction(photo, position);

                        /*
                            We reset the selection to the first position because otherwise, once
                            the user selects and item and reopens the drop down again, that item
                            will be shown selected in the list of available options, which is not
                            the desired behaviour.
                         */
                        actions.setSelection(0);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        //Does nothing
                    }
                });

                // Uses the fragment's mode at creation time; INVISIBLE hides the icons but keeps
                // their space. A tap toggles the upvote, and the redraw is left to
                // onUpvoteChangedEvent.
                if(mode == IxdadorGalleryActivity.Mode.NEW_REVIEW) {
                    feedbackIconsLayout.setVisibility(View.INVISIBLE);
                } else {
                    feedbackIconsLayout.setListener(new FeedbackIconsLayout.OnFeedbackIconsClicked() {
                        @Override
                        public void onUpvoteIconClicked(boolean isSelected) {
                            Upvote.toggleUpvote(UpvotableItem.Type.PHOTO, photo);
                            Analytics.getInstance().logButtonPress("up_vote");
                        }

                        @Override
                        public void onCommentIconClicked() {
                            //Do nothing
                        }
                    });
                }
            }

            public void configureViews(LocationPhoto photo, IxdadorGalleryActivity.Mode mode) {

                this.photo = photo;

                // Must run before spinnerAdapter.setActions below, which reads the manager's
                // labels.
                setActionsManager(mode);

                Picasso.with(context)
                        .load(photo.getImageUrl())
                        .fit()
                        .centerCrop()
                        .into(photoPreview);

                String captionText = photo.getCaption();

                if (TextUtils.isEmpty(captionText)) {
                    caption.setVisibility(View.GONE);
                } else {
                    caption.setVisibility(View.VISIBLE);
                    caption.setText(captionText);
                }

                // Checks the fragment's mode, not the per-row mode, so in NEW_REVIEW the first row
                // hides its metadata too.
                if(BrowseGalleryFragment.this.mode == IxdadorGalleryActivity.Mode.NEW_REVIEW) {
                    metadata.setVisibility(View.GONE);
                } else {
                    metadata.setVisibility(View.VISIBLE);
                    setMetadataText(photo);
                }

                feedbackIconsLayout.getCommentView().setVisibility(View.GONE);

                // first is whether the photo is upvoted and second is the count shown next to the
                // icon.
                Pair<Boolean, Integer> upvoteInfo = Upvote.getUpvoteInfo(UpvotableItem.Type.PHOTO, photo);
                feedbackIconsLayout.setUpvoteSelected(upvoteInfo.first);
                feedbackIconsLayout.setUpvoteCount(upvoteInfo.second, false);

                spinnerAdapter.setActions(actionsManager.actions);
                // A recycled cell may still have an earlier selection; resetting it shows the
                // placeholder.
                actions.setSelection(0);
            }

            /**
             * If the profile isn't available yet, only the relative time is shown;
             * onProfilesLoadedEvent triggers a redraw that fills in the name later.
             */
            private void setMetadataText(LocationPhoto photo) {
                String profileUrl = photo.getProfile();
                Profile profile = null;

                if(!TextUtils.isEmpty(profileUrl)) {
                    profile = profileLoaderManager.requestProfile(profileUrl, true);
                }

                String who = null;
                if(profile != null) {
                    who = StringUtils.getWho(context, profileUrl, profile.getDisplayName(), profile.getFirstName(), profile.getLastName());
                }

                String when = DateUtils.getRelativeTimeSpanString(context, photo.getCreatedAtDate(), false);

                // With no usable name the line is just the time; otherwise both are formatted into
                // contribution_who.
                metadata.setText(TextUtils.isEmpty(who) ? when : context.getString(R.string.contribution_who, who, when));
            }

            private void setActionsManager(IxdadorGalleryActivity.Mode mode) {
                // Keeps the existing manager when the mode is unchanged, so the label array is
                // read from resources only when a cell switches between per-row modes.
                if (actionsManager == null || actionsManager.mode != mode){
                    this.actionsManager = getPhotoActionsManager(mode);
                }
            }
        }

    }

    /**
     * Row 0 of the drop-down is a blank placeholder, so getCount is labels + 1; with no labels set
     * it holds only the placeholder.
     */
    private class PhotoActionsSpinnerAdapter extends BaseAdapter {
        private String[] actions;

        @Override
        public int getCount() {
            return actions == null ? 1 : actions.length + 1;
        }

        @Override
        public Object getItem(int i) {
            return actions[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The closed spinner always shows the same button layout, whatever is selected.
            return LayoutInflater.from(context).inflate(R.layout.actions_drop_down_button, viewGroup, false);
        }

        @Override
        public View getDropDownView(int i, View cell, ViewGroup parent) {
            View cellView;

            // Position 0 returns an empty view so the placeholder can't be seen or picked as an
            // option; other positions show the label one index lower. A fresh cell is inflated
            // each time.
            if (i > 0){
                cell = LayoutInflater.from(context).inflate(R.layout.actions_drop_down_item, parent, false);
                cellView = cell;
                ((TextView) cell).setText(actions[i - 1]);
            }
            else{
                cellView = new View(context);
            }

            return cellView;
        }

        /**
         * Notifying makes the spinner read the new count, because cells switching modes can swap
         * to a label array of a different length.
         */
        public void setActions(String[] actions){
            this.actions = actions;
            this.notifyDataSetChanged();
        }
    }
}
