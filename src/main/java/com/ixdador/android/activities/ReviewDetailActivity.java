/*
 * Shows one review in a scrolling detail screen whose header collapses into the toolbar as the
 * user scrolls. The review comes either serialized in the launch extras or by id through
 * ReviewLoader. The first review received builds a ReviewAdapter and a matching layout, and later
 * loads only refresh that adapter. Separate loader listeners fetch the location organization and a
 * cover photo, each writing into the adapter and then redrawing the layout. Delete and anonymize
 * requests arrive as bus events and go out as HTTP calls whose results also return as bus events,
 * which reach the activity only between onStart and onStop. Whether anything changed is kept in
 * the result intent for the caller.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.callbacks.ReviewDeletedCallback;
import com.ixdador.android.callbacks.ReviewEditedCallback;
import com.ixdador.android.data.models.ContentAction;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.data.models.review.enums.ReviewType;
import com.ixdador.android.data.utils.uri.IxdadorUri;
import com.ixdador.android.events.ContentActionRequestedEvent;
import com.ixdador.android.events.ReviewDeletedEvent;
import com.ixdador.android.events.ReviewEditedEvent;
import com.ixdador.android.events.WebLaunchEvent;
import com.ixdador.android.fragments.companies.LocationProfileFragment;
import com.ixdador.android.loaders.LocationOrganizationLoader;
import com.ixdador.android.loaders.LocationPhotoLoader;
import com.ixdador.android.loaders.ReviewLoader;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.DroidUtils;
import com.ixdador.android.views.ObservableScrollView;
import com.ixdador.android.views.reviews.FullWebReviewLayout;
import com.ixdador.android.views.reviews.ReadOnlyFullMobileReviewLayout;
import com.ixdador.android.views.reviews.ReviewLayout;
import com.squareup.otto.Subscribe;

/**
 * The location and photo loaders use their own listener objects because Java erasure stops one
 * class from implementing LoaderCallbacks twice with different type arguments.
 */
public class ReviewDetailActivity extends IxdadorContentDetailsActivity implements LoaderManager.LoaderCallbacks<Review>{
	// Constants / statics
	public static final String REVIEW_ID = "_review_id_";
	/**
	 * Boolean result extra; it becomes true after an edit launch, a matching delete or a matching
	 * edit event, and the caller reads it through onActivityResult.
	 */
	public static final String EXTRA_DATA_MODIFIED = "com.ixdador.android.DATA_MODIFIED";
	
	/**
	 * The extras stored under these keys are read back with getStringExtra, so the serialized
	 * forms must be strings.
	 */
	private static final String REVIEW_KEY = Review.class.getCanonicalName();
	private static final String REVIEW_LOCATION_ORG_KEY = LocationOrganization.class.getCanonicalName();

	/**
	 * Review and location loaders use these fixed ids, while each photo loader uses its numeric
	 * photo id instead.
	 */
	private static final int REVIEW_LOADER_ID = 0;
	private static final int LOCATION_LOADER_ID = 1;
	private static final String REVIEW_ITEM_ID = "_review_item_id_";
	private static final String LOCATION_PHOTO_ID = "_location_photo_id_";

	private static final ContentItemType contentType = ContentItemType.REVIEW;
	
	/**
	 * Static, so every instance shares them; deleteReview and anonymizeReview set the id or review
	 * on them just before each request.
	 */
	private static final ReviewDeletedCallback reviewDeletedCallback = new ReviewDeletedCallback();
	private static final ReviewEditedCallback reviewEditedCallback = new ReviewEditedCallback();
	
	// Activity launch methods
	public static void launchReviewDetail(Fragment fragment, Review review, LocationOrganization locationOrg){
		Intent intent = new Intent(fragment.getActivity(), ReviewDetailActivity.class);
		intent.putExtra(REVIEW_KEY, POJOUtils.toSerializable(review));
		intent.putExtra(REVIEW_LOCATION_ORG_KEY, POJOUtils.toSerializable(locationOrg));
		
		// The result carrying EXTRA_DATA_MODIFIED is delivered to the fragment under
		// REQUEST_VIEW_REVIEW_DETAILS.
		fragment.startActivityForResult(intent, IxdadorConstants.REQUEST_VIEW_REVIEW_DETAILS);
	}
	
	public static void launchReviewDetail(Activity activity, Review review, LocationOrganization locationOrg){
		Intent intent = new Intent(activity, ReviewDetailActivity.class);
		intent.putExtra(REVIEW_KEY, POJOUtils.toSerializable(review));
		intent.putExtra(REVIEW_LOCATION_ORG_KEY, POJOUtils.toSerializable(locationOrg));

		activity.startActivityForResult(intent, IxdadorConstants.REQUEST_VIEW_REVIEW_DETAILS);
	}
	
	/**
	 * Id-based launches return no result; the item id is passed on to ReviewLoader by
	 * onCreateLoader.
	 */
	public static void launchReviewDetail(Context context, String reviewId, String reviewItemId){
		Intent intent = new Intent(context, ReviewDetailActivity.class);
		intent.putExtra(REVIEW_ID, reviewId);
		intent.putExtra(REVIEW_ITEM_ID, reviewItemId);

		context.startActivity(intent);
	}
	
	/**
	 * Records the caller class so onCreate can tell whether the launch came from IxdadorUri.
	 */
	public static void launchReviewDetail(Context context, Class caller, String reviewId){
		Intent intent = new Intent(context, ReviewDetailActivity.class);
		intent.putExtra(REVIEW_ID, reviewId);
		DroidUtils.setCaller(intent, caller);

		context.startActivity(intent);
	}
	
	// Local vars
	private Toolbar toolbar;
	private ObservableScrollView reviewContainer;
	private View protectedArea;
	private FrameLayout coverImage;
	private TextView companyNameText;
	private TextView companyAddressText;
	private TextView reviewAuthorText;
	
	/**
	 * Pixel sizes read in onCreate; scroll derives every header offset from them.
	 */
	private float headerHeight;
	private int toolbarHeight;
	
	private ReviewLayout reviewLayout;
	
	private ReviewAdapter reviewAdapter;
	private LocationOrganization locationOrg;
	private LoaderManager.LoaderCallbacks<Cursor> locationLoaderListener;
	private LoaderManager.LoaderCallbacks<LocationPhoto> photoLoaderListener;
	
	/**
	 * Starts false, so the first setResult in onCreate reports no change.
	 */
	private boolean dataModified;
	private Intent resultIntent;
	
	private boolean launchedByUri;
	
	// Lifecycle methods
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review_detail);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundResource(R.drawable.toolbar_gradient_bg);
		// With fillSolid false only the gradient layers get alpha 255 and the solid layer stays
		// transparent over the expanded header.
		changeToolbarColor(255);
		DroidUtils.setNavigationIcon(this, toolbar, R.drawable.ic_back, 0);
		// The title stays hidden until scroll fully collapses the header.
		getTitleView().setVisibility(View.GONE);
		FontChanger.changeTypeface(this, toolbar, "Roboto-Regular.ttf");
		
		reviewContainer = (ObservableScrollView) findViewById(R.id.review_scroll_view);
		// Each scroll goes first to the analytics listener, then to this activity's header
		// animation.
		reviewContainer.setScrollListener(new AnalyticsObserver.DummyScrollListener("Review Details"){
			@Override
			public void scroll(float yy, int height) {
				super.scroll(yy, height);
				ReviewDetailActivity.this.scroll(yy, height);
			}
		});
		
		launchedByUri = IxdadorUri.class.equals(DroidUtils.getCaller(getIntent()));
		
		//Set up the review loader...
		//If we have a constructed review object in the extras, we'll go with that.
		//Otherwise, we'll load the review from a remote source.
		reviewAdapter = null;
		
		initPhotoLoaderListener();
		initLocationLoaderListener();
		
		// Both extras must be present; an empty location string leaves locationOrg null, so
		// initAdapter falls back to loading it.
		if(getIntent().hasExtra(REVIEW_KEY) && getIntent().hasExtra(REVIEW_LOCATION_ORG_KEY)){
			Review review = POJOUtils.fromSerializable(getIntent().getStringExtra(REVIEW_KEY), Review.class);
			String serializedLocationOrg = getIntent().getStringExtra(REVIEW_LOCATION_ORG_KEY);
			if(!TextUtils.isEmpty(serializedLocationOrg)){
				locationOrg = POJOUtils.fromSerializable(serializedLocationOrg, LocationOrganization.class);
			}
	
			initAdapter(review);
		}
		else if(getIntent().hasExtra(REVIEW_ID)){
			// Without a ready review the screen stays empty until the review loader delivers one
			// to onLoadFinished.
			loadReview(getIntent().getStringExtra(REVIEW_ID), getIntent().getStringExtra(REVIEW_ITEM_ID));
		}
		else{
			// Launching with neither extra set is a programming error and crashes the screen at
			// once.
			throw new RuntimeException("No review was set when this class launched. Abend.");
		}
		
		headerHeight = getResources().getDimensionPixelSize(R.dimen.company_prof_header_height);
		toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
		
		// Setting a result now means a caller that gets back without any change still receives
		// RESULT_OK with the flag false.
		resultIntent = new Intent();
		setResult();
	}

	/**
	 * Only the first adapter returned is used; a null or empty array leaves reviewAdapter null, so
	 * the next onLoadFinished tries initAdapter again.
	 */
	private void initAdapter(Review review) {
		ReviewAdapter[] reviewAdapters = ReviewAdapter.createAdapters(this, review);
		if(reviewAdapters != null && reviewAdapters.length > 0){
			reviewAdapter = reviewAdapters[0];
			addReviewLayout();
			
			//Try to load locationOrg just in case we have a review but need to sync the employer
			if(locationOrg == null){
				loadLocationOrg();
			}
			else{
				updateLocationOrg();
			}
		}		
	}
	
	private void initPhotoLoaderListener(){
		photoLoaderListener = new LoaderManager.LoaderCallbacks<LocationPhoto>(){
			@Override
			public Loader<LocationPhoto> onCreateLoader(int id, Bundle args) {
				String photoId = args.getString(LOCATION_PHOTO_ID);
				// Runs only after loadCoverPhoto has started the loader, and that method needs
				// reviewAdapter, so the adapter is never null here.
				return new LocationPhotoLoader(ReviewDetailActivity.this, photoId, contentType.getUiName(ReviewDetailActivity.this, 2), reviewAdapter.getReview().getId());
			}

			@Override
			public void onLoadFinished(Loader<LocationPhoto> loader, LocationPhoto data) {
				// A null photo leaves the current cover and layout as they are.
				if(data != null){
					setCoverPhoto(data);
				}
			}

			@Override
			public void onLoaderReset(Loader<LocationPhoto> loader) { }	
		};
	}
	
	private void initLocationLoaderListener(){
		locationLoaderListener = new LoaderManager.LoaderCallbacks<Cursor>(){

			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				return new LocationOrganizationLoader(ReviewDetailActivity.this, DroidUtils.getBundleValue(args, ""));
			}
   
			public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
				LocationOrganizationLoader loLoader = (LocationOrganizationLoader) cursorLoader;
				LocationOrganization locationOrganization = loLoader.getLocation();
				// Writes the adapter and title and starts the cover load only when the loaded
				// organization is not equal to the current one.
				if(locationOrganization != null && !locationOrganization.equals(locationOrg)){
					locationOrg = locationOrganization;
					updateLocationOrg();
				}

			}

			public void onLoaderReset(Loader<Cursor> cursorLoader) { }
		};
	}

	/**
	 * Reloads by the adapter's current review id and drops the item id; it does nothing until an
	 * adapter exists, which covers an id launch whose first load is still running.
	 */
	private void loadReview(){
		if(reviewAdapter != null){
			String reviewId = reviewAdapter.getReview().getId();
			if(!TextUtils.isEmpty(reviewId)){
				loadReview(reviewId, null);
			}
		}
	}
	
	private void loadReview(String reviewId, String reviewItemId){
		Bundle args = new Bundle();
		args.putString(REVIEW_ID, reviewId);
		args.putString(REVIEW_ITEM_ID, reviewItemId);

		// restartLoader loads again each time, so the review shows its edits when this screen
		// comes back from the edit screen.
		getSupportLoaderManager().restartLoader(REVIEW_LOADER_ID, args, this);
	}
	
	/**
	 * Changes that arrive before the first adapter exists go through initAdapter instead, so this
	 * ignores a null adapter.
	 */
	private void updateAdapter(Review review){
		if(reviewAdapter != null){
			reviewAdapter.setReview(review);
			reviewAdapter.notifyReviewChanged();

			refreshReviewLayout();
			
			loadCoverPhoto();
		}
	}
	
	private void updateLocationOrg(){
		if(reviewAdapter != null){
			reviewAdapter.setLocationOrganization(locationOrg);
			// The location name sets the toolbar title, which scroll shows only once the header
			// collapses.
			getTitleView().setText(reviewAdapter.getLocationName());
			loadCoverPhoto();
		}
	}
	
	/**
	 * MOBILE reviews get the read-only mobile layout and every other type gets the web layout.
	 */
	private void addReviewLayout(){
		switch(reviewAdapter.getReviewType()){
			case MOBILE:
				reviewLayout = new ReadOnlyFullMobileReviewLayout(this);
				break;
			default:
				reviewLayout = new FullWebReviewLayout(this);
				break;
		}
		
		reviewLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 
				FrameLayout.LayoutParams.WRAP_CONTENT));

		// Clears any earlier layout so the scroll view keeps only one child, the current review.
		if(reviewContainer.getChildCount() > 0){
			reviewContainer.removeAllViews();
		}
			
		reviewContainer.addView(reviewLayout);
		refreshReviewLayout();
		resetUserOptions();

		//Get pointers to all of this important junk
		protectedArea = reviewLayout.findViewById(R.id.details_layout);
		// The header views are looked up only after the layout is attached and filled, and scroll
		// needs them to be non-null.
		fillProtectedArea(0f);
		
		coverImage = (FrameLayout) reviewLayout.findViewById(R.id.cover_image_layout);
		companyNameText = (TextView) reviewLayout.findViewById(R.id.name_text);
		// Tapping the company name posts a web launch for the location's URL, and does nothing
		// while locationOrg is still null.
		companyNameText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(locationOrg != null){
					LocationProfileFragment.Parameters.Builder parametersBuilder = new LocationProfileFragment.Parameters.Builder();
					parametersBuilder.setLoadMode(LocationProfileFragment.LoadMode.FROM_ID);
					parametersBuilder.setLoadData(locationOrg.getId());
					IxdadorApplication.getBus().post(new WebLaunchEvent(locationOrg.getLocation().getWebUrl(), locationOrg.getName()));
				}
			}
		});
		
		companyAddressText = (TextView) reviewLayout.findViewById(R.id.address_text);
		reviewAuthorText = (TextView) reviewLayout.findViewById(R.id.metadata);
	}
	
	/**
	 * Acts only while the adapter has no cover, loading the first photo id or else redrawing with
	 * no cover.
	 */
	private void loadCoverPhoto(){
		LocationPhoto coverPhoto = reviewAdapter.getCoverPhoto();
		if(coverPhoto == null){
			if(reviewAdapter.hasPhotos()){
				Bundle args = new Bundle();
				String photoId = reviewAdapter.getPhotoIds().get(0);
				args.putString(LOCATION_PHOTO_ID, photoId);
				// The photo id must parse as an int or this throws NumberFormatException;
				// initLoader reuses an existing loader with that id, so repeat calls get its
				// cached result back instead of a new fetch.
				getSupportLoaderManager().initLoader(Integer.parseInt(photoId), args, photoLoaderListener);
			}
			else{
				setCoverPhoto(null);
			}
		}
	}
	
	private void setCoverPhoto(LocationPhoto photo){
		// Clears earlier photos first, so a null photo leaves the adapter with no cover.
		reviewAdapter.resetPhotos();
		if(photo != null){
			reviewAdapter.setCoverPhoto(photo);
		}
		refreshReviewLayout();
	}
	
	private void loadLocationOrg(){
		if(reviewAdapter != null){
			String locationId = reviewAdapter.getLocationId();
			if(!TextUtils.isEmpty(locationId)) {
				Bundle args = new Bundle();
				args.putString("contentId", locationId);
				// Besides loading the organization locally, it asks LocationProfileActivity to
				// sync that location's profile.
				getSupportLoaderManager().initLoader(LOCATION_LOADER_ID, args, locationLoaderListener);
				LocationProfileActivity.syncLocationProfile(this, locationId);
			}
		}
	}
	
	private void refreshReviewLayout(){
		reviewLayout.setViewParameters(reviewAdapter);
	}
	
	/**
	 * Example with headerHeight 300, toolbarHeight 56 and a protected area 100 high: scrollY 150
	 * is above the area (150 < 200) and resets everything, scrollY 222 gives changeY 22 over
	 * maxChangeY 44, so ratio 0.5 and toolbar alpha 128, and from scrollY 244 the header is fully
	 * collapsed.
	 */
	private void scroll(float scrollY, int height) {
		final float maxChangeY;
		final float changeY;

		// The gradual branch runs only while height is below 1 and scrollY is less than
		// headerHeight minus toolbarHeight.
		if((height < 1) && (scrollY < (headerHeight - toolbarHeight))){
			getTitleView().setVisibility(View.GONE);
			
			//Header still partly visible
			float heightAboveProtectedArea = (headerHeight - protectedArea.getHeight());
			
			if(scrollY < heightAboveProtectedArea){
				//We're above the protected area
				protectedArea.setTranslationY(0);
				fillProtectedArea(0f);
				changeToolbarColor(255);
				
				setCompanyNamePadding(0f);
				companyAddressText.setAlpha(1f);
				reviewAuthorText.setAlpha(1f);
			}
			else{
				//Scrolling the protected area itself
				//Ratio is heightScrolled / max height to scroll
				maxChangeY = Math.max(1, protectedArea.getHeight() - toolbarHeight);
				// The offset is max(0, scrollY - heightAboveProtectedArea), the same value the
				// collapsed branch uses, so crossing into that branch causes no jump.
				changeY = Math.max(0, -(heightAboveProtectedArea - scrollY));
				protectedArea.setTranslationY(changeY);
				final float ratio = Math.min(1f, Math.max(0f, changeY / maxChangeY));
				fillProtectedArea(ratio);
				setCompanyNamePadding(ratio);

				final float alpha = 1f - ratio;
				changeToolbarColor(Math.round(255f * alpha));
				companyAddressText.setAlpha(alpha);
				reviewAuthorText.setAlpha(alpha);
			}
			
		}
		else{
			//Collapse the header fully
			protectedArea.setTranslationY(scrollY - (headerHeight - protectedArea.getHeight()));
			fillProtectedArea(1f);
			changeToolbarColor(255, true);
			getTitleView().setVisibility(View.VISIBLE);
			setCompanyNamePadding(1f);
			companyAddressText.setAlpha(0f);
			reviewAuthorText.setAlpha(0f);
		}
		
		//Scroll cover image at a 2:1 ratio
		coverImage.setTranslationY(scrollY * 0.5f);
	}
	
	// Fades in the solid layer of the protected area's background by the given ratio
    private void fillProtectedArea(float ratio){
    	// The background must be a LayerDrawable or the cast throws; only the layer with id
    	// layer_solid gets the fade.
    	LayerDrawable layerDrawable = (LayerDrawable) protectedArea.getBackground();
    	
    	int layers = layerDrawable.getNumberOfLayers();
    	for(int i = 0; i < layers; i++){
    		if(layerDrawable.getId(i) == R.id.layer_solid){
    			layerDrawable.getDrawable(i).setAlpha(Math.round(255f * ratio));
    		}
    	}
	}
    
    public void changeToolbarColor(int alpha){
    	changeToolbarColor(alpha, false);
    }
    
    /**
     * With fillSolid false the solid layer is forced transparent and the other layers take alpha;
     * with true every layer takes alpha, making the toolbar opaque once collapsed.
     */
    public void changeToolbarColor(int alpha, boolean fillSolid){
    	LayerDrawable layerDrawable = (LayerDrawable) toolbar.getBackground();
    	
    	int layers = layerDrawable.getNumberOfLayers();
    	for(int i = 0; i < layers; i++){
    		layerDrawable.getDrawable(i).setAlpha(layerDrawable.getId(i) == R.id.layer_solid && !fillSolid ? 0 : alpha);
    	}
    }

    private void setCompanyNamePadding(float ratio){
		//Move the name text left to coincide with the title text
		float currentPadding = protectedArea.getPaddingLeft();
		float desiredPadding = getResources().getDimension(R.dimen.default_padding);
		float paddingDiff = desiredPadding - currentPadding;
		float padding = ratio * paddingDiff;
		// At ratio 1 the name's horizontal shift equals default_padding minus the area's left
		// padding, which lines it up with the toolbar title.
		companyNameText.setTranslationX(Math.round(padding));
		
		//Move the name text to the top of the screen
		currentPadding = protectedArea.getPaddingTop();
		// Integer division; for example, a toolbar 56 high, a name 20 high and a top padding of 16
		// give 36 / 2 - 16 = 2 pixels at ratio 1.
		paddingDiff = ((toolbarHeight - companyNameText.getHeight()) / 2) - currentPadding;
		padding = ratio * paddingDiff;
		companyNameText.setTranslationY(Math.round(padding));
	}
	
    //Subscribers
    @Subscribe public void onContentActionRequested(ContentActionRequestedEvent event){
		// Only REVIEW items with DELETE or ANONYMIZE act here; every other type or action is
		// ignored.
		switch(event.getItemType()){
			case REVIEW:
				switch(event.getAction()){
					case DELETE:
						Analytics.getInstance().logButtonPress("delete");
						deleteReview();
						break;
					case ANONYMIZE:
						Analytics.getInstance().logButtonPress("make_anonymous");
						anonymizeReview();
						break;
				}
				break;
		}
	}
    
	// Action methods
	private void editReview(){
		// Only MOBILE reviews can be edited here; the flag is set before the launch, and onStart
		// reloads the review when the screen comes back.
		if(reviewAdapter.getReviewType() == ReviewType.MOBILE){
			setDataModified(true);
			ReviewCompanyActivity.launch(this, reviewAdapter);
		}
	}
	
	private void showDeleteReviewConfirmationDialog(){
		showConfirmationDialog(reviewAdapter.getReview().getId(), ContentItemType.REVIEW, ContentAction.DELETE);
	}
	
	private void deleteReview(){
		ProgressDialogManager.showProgressDialog();
		reviewDeletedCallback.setReviewId(reviewAdapter.getReview().getId());
		// The review id on the shared callback is what it reports for this request.
		reviewAdapter.getReview().httpDelete(reviewDeletedCallback);
	}
	
	@Subscribe public void onReviewDeleted(ReviewDeletedEvent event){
		String reviewId = event.getReviewId();
		// Deletes of other reviews, which reach every subscriber on the shared bus, are ignored; a
		// match closes the screen with the modified flag set.
		if(isReviewIdPertinent(reviewId)){
			setDataModified(true);
			finish();
		}
	}
	
	private void showAnonymizeReviewConfirmationDialog(){
		showConfirmationDialog(reviewAdapter.getReview().getId(), ContentItemType.REVIEW, ContentAction.ANONYMIZE);
	}
	
	private void anonymizeReview(){
		ProgressDialogManager.showProgressDialog();

		// The adapter's review is sent as a copy marked anonymous, and the adapter is not changed
		// until onReviewEdited gets the result.
		Review review = reviewAdapter.flushReview();
		
		Review copy = new Review();
		copy.copyFrom(review, true, false);
		copy.anonymous = true;

		reviewEditedCallback.setReview(copy);
		copy.httpPut(reviewEditedCallback);
	}
	
	@Subscribe public void onReviewEdited(ReviewEditedEvent event){
		Review review = event.getReview();
		// On a match the adapter and layout are updated, and the menu options are rebuilt from the
		// new review.
		if(isReviewPertinent(review)){
			reviewAdapter.setReview(review);
			reviewAdapter.notifyReviewChanged();
			refreshReviewLayout();
			resetUserOptions();
			
			setDataModified(true);
		}
	}

	private boolean isReviewPertinent(Review review){
		return (review != null) && isReviewIdPertinent(review.getId()); 

	}
	
	private boolean isReviewIdPertinent(String reviewId){
		// Reads reviewAdapter without a null check; an empty or null id never matches.
		return !TextUtils.isEmpty(reviewId) && reviewId.equals(reviewAdapter.getReview().getId());
	}
	
	@Override
	public Loader<Review> onCreateLoader(int id, Bundle args) {
		String reviewId = args.getString(REVIEW_ID);
		String reviewItemId = args.getString(REVIEW_ITEM_ID);
		
		return new ReviewLoader(this, reviewId, reviewItemId);
	}
	
	@Override
	public void onLoadFinished(Loader<Review> loader, Review data) {
		// A null result is ignored; the first review builds the adapter and layout, and later ones
		// only refresh them.
		if(data != null){
			if(reviewAdapter == null){
				initAdapter(data);
			}
			else{
				updateAdapter(data);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Review> loader) { }

	private void resetUserOptions(){
		initUserOptionsManager(reviewAdapter);
	}
	
	// Metadata methods
	@Override
	public int getEditableContentTitle() {
		return 0;
	}
	
	@Override
	public int getReadOnlyContentTitle() {
		return 0;
	}

	@Override
	public void editContent() {
		Analytics.getInstance().logButtonPress("edit");
		editReview();
	}

	@Override
	public void deleteContent() {
		showDeleteReviewConfirmationDialog();
	}

	@Override 
	public void anonymizeContent() {
		showAnonymizeReviewConfirmationDialog();
	}

	@Override 
	public void reportContent() {
		// Reporting only logs the button press.
		Analytics.getInstance().logButtonPress("report");
		//TODO: Reporting...
	}

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	public TextView getTitleView() {
		return (TextView) toolbar.findViewById(R.id.title); 
	}

	@Override
	public Button getMenuNavigationItem() {
		return (Button) toolbar.findViewById(R.id.menu_navigation_item);
	}
	
	private void setDataModified(boolean dataModified){
		// setResult is called only when the value changes.
		if(this.dataModified != dataModified) {
			this.dataModified = dataModified;
			setResult();
		}
	}
	
	private void setResult() {
		resultIntent.putExtra(EXTRA_DATA_MODIFIED, dataModified);
		// Always RESULT_OK; the caller learns of changes from the extra alone.
		setResult(Activity.RESULT_OK, resultIntent);
	}

    @Override
    protected void onStart() {
        super.onStart();
		// Every start fetches the review again, so returning from another screen shows the latest
		// data.
		loadReview();
        AnalyticsTimeTracker.getInstance().startTrackingScreen("Review Details");
        // Bus events posted while the activity is stopped do not reach it.
        IxdadorApplication.getBus().register(this);
        ProgressDialogManager.onStart(this, toolbar);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTimeTracker.getInstance().stopTrackingScreen("Review Details");
        IxdadorApplication.getBus().unregister(this);
        ProgressDialogManager.onStop(this);
    }

    //Subscribers
	@Subscribe public void onProfilesRequestedEvent(ProfileLoaderManager.RequestedEvent event) {
		// The activity starts the profile load when asked and passes the loaded profiles to the
		// layout once it exists.
		ProfileLoaderManager.get(this).startLoading();
	}

	@Subscribe public void onProfilesLoadedEvent(ProfileLoaderManager.LoadedEvent event) {
		if(reviewLayout != null){
			reviewLayout.handleProfilesLoadedEvent(event);
		}
	}

}
