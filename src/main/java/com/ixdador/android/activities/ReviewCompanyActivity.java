/*
 * Hosts a multi-step editor for a review of a company location, starting either a fresh review
 * from a location extra or an existing one from a serialized adapter extra or a cached preference.
 * The shared fields reviewAdapter, currentSubFragment, currentFragmentInstance and state carry the
 * review between steps. Each fragment reports itself through setCurrentSubFragment. The toolbar
 * action then folds that fragment's edits into the adapter and replaces it with the next step, or
 * submits when there is no next step. New reviews are posted through ReviewUploadService once its
 * ready event arrives on the event bus. Edited reviews are sent by HTTP PUT, and the activity
 * finishes when the matching ReviewEditedEvent comes back; both events are received only between
 * onStart and onStop.
 */
package com.ixdador.android.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.callbacks.ReviewEditedCallback;
import com.ixdador.android.callbacks.ReviewPostedCallback;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.enums.EmployeeStatus;
import com.ixdador.android.data.models.review.MobileReviewAdapter;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.events.ReviewEditedEvent;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.ReviewEvents;
import com.ixdador.android.fragments.review.BaseReviewFragment;
import com.ixdador.android.fragments.review.CancelConfirmationDialog;
import com.ixdador.android.fragments.review.EditLocationTagRatingsFragment;
import com.ixdador.android.fragments.review.EmployeeStatusDialog;
import com.ixdador.android.fragments.review.ReviewCancellationListener;
import com.ixdador.android.fragments.review.ReviewLocationTagsFragment;
import com.ixdador.android.fragments.review.ReviewPreviewFragment;
import com.ixdador.android.fragments.review.ReviewState;
import com.ixdador.android.fragments.review.ReviewSubFragment;
import com.ixdador.android.fragments.review.ReviewSubmittedDialog;
import com.ixdador.android.loaders.LocationPhotoLoader;
import com.ixdador.android.loaders.ReviewLoader;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.net.utils.FormDataUtils;
import com.ixdador.android.sync.ReviewUploadService;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.ui.ProgressDialogManager;
import com.ixdador.android.utils.ApplicationUtils;
import com.ixdador.android.utils.Preferences;
import com.squareup.otto.Subscribe;

import retrofit.mime.MultipartTypedOutput;

public class ReviewCompanyActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Review>,
		BaseReviewFragment.SubFragmentNavigationListener, EmployeeStatusDialog.EmployeeStatusSelectedListener,
		IxdadorToolbarHost, ReviewCancellationListener, ReviewSubmittedDialog.DialogDismissedListener {

	/**
	 * Used only to get the UI name passed to LocationPhotoLoader.
	 */
	private static final ContentItemType contentType = ContentItemType.REVIEW;
	private static final ReviewPostedCallback reviewPostedCallback = new ReviewPostedCallback();
	/**
	 * Static, so it is shared by every instance of this activity; submitEditedReview sets its
	 * review before each PUT.
	 */
	private static final ReviewEditedCallback reviewEditedCallback = new ReviewEditedCallback();

	/**
	 * These keys name both the launch extras and the entries written in onSaveInstanceState.
	 */
	public static final String EXTRA_REVIEW_ADAPTER = "com.ixdador.android.REVIEW_ADAPTER";
	private static final String ARG_LOCATION_PHOTO_ID = "_location_photo_id_";
	public static final String EXTRA_LOCATION_ORG = "com.ixdador.android.LOCATION_ORG";
	public static final String EXTRA_REVIEW_STATE = "com.ixdador.android.REVIEW_STATE";

	/**
	 * The working copy of the review. It is replaced by the current fragment's amended content on
	 * every transition and is read by each new fragment when that fragment is created.
	 */
	private MobileReviewAdapter reviewAdapter;
	private LocationOrganization locationOrg;
	private LoaderManager.LoaderCallbacks<LocationPhoto> photoLoaderListener;
	/**
	 * Set only by setCurrentSubFragment; the fragment instance is found by a tag equal to the
	 * enum's toString.
	 */
	private ReviewSubFragment currentSubFragment;
	/**
	 * Chooses the submit path and decides whether onStart reloads the review from the review
	 * loader.
	 */
	private ReviewState state;
	private BaseReviewFragment currentFragmentInstance;

	private Toolbar toolbar;
	private TextView centeredTitleView;
	private TextView titleView;
	private TextView navigationItem;

	/**
	 * Opening with an adapter extra leads to the EXISTING flow, which starts at the preview step.
	 */
	public static void launch(Context context, ReviewAdapter reviewAdapter) {
		Intent intent = new Intent(context, ReviewCompanyActivity.class);
		intent.putExtra(EXTRA_REVIEW_ADAPTER, POJOUtils.toSerializable(reviewAdapter));
		context.startActivity(intent);
	}

	public static void launch(Context context, LocationOrganization locationOrg) {
		Intent intent = new Intent(context, ReviewCompanyActivity.class);
		intent.putExtra(EXTRA_LOCATION_ORG, POJOUtils.toSerializable(locationOrg));
		// Contexts other than an Application, such as an Activity passed as a Context, start
		// without the new-task flag.
		if (context instanceof Application) {
			//If we're calling startActivity from the Application context, we need to provide FLAG_ACTIVITY_NEW_TASK
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void launch(Activity activity, LocationOrganization locationOrg) {
		Intent intent = new Intent(activity, ReviewCompanyActivity.class);
		intent.putExtra(EXTRA_LOCATION_ORG, POJOUtils.toSerializable(locationOrg));
		// The caller gets the outcome under REQUEST_CREATE_REVIEW; the shown code sets RESULT_OK
		// only in onReviewEdited.
		activity.startActivityForResult(intent, IxdadorConstants.REQUEST_CREATE_REVIEW);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_review_company);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) toolbar.findViewById(R.id.title);
		navigationItem = (TextView) toolbar.findViewById(R.id.menu_navigation_item);
		navigationItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transitionToNextFragment();
			}
		});

		centeredTitleView = (TextView) findViewById(R.id.centered_text);

		FontChanger.changeTypeface(this, toolbar, "Roboto-Regular.ttf");
		FontChanger.changeTypeface(this, centeredTitleView, "Roboto-Regular.ttf");

		// Created before any flow starts, because loadCoverPhoto passes these callbacks to the
		// loader manager.
		initPhotoLoaderListener();

		// The first fragment is built only on first creation; on recreation the fragment manager
		// restores the fragments, so only the fields are read back here.
		if (savedInstanceState == null) {
			// A location extra takes precedence over an adapter extra when both are present.
			if (getIntent().hasExtra(EXTRA_LOCATION_ORG)) {
				String serializedLocationOrg = getIntent().getStringExtra(EXTRA_LOCATION_ORG);
				locationOrg = POJOUtils.fromSerializable(serializedLocationOrg, LocationOrganization.class);
				if (locationOrg != null) {
					// Starting NEW review area
					state = ReviewState.NEW;
					newReviewSequence();
				}
			} else {	// Starting EXISTING review area
				// Without either extra, the draft cached in preferences is used instead.
				boolean useCached = false;
				String serializedAdapter;
				if (getIntent().hasExtra(EXTRA_REVIEW_ADAPTER)) {
					serializedAdapter = getIntent().getStringExtra(EXTRA_REVIEW_ADAPTER);
				} else {
					useCached = true;
					serializedAdapter = Preferences.getPreference(R.string.cache_review_key, null);
				}
				reviewAdapter = POJOUtils.fromSerializable(serializedAdapter, MobileReviewAdapter.class);
				if (reviewAdapter != null) {
					// If useCached then we'll consider this a new review
					state = useCached ? ReviewState.NEW : ReviewState.EXISTING;
					locationOrg = reviewAdapter.getLocationOrganization();
					existingReviewSequence();
				}
			}
		} else {
			String serializedAdapter = savedInstanceState.getString(EXTRA_REVIEW_ADAPTER);
			reviewAdapter = POJOUtils.fromSerializable(serializedAdapter, MobileReviewAdapter.class);

			String serializedLocationOrg = savedInstanceState.getString(EXTRA_LOCATION_ORG);
			locationOrg = POJOUtils.fromSerializable(serializedLocationOrg, LocationOrganization.class);

			// State is stored by ordinal, so reordering the ReviewState constants would map saved
			// bundles onto different states.
			int stateOrdinal = savedInstanceState.getInt(EXTRA_REVIEW_STATE);
			state = ReviewState.values()[stateOrdinal];
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(EXTRA_REVIEW_ADAPTER, POJOUtils.toSerializable(reviewAdapter));
		outState.putString(EXTRA_LOCATION_ORG, POJOUtils.toSerializable(locationOrg));
		outState.putInt(EXTRA_REVIEW_STATE, state.ordinal());
	}

	/**
	 * The photo loader needs a non-null reviewAdapter, because it reads the review id when the
	 * loader is created.
	 */
	private void initPhotoLoaderListener() {
		photoLoaderListener = new LoaderManager.LoaderCallbacks<LocationPhoto>() {
			@Override
			public Loader<LocationPhoto> onCreateLoader(int id, Bundle args) {
				final String photoId = args.getString(ARG_LOCATION_PHOTO_ID);
				return new LocationPhotoLoader(ReviewCompanyActivity.this, photoId,
						contentType.getUiName(ReviewCompanyActivity.this, 2), reviewAdapter.getReview().getId());
			}

			@Override
			public void onLoadFinished(Loader<LocationPhoto> loader, LocationPhoto data) {
				// A null result leaves the current cover photo unchanged.
				if (data != null) {
					setCoverPhoto(data);
				}
			}

			@Override
			public void onLoaderReset(Loader<LocationPhoto> loader) {
			}
		};
	}

	/**
	 * The first step, LOCATION_TAGS, is committed without a back-stack entry, so pressing back
	 * there leaves the activity unless the fragment handles it. The employee status dialog opens
	 * over it, and its answer arrives in employeeStatusSelected.
	 */
	private void newReviewSequence() {
		reviewAdapter = new MobileReviewAdapter(new Review(), locationOrg);	// new review chain
		currentSubFragment = ReviewSubFragment.LOCATION_TAGS;
		transitionToFragment(getNewFragmentInstance(currentSubFragment), currentSubFragment.toString(), false);
		showEmployeeStatusDialog();

		ReviewEvents.REVIEW_FLOW_STARTED newReviewEvent = new ReviewEvents.REVIEW_FLOW_STARTED(getClass().getName());
		// locationOrg was checked by onCreate but may still be null when this is reached from a
		// cached draft.
		if (locationOrg != null) {
			newReviewEvent.addEventValue(CustomEventTrackerCallback.key_location_key, locationOrg.getId());
		}
		newReviewEvent.addEventValue(CustomEventTrackerCallback.key_question_version, getString(R.string.review_question_version));
		newReviewEvent.publishEvent();
	}

	private void existingReviewSequence() {
		// Existing reviews open straight on the preview step, also without a back-stack entry.
		currentSubFragment = ReviewSubFragment.REVIEW_PREVIEW;
		transitionToFragment(getNewFragmentInstance(currentSubFragment), currentSubFragment.toString(), false);
	}

	private void showEmployeeStatusDialog() {
		EmployeeStatusDialog dialog = EmployeeStatusDialog.newInstance(reviewAdapter.getLocationName());
		dialog.show(getSupportFragmentManager(), "");
	}

	private void setBaseFrameParameters(BaseFrameParameters parameters) {
		// Two toolbar layouts. With non-empty navigation text, the left title and the action
		// button show; with null or empty text, only the centered title shows.
		if (!TextUtils.isEmpty(parameters.getNavigationItemText())) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(parameters.getTitleText());
			navigationItem.setVisibility(View.VISIBLE);
			navigationItem.setText(parameters.getNavigationItemText());
			centeredTitleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.GONE);
			navigationItem.setVisibility(View.GONE);
			centeredTitleView.setVisibility(View.VISIBLE);
			centeredTitleView.setText(parameters.getTitleText());
		}
		// The button is re-enabled each time a fragment reports itself, whatever state a previous
		// step left it in.
		getMenuNavigationItem().setEnabled(true);
		toolbar.setNavigationIcon(parameters.getNavigationIcon());
	}

	private void transitionToNextFragment() {
		ReviewSubFragment nextSubFragment = currentSubFragment.getNextSubFragment();
		transitionToFragment(nextSubFragment);
	}

	/**
	 * This performs the fragment transition and does some fragment-specific pre-processing of the data.
	 * A null nextSubFragment submits the review instead.
	 */
	private void transitionToFragment(ReviewSubFragment nextSubFragment) {
		// The outgoing fragment's edits must be read before it is replaced, or they are lost. This
		// needs currentFragmentInstance to have been set by setCurrentSubFragment.
		reviewAdapter = currentFragmentInstance.provideAmendedContent(); // updating adapter with the data from the fragment we are currently on...
		// "done" is logged when leaving EDIT_RATINGS, whether the flow moves on to another step or
		// submits.
		if (currentSubFragment == ReviewSubFragment.EDIT_RATINGS) {
			Analytics.getInstance().logButtonPress("done");
		}
		if (nextSubFragment == null) {
			Analytics.getInstance().logButtonPress("save");
			submitReview();
		} else {
			transitionToFragment(getNewFragmentInstance(nextSubFragment), nextSubFragment.toString(), true);
		}
	}

	private void transitionToFragment(BaseReviewFragment fragment, String tag, boolean addToBackStack) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		ApplicationUtils.setFragmentTransition(fragmentTransaction);
		// The tag is the enum's toString, which setCurrentSubFragment later uses to look up the
		// fragment.
		fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
		// Back-stack entries let back return to the previous step; the two initial steps are
		// committed without one.
		if (addToBackStack) {
			fragmentTransaction.addToBackStack("");
		}
		fragmentTransaction.commit();
	}

	/**
	 * Returns null for any enum value not listed in the switch.
	 */
	private BaseReviewFragment getNewFragmentInstance(ReviewSubFragment nextSubFragment) {
		BaseReviewFragment fragment = null;
		switch (nextSubFragment) {
			case REVIEW_PREVIEW:
				// Each fragment receives the adapter as it is at creation, which is why
				// transitionToFragment refreshes the adapter first.
				fragment = ReviewPreviewFragment.newInstance(reviewAdapter, state);
				break;
			case LOCATION_TAGS:
				fragment = ReviewLocationTagsFragment.newInstance(reviewAdapter, locationOrg);
				break;
			case EDIT_RATINGS:
				fragment = EditLocationTagRatingsFragment.newInstance(reviewAdapter);
				break;
			default:
				break;
		}
		return fragment;
	}

	private void submitReview() {
		// Any state other than NEW or EXISTING submits nothing.
		switch (state) {
			case NEW:
				ReviewEvents.REVIEW_CREATED event = new ReviewEvents.REVIEW_CREATED(getClass().getName());
				event.addEventValue(CustomEventTrackerCallback.key_company_key, locationOrg.getId());
				event.addEventValue(CustomEventTrackerCallback.key_question_version, getString(R.string.review_question_version));
				event.publishEvent();

				submitNewReview();
				break;
			case EXISTING:
				submitEditedReview();
				break;
			default:
				break;
		}
	}



	private void submitNewReview() {
		// Only starts the service; posting waits until onPostServiceReady receives the service's
		// ready event on the bus.
		Intent startService = new Intent(this, ReviewUploadService.class);
		startService(startService);
	}

	@Subscribe
	public void onPostServiceReady(ReviewUploadService.ServiceReadyEvent event) {
		ReviewUploadService service = event.getService();
		// The multipart body is built only as a check. If it is null, nothing is posted and the
		// activity stays open; otherwise the adapter itself is handed to the service.
		MultipartTypedOutput typedReview = FormDataUtils.getMultiPartRequestBody(reviewAdapter);
		if (typedReview != null) {
			Toast.makeText(this, R.string.review_submitted_toast, Toast.LENGTH_LONG).show();
			service.postNewReview(reviewAdapter);
			finish();
		}
	}

	private void submitEditedReview() {
		// The progress dialog remains until the activity finishes or ProgressDialogManager hides
		// it.
		ProgressDialogManager.showProgressDialog();
		// flushReview(true) produces the Review that is PUT; the callback keeps it so the result
		// can be matched to this review.
		Review review = reviewAdapter.flushReview(true);
		reviewEditedCallback.setReview(review);
		review.httpPut(reviewEditedCallback);
	}

	@Subscribe
	public void onReviewEdited(ReviewEditedEvent event) {
		Review review = event.getReview();
		// Events for other reviews are ignored, because matching is done by review id.
		if (isReviewPertinent(review)) {
			setResult(Activity.RESULT_OK, new Intent());
			finish();
		}
	}

	/**
	 * Called from the review loader's result. It swaps in the fresh review, pushes it to the
	 * visible fragment, and then resolves the cover photo.
	 */
	private void updateAdapter(Review review) {
		if (reviewAdapter != null) {
			reviewAdapter.setReview(review);
			reviewAdapter.notifyReviewChanged();
			refreshReviewLayout();
			loadCoverPhoto();
		}
	}

	private boolean isReviewPertinent(Review review) {
		return review != null && isReviewIdPertinent(review.getId());
	}

	private boolean isReviewIdPertinent(String reviewId) {
		// An empty id never matches, even if the adapter's review id is also empty.
		return !TextUtils.isEmpty(reviewId) && reviewId.equals(reviewAdapter.getReview().getId());
	}

	private void loadCoverPhoto() {
		LocationPhoto coverPhoto = reviewAdapter.getCoverPhoto();
		// Nothing is loaded if the adapter already holds a cover photo.
		if (coverPhoto == null) {
			if (reviewAdapter.hasPhotos()) {
				Bundle args = new Bundle();
				String photoId = reviewAdapter.getPhotoIds().get(0);
				args.putString(ARG_LOCATION_PHOTO_ID, photoId);
				// The first photo id doubles as the loader id, so it must parse as an int; for
				// example, "123" uses loader 123. initLoader reuses an existing loader with that
				// id.
				getSupportLoaderManager().initLoader(Integer.parseInt(photoId), args, photoLoaderListener);
			} else {
				// With no photos, the cover is cleared and the layout is still refreshed.
				setCoverPhoto(null);
			}
		}
	}

	private void setCoverPhoto(LocationPhoto photo) {
		// Photos are reset before the new cover is set, so a null photo leaves no cover at all.
		reviewAdapter.resetPhotos();
		if (photo != null) {
			reviewAdapter.setCoverPhoto(photo);
		}
		refreshReviewLayout();
	}

	private void refreshReviewLayout() {
		currentFragmentInstance.setReviewAdapter(reviewAdapter);
	}

	@Override
	public void onBackPressed() {
		// The cast is made only for steps whose enum flags back handling. A true return from the
		// fragment consumes the press.
		if (currentSubFragment != null && currentSubFragment.isHandleBackPress() && ((OnBackPressedListener) currentFragmentInstance).onBackPressed()) {
			return;	// Fragment has handled the back-press, so we shouldn't let the system do it for us
		}
		super.onBackPressed();
	}

	@Override
	public Loader<Review> onCreateLoader(int id, Bundle args) {
		// Loads the review by the adapter's current review id, so the adapter must be set before
		// onStart.
		return new ReviewLoader(this, reviewAdapter.getReview().getId());
	}

	@Override
	public void onLoadFinished(Loader<Review> loader, Review data) {
		if (data != null) {
			updateAdapter(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Review> loader) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loader id 0 is used for the review. NEW reviews have nothing on the server to reload.
		if (state != ReviewState.NEW) {
			getSupportLoaderManager().initLoader(0, new Bundle(), this);
		}
		// Registration here and unregistration in onStop bound when the @Subscribe methods can
		// fire.
		IxdadorApplication.getBus().register(this);
		ProgressDialogManager.onStart(this, toolbar);
	}

	@Override
	protected void onStop() {
		super.onStop();
		IxdadorApplication.getBus().unregister(this);
		ProgressDialogManager.onStop(this);
	}

	@Override
	public void employeeStatusSelected(EmployeeStatus employeeStatus) {
		// The value always goes into the adapter; it reaches the fragment's fields only while the
		// location-tags step is current.
		reviewAdapter.setEmployeeStatus(employeeStatus);
		if (currentSubFragment == ReviewSubFragment.LOCATION_TAGS) {
			((ReviewLocationTagsFragment) currentFragmentInstance).setEmployeeStatus(employeeStatus);
		}
	}

	@Override
	public void jobTitleEntered(String jobTitle) {
		// The job title follows the same rule as employee status.
		reviewAdapter.setJobTitle(jobTitle);
		if (currentSubFragment == ReviewSubFragment.LOCATION_TAGS) {
			((ReviewLocationTagsFragment) currentFragmentInstance).setJobTitle(jobTitle);
		}
	}

	@Override
	public void setCurrentSubFragment(ReviewSubFragment currentSubFragment) {
		this.currentSubFragment = currentSubFragment;
		// Fragments call this when they become current, so the toolbar follows the visible step.
		currentFragmentInstance = (BaseReviewFragment) getSupportFragmentManager().findFragmentByTag(currentSubFragment.toString());
		setBaseFrameParameters(currentFragmentInstance.provideBaseFrameParameters());
	}

	@Override
	public void overrideBaseControl(ReviewSubFragment reviewSubFragment) {
		// Lets a fragment jump to any step, or pass null to submit directly.
		transitionToFragment(reviewSubFragment);
	}

	@Override
	public Toolbar getToolbar() {
		return toolbar;
	}

	@Override
	public TextView getTitleView() {
		// Looked up on every call rather than returning the cached titleView.
		return (TextView) toolbar.findViewById(R.id.title);
	}

	@Override
	public Button getMenuNavigationItem() {
		// Cast to Button, whereas the navigationItem field holds the same view as a TextView.
		return (Button) toolbar.findViewById(R.id.menu_navigation_item);
	}

	@Override
	public void requestCancelReview() {
		// Only asks for confirmation; cancelReview runs if the user confirms.
		CancelConfirmationDialog dialog = CancelConfirmationDialog.newInstance(locationOrg);
		dialog.show(getSupportFragmentManager(), "");
	}

	@Override
	public void cancelReview() {
		ReviewEvents.REVIEW_CANCEL reviewAnswerEvent = new ReviewEvents.REVIEW_CANCEL(getClass().getName());
		// Requires locationOrg to be set, as it is in both the new and the existing flows.
		reviewAnswerEvent.addEventValue(CustomEventTrackerCallback.key_location_key, locationOrg.getId());
		reviewAnswerEvent.publishEvent();
		finish();
	}

	@Override
	public void dialogDismissed() {
		// Closes the activity once the submitted-review dialog is dismissed.
		finish();
	}
}
