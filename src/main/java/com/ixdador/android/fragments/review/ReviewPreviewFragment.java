/*
 * Shows the final preview step of a review, built from the shared MobileReviewAdapter, with an
 * anonymous checkbox, editable summary and job title fields, and links to edit photos or ratings.
 * newInstance puts the adapter, serialized, and a ReviewState into the fragment arguments, and
 * onCreate reads them back. flushEdits copies the on-screen values into the adapter whenever the
 * adapter is replaced, state is saved or the amended content is requested. Photo edits go to the
 * gallery activity and come back through onActivityResult, which updates the adapter's photos and
 * redraws the layout.
 */
package com.ixdador.android.fragments.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.IxdadorGalleryActivity;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.analytics.AnalyticsObserver;
import com.ixdador.android.analytics.AnalyticsTimeTracker;
import com.ixdador.android.application.IxdadorConstants;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.data.models.PhotoGallery;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.enums.EmployeeStatus;
import com.ixdador.android.data.models.review.MobileReviewAdapter;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.views.ObservableScrollView;
import com.ixdador.android.views.reviews.EditableFullMobileReviewLayout;

import java.util.ArrayList;

public class ReviewPreviewFragment extends BaseReviewFragment implements
		EditableFullMobileReviewLayout.EditCompanyReviewListener {
	/**
	 * Format string for the title; onCreate passes the location name as its only format argument.
	 */
	private static final int TITLE_TEXT_RES_ID = R.string.review_title_review_prompt;
	private static final int NAVIGATION_TEXT_RES_ID = R.string.submit_button;
	private static final int NAVIGATION_ICON_RES_ID = R.drawable.ic_close;
	/**
	 * Bundle key for the ReviewState in both the fragment arguments and the saved instance state;
	 * the value stored is the enum ordinal.
	 */
	public static final String ARG_REVIEW_STATE = "review_state";

	private EditableFullMobileReviewLayout reviewLayout;
	private LinearLayout jobTitleLayout;
	private CheckBox submitAnonymouslyCheckBox;
	private InputMethodManager inputMethodManager;
	private View rootView;
	/**
	 * Decides how editReviewImages launches the gallery; it stays null when there are neither
	 * arguments nor saved state.
	 */
	private ReviewState state;

	/**
	 * Marks this fragment as the REVIEW_PREVIEW step for the base class.
	 */
	public ReviewPreviewFragment() {
		setReviewSubFragment(ReviewSubFragment.REVIEW_PREVIEW);
	}

	/**
	 * Creates a new instance of this fragment with the given state
	 *
	 * @param adapter mobile review adapter
	 * @param state review state
	 * @return new instance of this fragment
	 */
	public static ReviewPreviewFragment newInstance(
			MobileReviewAdapter adapter, ReviewState state) {
		ReviewPreviewFragment fragment = new ReviewPreviewFragment();
		Bundle args = new Bundle();
		args.putString(ARG_REVIEW_ADAPTER,
				POJOUtils.toSerializable(adapter));
		// Stored as an ordinal, so reordering the ReviewState constants would change the meaning
		// of values already saved.
		args.putInt(ARG_REVIEW_STATE, state.ordinal());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation both the adapter and the state come from the arguments; on recreation
		// only the state is read here, from the saved bundle.
		if (savedInstanceState == null) {
			Bundle arguments = getArguments();
			if (arguments != null) {
				String serializedReviewAdapter = arguments
						.getString(ARG_REVIEW_ADAPTER);
				// This runs before onCreateView, so reviewLayout is still null and the flush and
				// refresh inside setReviewAdapter do nothing yet.
				setReviewAdapter(POJOUtils.fromSerializable(
						serializedReviewAdapter, MobileReviewAdapter.class));
				state = ReviewState.values()[arguments.getInt(ARG_REVIEW_STATE)];
			}
		} else {
			// restore state
			state = ReviewState.values()[savedInstanceState
					.getInt(ARG_REVIEW_STATE)];
		}
		// Kept so onPause can hide the soft keyboard.
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		getFrameParameters().setTitleText(
				String.format(
						getResources().getString(TITLE_TEXT_RES_ID),
						getReviewAdapter().getLocationName()));
		getFrameParameters().setNavigationItemText(
				getResources().getString(NAVIGATION_TEXT_RES_ID));
		getFrameParameters().setNavigationIcon(
				getResources().getDrawable(NAVIGATION_ICON_RES_ID));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_review_preview, container,
				false);

		ObservableScrollView scrollView = (ObservableScrollView) rootView
				.findViewById(R.id.review_scroll_view);
		scrollView
				.setScrollListener(new AnalyticsObserver.DummyScrollListener(
						"Company Review Preview"));

		reviewLayout = (EditableFullMobileReviewLayout) rootView
				.findViewById(R.id.review_layout);
		reviewLayout.setEditReviewListener(this);
		// Fills the layout from the adapter now that reviewLayout has been found.
		refreshLayout();

		submitAnonymouslyCheckBox = (CheckBox) rootView
				.findViewById(R.id.submit_anonymously_button);
		jobTitleLayout = (LinearLayout) rootView
				.findViewById(R.id.job_title_layout);
		// The adapter's flag is a Boolean, and a null value is shown as unchecked.
		Boolean anonymous = getReviewAdapter().isAnonymous();
		submitAnonymouslyCheckBox
				.setChecked(anonymous == null ? false : anonymous);
		submitAnonymouslyCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Logs 1 when switched on and 0 when off; the adapter itself only picks up
						// the change later, through flushEdits.
						Analytics.getInstance().logSwitchPress(
								"review_anonymous", isChecked ? 1L : 0L);
					}
				});
		FontChanger.changeTypeface(context, submitAnonymouslyCheckBox,
				"Roboto-Light.ttf");

		// The toolbar navigation icon asks the cancellation listener to cancel the review.
		getToolbarHost().getToolbar().setNavigationOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getCancellationListener().requestCancelReview();
					}
				}
		);

		// Non-employees have no job title, so its field is hidden for them.
		if (getReviewAdapter() != null &&
				getReviewAdapter().getEmployeeStatus() == EmployeeStatus.NON_EMPLOYEE) {
			jobTitleLayout.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void setReviewAdapter(MobileReviewAdapter reviewAdapter) {
		super.setReviewAdapter(reviewAdapter);
		flushEdits();
		refreshLayout();
	}

	public void refreshLayout() {
		// Does nothing until onCreateView has found the review layout.
		if (reviewLayout != null) {
			reviewLayout.setViewParameters(getReviewAdapter());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The adapter changes only on a successful result that carries a gallery with a photo
		// list; any other result leaves the photos as they were.
		if (resultCode == Activity.RESULT_OK) {
			// request code of the review image gallery
			if (requestCode == IxdadorConstants.REQUEST_VIEW_GALLERY) {
				String serializedGallery = data
						.getStringExtra(IxdadorGalleryActivity.EXTRA_GALLERY);
				if (serializedGallery != null) {
					PhotoGallery gallery = POJOUtils.fromSerializable(
							serializedGallery, PhotoGallery.class);
					ArrayList<LocationPhoto> updatedPhotos = gallery.getPhotos();
					if (updatedPhotos != null) {
						getReviewAdapter().setPhotos(updatedPhotos);
						refreshLayout();
					}
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Screen time is tracked from onStart to onStop, and both calls must use the same screen
		// name.
		AnalyticsTimeTracker.getInstance().startTrackingScreen(
				"Company Review Preview");
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsTimeTracker.getInstance().stopTrackingScreen(
				"Company Review Preview");
	}

	@Override
	public void editReviewImages() {
		Analytics.getInstance().logButtonPress("edit_company_photo");

		IxdadorGalleryActivity.Parameters.Builder builder = new IxdadorGalleryActivity.Parameters.Builder()
				.setContentType(ContentItemType.REVIEW);
		// A NEW review opens a gallery built from the adapter's current photos; an EXISTING review
		// passes the stored review and its id instead.
		switch (state) {
		case NEW:
			builder.setMode(IxdadorGalleryActivity.Mode.NEW_REVIEW).setSerializedGallery(
					POJOUtils.toSerializable(newPhotoGallery()));
			break;
		case EXISTING:
			builder.setMode(IxdadorGalleryActivity.Mode.EXISTING_REVIEW)
					.setSerializedReview(
							POJOUtils.toSerializable(getReviewAdapter()
									.getReview()))
					.setContentId(getReviewAdapter().getReview().getId());
			break;
		}
		IxdadorGalleryActivity.launchIxdadorGalleryActivity(this,
				builder.parameters());
	}

	private PhotoGallery newPhotoGallery() {
		// Wraps the adapter's current photos in a gallery, with a hint string for editing
		// captions.
		return new PhotoGallery(getReviewAdapter().getPhotos(), getResources()
				.getString(R.string.review_gallery_edit_caption_hint));
	}

	@Override
	public void editReviewRatings() {
		Analytics.getInstance().logButtonPress("edit_ratings");
		// Hands control to the EDIT_RATINGS step, whose next step is this preview again.
		getNavigationListener().overrideBaseControl(ReviewSubFragment.EDIT_RATINGS);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// preserve edit text field values
		flushEdits();
		// onCreate reads this ordinal back whenever savedInstanceState is non-null.
		outState.putInt(ARG_REVIEW_STATE, state.ordinal());
		super.onSaveInstanceState(outState);
	}

	@Override
	public MobileReviewAdapter provideAmendedContent() {
		// Copies the on-screen values first, so the returned content includes edits not yet
		// flushed.
		flushEdits();
		return super.provideAmendedContent();
	}

	/**
	 * Preserve state by capturing the values in edit text fields
	 */
	private void flushEdits() {
		// reviewLayout and the checkbox are both assigned in onCreateView, so until the view
		// exists the adapter is left untouched.
		if (reviewLayout != null) {
			getReviewAdapter().setAnonymous(submitAnonymouslyCheckBox.isChecked());
			getReviewAdapter().setReviewText(reviewLayout.getReviewSummary());
			getReviewAdapter().setJobTitle(reviewLayout.getJobTitle());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The root view's window token identifies the window whose keyboard is hidden.
		inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}
}
