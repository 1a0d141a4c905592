/*
 * Hosts a photo gallery screen that swaps a browse fragment and an edit-photo fragment inside one
 * container, driven by Parameters parcelled into the launching intent. onCreate reads the
 * parameters and deserializes the gallery and optional review, then setupGallery shows the browse
 * fragment. The fragments call setCurrentSubFragment to record the live sub-screen and restyle the
 * toolbar. A captured photo sets editInProgress, and onResumeFragments then opens the edit
 * fragment with that photo staged in the gallery. Edits to an existing review go out as an HTTP
 * PUT, and the reply arrives as a ReviewEditedEvent on the bus, registered only between onStart
 * and onStop.
 */
package com.ixdador.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.callbacks.ReviewEditedCallback;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.data.models.PhotoGallery;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.events.ReviewEditedEvent;
import com.ixdador.android.fragments.gallery.BaseGalleryFragment;
import com.ixdador.android.fragments.gallery.BrowseGalleryFragment;
import com.ixdador.android.fragments.gallery.EditPhotoFragment;
import com.ixdador.android.fragments.gallery.GallerySubFragment;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.StorageUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class IxdadorGalleryActivity
        extends PhotoCaptureActivity
        implements BaseGalleryFragment.SubFragmentNavigationListener,
                   BaseGalleryFragment.PhotoEditedListener,
                   IxdadorToolbarHost {

    /**
     * Launch settings carried through the intent as a Parcelable; the gallery and the review
     * travel as serialized strings, not objects.
     */
    public static class Parameters implements Parcelable{

        protected Mode        mode;
        protected ContentItemType contentType;

        protected String serializedGallery;
        protected String serializedReview;

        protected String contentId;

        public Parameters() {

            mode               = Mode.NEW_REVIEW;
            contentType        = null;
            serializedGallery  = null;
            serializedReview   = null;
            contentId          = null;
        }

        /**
         * Copy constructor used by Builder.parameters(), so each built instance is detached from
         * the builder and later setter calls do not change it.
         */
        public Parameters(Parameters original) {

            mode               = original.mode;
            contentType        = original.contentType;
            serializedGallery  = original.serializedGallery;
            serializedReview   = original.serializedReview;
            contentId          = original.contentId;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other assigns values to the wrong fields.
         */
        protected Parameters(Parcel in) {

            mode              = (Mode)            in.readValue(Mode.class.getClassLoader());
            contentType       = (ContentItemType) in.readValue(ContentItemType.class.getClassLoader());

            serializedGallery = in.readString();
            serializedReview  = in.readString();

            contentId         = in.readString();
        }

        public Mode getMode() {

            return mode;
        }

        @Override
        public int describeContents() { return 0; }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeValue(mode);
            dest.writeValue(contentType);

            dest.writeString(serializedGallery);
            dest.writeString(serializedReview);

            dest.writeString(contentId);
        }

        public static final Creator<Parameters> CREATOR =

                new Creator<Parameters>() {

                    @Override
                    public Parameters createFromParcel(Parcel in) {

                        return new Parameters(in);
                    }

                    @Override
                    public Parameters[] newArray(int size) {

                        return new Parameters[size];
                    }
                };

        /**
         * Fluent builder that starts from the default constructor, so mode defaults to NEW_REVIEW
         * and every other field to null.
         */
        public static class Builder {

            private Parameters parameters;

            public Builder() { parameters = new Parameters(); }

            public Builder setMode(Mode mode) {

                parameters.mode = mode;

                return this;
            }

            public Builder setContentType(ContentItemType contentType) {

                parameters.contentType = contentType;

                return this;
            }

            public Builder setSerializedGallery(String serializedGallery) {

                parameters.serializedGallery = serializedGallery;

                return this;
            }

            public Builder setSerializedReview(String serializedReview) {

                parameters.serializedReview = serializedReview;

                return this;
            }

            /**
             * The argument is stored as contentId.
             */
            public Builder setContentId(String locationId) {

                parameters.contentId = locationId;

                return this;
            }

            public Parameters parameters() {

                return new Parameters(parameters);
            }
        }
    }

    /**
     * NEW_REVIEW is the only mode that returns the gallery as a result and that pops back to
     * browse from the toolbar button; READ_ONLY hides that button.
     */
    public enum Mode {

        NEW_REVIEW,
        EXISTING_REVIEW,
        READ_ONLY
    }

    /**
     * Result extra under which exitGallery puts the serialized gallery in NEW_REVIEW mode.
     */
    public static final String EXTRA_GALLERY =
            "com.ixdador.android.GALLERY";

    /**
     * Intent extra key for the Parameters; onCreate throws when the intent lacks it.
     */
    private static final String PARAMETERS_KEY = Parameters.class.getCanonicalName();

    private Parameters launchParameters;

    /**
     * Sub-screen currently shown; read by the toolbar button and by back handling.
     */
    private GallerySubFragment      currentSubFragment;
    /**
     * Live fragment, asked for its amended gallery before screens switch.
     */
    private BaseGalleryFragment     currentFragmentInstance;
    private PhotoGallery            gallery;

    private Uri                     selectedImageUri;

    /**
     * Set when a capture returns a URI, cleared by checkForNewPhoto.
     */
    private boolean                 editInProgress;
    private Review                  review;

    private Toolbar                 toolbar;
    private TextView titleView;

    private TextView                navigationItem;

    /**
     * Starts the activity without waiting for a result, whatever the mode.
     */
    public static void launchIxdadorGalleryActivity(Context context, Parameters parameters) {

        Intent intent = new Intent(context, IxdadorGalleryActivity.class);

        intent.putExtra(PARAMETERS_KEY, parameters);

        context.startActivity(intent);
    }

    /**
     * Only NEW_REVIEW is started for a result with REQUEST_VIEW_GALLERY, matching the only mode in
     * which exitGallery sets one.
     */
    public static void launchIxdadorGalleryActivity(Fragment fragment, Parameters parameters) {

        Intent intent = new Intent(fragment.getActivity(), IxdadorGalleryActivity.class);

        intent.putExtra(PARAMETERS_KEY, parameters);

        if (parameters.mode == Mode.NEW_REVIEW) {

            fragment.startActivityForResult(intent, IxdadorConstants.REQUEST_VIEW_GALLERY);

        } else {

            fragment.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ixdador_gallery);

        if (!getIntent().hasExtra(PARAMETERS_KEY)) {

            throw new RuntimeException("You must specify parameters in which to run this activity. " +
                                       "Please use the launchIxdadorGalleryActivity(...) helper method.");
        }

        launchParameters = getIntent().getParcelableExtra(PARAMETERS_KEY);

        // A serialized gallery takes priority; without one, a contentId must be present or the
        // activity finishes.
        if (launchParameters.serializedGallery != null){

            gallery = POJOUtils.fromSerializable(launchParameters.serializedGallery, PhotoGallery.class);

        } else if (launchParameters.contentId == null) {

            finish();
        }

        setupGallery();
    }

    private void setupGallery() {

        if( gallery == null ) {
            gallery = new PhotoGallery();
        }

        if (gallery.getPhotos() == null) {

            gallery.setPhotos(new ArrayList<LocationPhoto>());
        }

        // The review is deserialized only from non-empty text; with no review, galleryPhotoEdited
        // sends nothing.
        if (!TextUtils.isEmpty(launchParameters.serializedReview)) {

            review = POJOUtils.fromSerializable(launchParameters.serializedReview, Review.class);

            // Tags and items are cleared on this copy, which is the one galleryPhotoEdited later
            // sends.
            review.tags  = null;
            review.items = null;
        }

        editInProgress   = false;

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        titleView = (TextView) toolbar.findViewById(R.id.title);
        navigationItem = (TextView) toolbar.findViewById(R.id.menu_navigation_item);

        // Read-only mode hides the toolbar button; every other mode wires it to
        // transitionToNextFragment.
        if(launchParameters.mode == Mode.READ_ONLY) {

            navigationItem.setVisibility(View.GONE);
        } else {

            final ContentItemType itemType = launchParameters.contentType;
            navigationItem.setOnClickListener(

                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The "add" analytics event is logged only for review content.
                            if(itemType == ContentItemType.REVIEW){
                                Analytics.getInstance().logButtonPress("add");
                            }

                            transitionToNextFragment();
                        }
                    }
            );
        }

        FontChanger.changeTypeface(this, toolbar, "Roboto-Regular.ttf");

        // Set directly because the three-argument transitionToFragment below updates neither
        // currentSubFragment nor currentFragmentInstance.
        currentSubFragment = GallerySubFragment.BROWSE_GALLERY;

        // Not added to the back stack, so browse is the bottom screen that edit screens pop back
        // to.
        transitionToFragment(getBrowseGalleryFragment(), currentSubFragment.toString(), false);
    }

    /**
     * Toolbar button action: on browse it exits the gallery; on edit it takes the amended gallery
     * and, for new reviews only, pops back to browse and refreshes it, while other modes stay on
     * the edit screen.
     */
    private void transitionToNextFragment(){

        switch( currentSubFragment ) {

            case BROWSE_GALLERY:
                exitGallery();
                return;

            case EDIT_PHOTO:

                // Relies on setCurrentSubFragment having made the edit fragment current.
                gallery = currentFragmentInstance.provideAmendedContent();

                if (launchParameters.mode == Mode.NEW_REVIEW) {

                    getSupportFragmentManager().popBackStack();
                    updateBrowseGalleryFragment(false);
                }

                return;

            default:
                return;
        }
    }

    /**
     * Pulls the outgoing fragment's edits into gallery and stages any captured photo first, so the
     * next fragment is built from the current gallery. Browse reuses the tagged fragment without
     * stacking it; edit is always a new instance on the back stack, so back returns to browse.
     */
    private void transitionToFragment(GallerySubFragment nextSubFragment){

        gallery = currentFragmentInstance.provideAmendedContent();

        checkForNewPhoto();

        switch( nextSubFragment ) {

            case BROWSE_GALLERY:

                transitionToFragment(currentFragmentInstance = getBrowseGalleryFragment(),
                                     nextSubFragment.toString(),
                                     false);

                return;

            case EDIT_PHOTO:

                transitionToFragment(currentFragmentInstance = getNewFragmentInstance(nextSubFragment),
                                     nextSubFragment.toString(),
                                     true);

                return;

            default:
                return;
        }
    }

    /**
     * Replaces the container content under the given tag, the same tag getBrowseGalleryFragment
     * and setCurrentSubFragment look fragments up by.
     */
    private void transitionToFragment(Fragment fragment, String tag, boolean addToBackStack) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        ApplicationUtils.setFragmentTransition(fragmentTransaction);

        fragmentTransaction.replace(R.id.fragment_container, fragment, tag);

        if (addToBackStack) {
            fragmentTransaction.addToBackStack("");
        }

        fragmentTransaction.commit();
    }

    /**
     * Returns null for any sub-screen other than the two handled here.
     */
    private BaseGalleryFragment getNewFragmentInstance(GallerySubFragment nextSubFragment){

        BaseGalleryFragment fragment = null;

        switch( nextSubFragment ) {

            case BROWSE_GALLERY:

                fragment = BrowseGalleryFragment.newInstance(gallery,
                                                             launchParameters.mode,
                                                             launchParameters.contentType,
                                                             launchParameters.contentId);
                break;

            case EDIT_PHOTO:

                fragment = EditPhotoFragment.newInstance(gallery, launchParameters.mode);
                break;
        }

        return fragment;
    }

    /**
     * Only NEW_REVIEW sets RESULT_OK with the serialized gallery; other modes finish without
     * setting a result.
     */
    private void exitGallery() {

        if( launchParameters.mode == Mode.NEW_REVIEW ) {

            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_GALLERY, POJOUtils.toSerializable(gallery));

            setResult(RESULT_OK, resultIntent);
        }

        finish();
    }

    /**
     * The title shows only when the navigation text is non-empty; otherwise it hides and the
     * button keeps its previous text. The button is re-enabled every time, and the navigation icon
     * is replaced only when one is given.
     */
    private void setBaseFrameParameters(BaseFrameParameters parameters){

        if (!TextUtils.isEmpty(parameters.getNavigationItemText())) {

            titleView.setVisibility(View.VISIBLE);
            titleView.setText(parameters.getTitleText());

            navigationItem.setText(parameters.getNavigationItemText());
        } else{
            titleView.setVisibility(View.GONE);
        }

        getMenuNavigationItem().setEnabled(true);

        Drawable navigationIcon = parameters.getNavigationIcon();

        if( navigationIcon != null ) {

            toolbar.setNavigationIcon(parameters.getNavigationIcon());
        }
    }

    /**
     * Turns the captured URI into a new LocationPhoto with an id built from the system clock and
     * stages it as the gallery's photo under edit. Clearing the flag first keeps onResumeFragments
     * from reopening the editor for the same capture.
     */
    private void checkForNewPhoto(){

        if( editInProgress ){

            editInProgress = false;

            LocationPhoto photo = new LocationPhoto();
            photo.setImageUrl(selectedImageUri.toString());
            photo.setId(StorageUtils.getFilenameFromSystemClock());

            gallery.setUndergoingEditPhoto(photo);
        }
    }

    /**
     * Static, so one callback is shared by every instance of this activity; setReview points it at
     * the current review before each PUT.
     */
    private static final ReviewEditedCallback reviewEditedCallback = new ReviewEditedCallback();

    /**
     * Called by a fragment when a photo is edited or, with destroy, marked for deletion. Resets
     * mutablePhotos, lets the review configure the request, shows progress and sends the PUT; the
     * outcome returns through onReviewEdited.
     */
    @Override
    public void galleryPhotoEdited(LocationPhoto photo, boolean destroy) {

        if( review != null ) {

            ProgressDialogManager.showProgressDialog();

            review.mutablePhotos    = new ArrayList<>();

            review.configureForEditPhotoRequest(photo, destroy);

            reviewEditedCallback.setReview(review);
            review.httpPut(reviewEditedCallback);
        }
    }

    /**
     * Handles only events whose review id is non-empty and equals the held review's id. From
     * browse it takes that fragment's gallery and flags a deletion; from edit it pops the edit
     * screen. Then edits are marked submitted, destroyed photos removed and browse refreshed.
     */
    @Subscribe
    public void onReviewEdited(ReviewEditedEvent event) {

        Review review = event.getReview();

        if (isReviewPertinent(review)) {

            boolean photoDeleted = false;

            if (currentSubFragment == GallerySubFragment.BROWSE_GALLERY) {
                gallery          = currentFragmentInstance.provideAmendedContent();
                photoDeleted     = true;
            }

            if (currentSubFragment == GallerySubFragment.EDIT_PHOTO) {
                getSupportFragmentManager().popBackStack();
            }

            gallery.onPhotoEditsSubmitted();

            deletePhotosFromGallery(review);
            updateBrowseGalleryFragment(photoDeleted);
        }
    }

    /**
     * Removes each photo of the edited review whose destroy flag is true; a null flag counts as
     * not destroyed.
     */
    private void deletePhotosFromGallery(Review editedReview){

        for( LocationPhoto photo : editedReview.mutablePhotos ){

            Boolean destroy = photo.getDestroy();

            if (destroy != null && photo.getDestroy()) {

                gallery.deletePhoto(photo.getId());
            }
        }
    }

    /**
     * Updates the browse fragment in place and makes it current, falling back to a full transition
     * only when getBrowseGalleryFragment yields null.
     */
    private void updateBrowseGalleryFragment(boolean photoDeleted){

        BrowseGalleryFragment browseGalleryFragment = getBrowseGalleryFragment();

        if( browseGalleryFragment != null ) {

            browseGalleryFragment.setGallery(gallery);
            browseGalleryFragment.setPhotoDeleted(photoDeleted);

            currentFragmentInstance = browseGalleryFragment;

        } else{
            transitionToFragment(GallerySubFragment.BROWSE_GALLERY);
        }
    }

    /**
     * Prefers the fragment already held under the browse tag so its state is kept; otherwise
     * builds a new one from the current gallery.
     */
    private BrowseGalleryFragment getBrowseGalleryFragment() {

        BrowseGalleryFragment browseGalleryFragment =

                (BrowseGalleryFragment) getSupportFragmentManager()
                        .findFragmentByTag(GallerySubFragment.BROWSE_GALLERY.toString());

        return browseGalleryFragment == null ? (BrowseGalleryFragment) getNewFragmentInstance(GallerySubFragment.BROWSE_GALLERY)
                                             : browseGalleryFragment;
    }

    private boolean isReviewPertinent(Review review) {

        return review != null && isReviewIdPertinent(review.getId());
    }

    private boolean isReviewIdPertinent(String reviewId) {

        return !TextUtils.isEmpty(reviewId) && reviewId.equals(review.getId());
    }

    /**
     * Runs once fragments have resumed, so a capture recorded by onPhotoCaptured opens the editor
     * only after the fragments are active again.
     */
    @Override
    protected void onResumeFragments() {

        super.onResumeFragments();

        if(editInProgress) {

            transitionToFragment(GallerySubFragment.EDIT_PHOTO);
        }
    }

    /**
     * A null URI leaves all state unchanged.
     */
    @Override
    public void onPhotoCaptured(Uri selectedImageUri) {

        if (selectedImageUri != null) {

            this.selectedImageUri = selectedImageUri;
            editInProgress          = true;
        }
    }

    /**
     * Bus registration and progress-dialog binding last only from onStart to onStop, so bus events
     * posted while stopped do not reach onReviewEdited.
     */
    @Override
    protected void onStart() {

        super.onStart();

        IxdadorApplication.getBus().register(this);
        ProgressDialogManager.onStart(this, toolbar);
    }

    @Override
    protected void onStop() {

        super.onStop();

        IxdadorApplication.getBus().unregister(this);
        ProgressDialogManager.onStop(this);
    }

    /**
     * A fragment reports the sub-screen it shows; it is found under the same tag used when it was
     * added, and its frame parameters restyle the toolbar.
     */
    @Override
    public void setCurrentSubFragment(GallerySubFragment currentSubFragment) {

        this.currentSubFragment = currentSubFragment;

        currentFragmentInstance =

            (BaseGalleryFragment) getSupportFragmentManager().findFragmentByTag(currentSubFragment.toString());

        setBaseFrameParameters(currentFragmentInstance.provideBaseFrameParameters());
    }

    /**
     * Lets a fragment request another sub-screen through the full transition path.
     */
    @Override
    public void overrideBaseControl(GallerySubFragment gallerySubFragment) {

        transitionToFragment(gallerySubFragment);
    }

    /**
     * The capture result comes back through onPhotoCaptured.
     */
    @Override
    public void addPhotoToGallery() {

        capturePhoto();
    }

    @Override
    public Toolbar getToolbar() {

        return toolbar;
    }

    /**
     * Both getters look the view up again in the toolbar instead of returning the cached fields.
     */
    @Override
    public TextView getTitleView() {

        return (TextView) toolbar.findViewById(R.id.title);
    }

    @Override
    public Button getMenuNavigationItem() {

        return (Button) toolbar.findViewById(R.id.menu_navigation_item);
    }

    /**
     * From browse, back leaves through exitGallery so NEW_REVIEW still returns its result;
     * elsewhere the default pops the edit screen.
     */
    @Override
    public void onBackPressed() {

        if(launchParameters.contentType == ContentItemType.REVIEW) {

            Analytics.getInstance().logButtonPress("cancel");
        }

        if (currentSubFragment == GallerySubFragment.BROWSE_GALLERY) {

            exitGallery();

        } else {

            super.onBackPressed();
        }
    }
}
