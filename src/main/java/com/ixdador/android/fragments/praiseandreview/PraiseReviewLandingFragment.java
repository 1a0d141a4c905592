/*
 * Runs a three-panel form screen in one inflated layout: a chooser panel, a praise form that fills
 * a PraiseV2, and a workplace review form that fills a Review. onCreateView picks the first panel
 * from loadMode, and the panels switch among themselves by calling each other's initializer on the
 * same root view, which toggles container visibility and rebuilds listeners. Praise input flows
 * through text, radio and rating listeners into the incomingPraise field, then on submit is
 * serialized into a Bundle for PraiseAndReviewSharedPrefFragment. Review input lives in a local
 * Review captured by listeners, with per-question ratings tracked through view tags, and photo
 * rows get their file paths back through onActivityResult. Submitting a review serializes it into
 * a Bundle for ReviewCompanyLookUpAssociationFragment.
 */
package com.ixdador.android.fragments.praiseandreview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.BusRegistrationManager;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.data.models.AffiliationType;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.PraiseV2;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.review.MobileReviewAdapter;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.data.models.review.ReviewItem;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.fragments.BaseFragment;
import com.ixdador.android.fragments.praiseandreview.review.ReviewCompanyLookUpAssociationFragment;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.StringUtils;

import java.util.ArrayList;

/**
 * Expected to be created through newInstance or with an arguments Bundle, since onCreate reads the
 * load mode back from arguments when they exist.
 */
public class PraiseReviewLandingFragment extends BaseFragment {
	
	/**
	 * Praise being built by the praise form; replaced with a fresh object each time that form is
	 * entered, and written by the form's listeners through this field rather than a local.
	 */
	private PraiseV2 incomingPraise = null;
	/**
	 * Chooses the first panel shown; DEFAULT unless setLoadMode or the arguments Bundle says
	 * otherwise.
	 */
	private LoadMode loadMode = LoadMode.DEFAULT;
	
	/**
	 * Created at construction, so it is built from whatever getPlannedBus returns at that moment.
	 */
	private BusRegistrationManager busRegistrationManager = new BusRegistrationManager(getPlannedBus(), this);
	
	@Override
	public BusRegistrationManager getBusRegistrationManager() {
		return this.busRegistrationManager;
	}
	
	/**
	 * Each value picks the panel that onCreateView shows first.
	 */
	public enum LoadMode {
		DEFAULT,
		PRAISE_SOMEONE,
		REVIEW_WORKPLACE
	}

	/**
	 * Ties each review employment choice to the id of its radio button, so a checked id from the
	 * review radio group can be turned back into a status.
	 */
	public enum EmployeeStatus {
		CURRENT(R.id.radio_current_employee),
		FORMER(R.id.radio_former_employee),
		NON_EMPLOYEE(R.id.radio_not_employee);
		
		EmployeeStatus(int value) {
			this.value = value;
		}
		
		/**
		 * Maps a radio button id back to a status by comparing against the CURRENT and FORMER ids;
		 * anything else, including -1 from a group with nothing checked, becomes NON_EMPLOYEE.
		 */
		public static EmployeeStatus enumFromInt(int status) {
			return (status == CURRENT.value ? CURRENT : (status == FORMER.value ? FORMER : NON_EMPLOYEE)) ;
		}
		
		/**
		 * Holds the radio button resource id; set once by the constructor.
		 */
		int value = 0;
	} 
	
	public PraiseReviewLandingFragment() {		
	}
	
	/**
	 * Stores the mode on the instance without writing it into arguments, so it only lasts if the
	 * fragment is not rebuilt from arguments.
	 */
	public static PraiseReviewLandingFragment newInstance(LoadMode loadMode) {
		PraiseReviewLandingFragment plf = new PraiseReviewLandingFragment();
		plf.setLoadMode(loadMode);
		return plf;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// The stored value is an ordinal into LoadMode; a Bundle lacking the key yields 0,
			// which is DEFAULT, and this overrides any mode set through newInstance.
			loadMode = LoadMode.values()[args.getInt("LOADMODEKEY")];
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_praise_landing, container, false);
		
		// Only one panel initializer runs here; the others run later from button clicks on the
		// same view.
		switch(loadMode) {
			case PRAISE_SOMEONE:
				initializePraiseLoadMode(view);
				break;
			case REVIEW_WORKPLACE:
				initializeReviewLoadMode(view);
				break;
			case DEFAULT:
				initializeDefaultLoadMode(view);
				break;
			default:
				break;
		}
		
		setHasOptionsMenu(false);
		return view;
	}
	
	/**
	 * Builds the praise panel on the shared root view, resetting every field and listener target
	 * so a second entry from the chooser starts a new praise.
	 */
	private void initializePraiseLoadMode(final View view) {
		// assign default values
		incomingPraise = new PraiseV2();
		Profile currentUser = Profile.myProfile(getContext());
		incomingPraise.setThisUserprofile(currentUser.getId());
		incomingPraise.setFullProfile(currentUser);
		
		// Only the praise container is shown; the chooser and review containers are hidden.
		view.findViewById(R.id.praise_review_fragment_container).setVisibility(View.GONE);
		view.findViewById(R.id.praise_fragment_container).setVisibility(View.VISIBLE);
		view.findViewById(R.id.review_fragment_container).setVisibility(View.GONE);
				
		final TextView knowPerson = (TextView)view.findViewById(R.id.praise_question_know_person);
		StringUtils.setSpansForMandatoryField(knowPerson, this.getResources().getString(R.string.praise_association_prompt_v2));
		FontChanger.changeTypeface(this.getContext(), knowPerson, "Roboto-Light.ttf");
		
		final RadioGroup affiliateType = (RadioGroup)view.findViewById(R.id.affiliate_type);
		// The listener is removed before the group is emptied and cleared, because it reads the
		// text of the checked button and a cleared group has none.
		affiliateType.setOnCheckedChangeListener(null);
		affiliateType.removeAllViews();
		affiliateType.clearCheck();
		// Converts the checked button's label into an AffiliationType, so the label strings double
		// as the lookup key.
		affiliateType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {		
	        public void onCheckedChanged(RadioGroup group, int checkedId) {
	            RadioButton button = (RadioButton) group.findViewById(checkedId);
	            incomingPraise.affiliationType = AffiliationType.getAffiliate(button.getText().toString());
	        }
		});
		
		// One radio button per string in the affiliate values array, in array order.
		final String[] aTypeValues = this.getResources().getStringArray(R.array.affiliate_values);
		for (int aindex = 0; aindex < aTypeValues.length; aindex++) {
			AppCompatRadioButton rb = (AppCompatRadioButton)getActivity().getLayoutInflater().inflate(R.layout.fragment_praise_landing_praise_radiobutton, null, false);
			rb.setChecked(false);
			rb.setClickable(true);
			// The array index is used as the view id, so ids run from 0 up to the array length
			// minus one and the mandatory check can treat -1 as nothing selected.
			rb.setId(aindex);
			rb.setText(aTypeValues[aindex]);
			FontChanger.changeTypeface(this.getContext(), rb, "Roboto-Light.ttf");
			affiliateType.addView(rb);
		}
		
		final ScrollView praiseScroll = (ScrollView)view.findViewById(R.id.praise_scroll);
		// Resets the scroll position so a re-entered form starts at its top.
		praiseScroll.scrollTo(0, praiseScroll.getTop());
		
		final TextView questionnamePerson = (TextView)view.findViewById(R.id.praise_question_name_person);
		StringUtils.setSpansForMandatoryField(questionnamePerson, this.getResources().getString(R.string.review_name_prompt_v2));
		FontChanger.changeTypeface(this.getContext(), questionnamePerson, "Roboto-Light.ttf");
		
		// Cleared before its watcher is added; each keystroke copies the whole text into the
		// praise's full name.
		final EditText affiliateName = (EditText)view.findViewById(R.id.affiliate_name);
		affiliateName.setText("");
		FontChanger.changeTypeface(this.getContext(), affiliateName, "Roboto-Light.ttf");
		affiliateName.addTextChangedListener(new TextWatcher() {		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				incomingPraise.setFull_name(affiliateName.getText().toString() );
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) {}
		});
		
		final TextView questionNamecompany = (TextView)view.findViewById(R.id.praise_question_name_company);
		StringUtils.setSpansForMandatoryField(questionNamecompany, this.getResources().getString(R.string.praise_company_prompt_v2));
		FontChanger.changeTypeface(this.getContext(), questionNamecompany, "Roboto-Light.ttf");
		
		final EditText affiliateCompany = (EditText)view.findViewById(R.id.affiliate_company);
		affiliateCompany.setText("");
		FontChanger.changeTypeface(this.getContext(), affiliateCompany, "Roboto-Light.ttf");
		affiliateCompany.addTextChangedListener(new TextWatcher() {		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				incomingPraise.setCompany_name(affiliateCompany.getText().toString() );
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) {}
		});
		
		final TextView questionNameLocation = (TextView)view.findViewById(R.id.praise_question_location);
		StringUtils.setSpansForMandatoryField(questionNameLocation, this.getResources().getString(R.string.praise_location_prompt_v2));
		FontChanger.changeTypeface(this.getContext(), questionNameLocation, "Roboto-Light.ttf");
		
		final EditText affiliateLocation = (EditText)view.findViewById(R.id.affiliate_location);
		affiliateLocation.setText("");
		FontChanger.changeTypeface(this.getContext(), affiliateLocation, "Roboto-Light.ttf");
		affiliateLocation.addTextChangedListener(new TextWatcher() {		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				incomingPraise.setLocation(affiliateLocation.getText().toString() );
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) {}
		});
		
		TextView questionRating = (TextView)view.findViewById(R.id.praise_question_praise);
		FontChanger.changeTypeface(this.getContext(), questionRating, "Roboto-Light.ttf");
		
		// Rating starts at 0 and is not required by the mandatory check.
		AppCompatRatingBar ratingBar = (AppCompatRatingBar)view.findViewById(R.id.affiliate_praise);
		ratingBar.setRating(0);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {		
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Stores the bar's integer progress rather than the float rating passed to this
				// callback.
				incomingPraise.setRating(ratingBar.getProgress());
			}
		});
		
		TextView questionComments = (TextView)view.findViewById(R.id.praise_question_comments);
		FontChanger.changeTypeface(this.getContext(), questionComments, "Roboto-Light.ttf");
		
		final EditText affiliateComments = (EditText)view.findViewById(R.id.affiliate_comments);
		affiliateComments.setText("");
		FontChanger.changeTypeface(this.getContext(), affiliateComments, "Roboto-Light.ttf");
		affiliateComments.addTextChangedListener(new TextWatcher() {		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				incomingPraise.setComment(affiliateComments.getText().toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) {}
		});
		
		// The submit button is tinted by multiplying its background with the colour, leaving the
		// drawable's shape intact.
		final Button submit = (Button)view.findViewById(R.id.submit_praise);
		submit.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.faces_blue), PorterDuff.Mode.MULTIPLY);
		FontChanger.changeTypeface(this.getContext(), submit, "Roboto-Light.ttf");
		submit.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				UIUtill.hideKeyboard(getContext(), submit);
				// Submits only when type, name, company and location are all filled; otherwise
				// shows a dismissable dialog and keeps the form as it is.
				if (checkMandatoryDataEntered()) {
					submitPraise(incomingPraise);
				}
				else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
					alertDialogBuilder.setMessage(R.string.praise_prompt_missing_data);
					alertDialogBuilder.setPositiveButton(R.string.praise_prompt_missing_data_positive_button, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
					});
					
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
			}
			
			// Rating and comments are deliberately not part of this check.
			private boolean checkMandatoryDataEntered() {
				// radio buttons use their index as id, so -1 means nothing is selected
				return ((affiliateType.getCheckedRadioButtonId() != -1) &&  !affiliateName.getText().toString().isEmpty() &&
						!affiliateCompany.getText().toString().isEmpty() && !affiliateLocation.getText().toString().isEmpty());
			}
		});
		
		// Has no background; it leaves the form and returns to the chooser on the same view, and
		// the partly filled praise stays in the field until the praise form is entered again.
		final Button cancle = (Button)view.findViewById(R.id.cancle_praise);
		cancle.setBackground(null);
		FontChanger.changeTypeface(this.getContext(), cancle, "Roboto-Light.ttf");
		cancle.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				UIUtill.hideKeyboard(getContext(), cancle);
				initializeDefaultLoadMode(view);				
			}
		});
	}
	
	/**
	 * Hands the praise to the post landing page under the key "praise"; the praise must be
	 * Serializable for putSerializable.
	 */
	private void submitPraise(PraiseV2 incomingPraise) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("praise", incomingPraise);
		
		swapInPostLandingPage(PraiseAndReviewSharedPrefFragment.MODE.PRAISE_POST_LANDING,
				bundle);		
	}
	
	/**
	 * Builds the review panel; the Review is local and reached only through the listeners below,
	 * so each entry from the chooser starts a new one.
	 */
	private void initializeReviewLoadMode(final View view) {		
		// Marked as a mobile review before any input is collected.
		final Review tempReview = new Review();
		tempReview.mobileReview = true;
		
		view.findViewById(R.id.praise_review_fragment_container).setVisibility(View.GONE);
		view.findViewById(R.id.praise_fragment_container).setVisibility(View.GONE);
		View review = view.findViewById(R.id.review_fragment_container);
		review.setVisibility(View.VISIBLE);
		
		final LinearLayout container = (LinearLayout)view.findViewById(R.id.review_container);
		FontChanger.changeTypeface(this.getContext(), container, "FontAwesome.ttf");
		
		// Its watcher does nothing; the company name and location are read directly from the
		// fields on submit.
		final EditText companyName = (EditText)review.findViewById(R.id.company_name);
		companyName.addTextChangedListener(new TextWatcher() {		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) {}
		});
		
		final EditText companyLocation = (EditText)review.findViewById(R.id.company_location);
		companyLocation.addTextChangedListener(new TextWatcher() {		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void afterTextChanged(Editable s) {}
		});
		
		// A status change records the matching model enum on the review and then rebuilds the
		// question container, which discards ratings already chosen.
		final RadioGroup employeeRadioGroup = (RadioGroup)view.findViewById(R.id.review_employee_status);
		employeeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Uses the group's checked id rather than checkedId, so the mapping follows
				// whatever the group reports at this moment.
				switch(EmployeeStatus.enumFromInt(group.getCheckedRadioButtonId())) {
					case CURRENT:
						tempReview.employeeStatus = com.ixdador.android.data.models.generated.enums.EmployeeStatus.CURRENT_EMPLOYEE;
						break;
					case FORMER:
						tempReview.employeeStatus = com.ixdador.android.data.models.generated.enums.EmployeeStatus.FORMER_EMPLOYEE;
						break;
					case NON_EMPLOYEE:
						tempReview.employeeStatus = com.ixdador.android.data.models.generated.enums.EmployeeStatus.NON_EMPLOYEE;
						break;
				}
				
				// Passes checkedId on to choose which question layout is inflated.
				initializeReviewContainer(checkedId, container, tempReview, employeeRadioGroup);
			}	        
		});		
		
		// Every text change replaces the review's job title with the whole current text.
		final EditText employerJobTitle  = (EditText)review.findViewById(R.id.review_employee_status_comments);
		employerJobTitle.addTextChangedListener(new TextWatcher() {		
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tempReview.jobTitle = s.toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) {}
		});
		
		// initialize the default!
		initializeReviewContainer(EmployeeStatus.CURRENT.value, container, tempReview, employeeRadioGroup);
		
		
		// Adds the first photo row; the review panel starts with the current-employee questions
		// without checking a radio button or setting the review's status.
		initializeReviewPhotoUpload(view);
		
		final Button submitReview = (Button)view.findViewById(R.id.submit_review);
		submitReview.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.blue), PorterDuff.Mode.MULTIPLY);
		FontChanger.changeTypeface(this.getContext(), submitReview, "FontAwesome.ttf");
		// Items are gathered from the question views before validation, so isFilled can see the
		// ratings; location, name and the review's own fill check must all pass.
		submitReview.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				submitReviewFillReviewItems(container, tempReview);							
				if (companyLocation.getText().toString().isEmpty() || companyName.getText().toString().isEmpty() || !tempReview.isFilled()) {
					Toast.makeText(getActivity(), R.string.toast_form_incomplete, Toast.LENGTH_LONG).show();
				}
				else {
					LinearLayout imageContainer = (LinearLayout)view.findViewById(R.id.review_photos);
					ArrayList<LocationPhoto> photos = new ArrayList<LocationPhoto>();
					// Walks every photo row and keeps only rows whose image has a file path stored
					// under the review_photos tag key, which only a successful gallery pick sets.
					for(int childIndex =0; childIndex< imageContainer.getChildCount(); childIndex++) {
						View childContainer = imageContainer.getChildAt(childIndex);
						ImageView childImage = (ImageView)childContainer.findViewById(R.id.imageView);
						EditText childImageCaption = (EditText)childContainer.findViewById(R.id.editText);
						if (childImage.getTag(R.id.review_photos) != null && 
							childImage.getTag(R.id.review_photos).toString() != null &&
							!childImage.getTag(R.id.review_photos).toString().isEmpty())
						{
							LocationPhoto photo = new LocationPhoto();
							// A missing caption is stored as an empty string.
							photo.setCaption((childImageCaption.getText() != null ? childImageCaption.getText().toString() : ""));
							photo.setImageUrl(childImage.getTag(R.id.review_photos).toString());
							photos.add(photo);
						}
					}
					
					// Photos are given to the adapter only when at least one row had a picked
					// image.
					MobileReviewAdapter reviewAdaptor = new MobileReviewAdapter(tempReview);
					if (photos.size() > 0) {
						reviewAdaptor.setPhotos(photos);
					}
					
					// Company name and location are copied onto the review just before it is
					// handed on.
					tempReview.setCompanyName(companyName.getText().toString());
					tempReview.setCompanyLocation(companyLocation.getText().toString());
					
					submitReview(tempReview);
				}
			}	
		});		
		
		final Button cancelReview = (Button)view.findViewById(R.id.cancle_review);
		FontChanger.changeTypeface(this.getContext(), cancelReview, "FontAwesome.ttf");
		cancelReview.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				initializeDefaultLoadMode(view);
			}	
		});
		
		final TextView preReviewText = (TextView)view.findViewById(R.id.html_review);
		preReviewText.setText(Html.fromHtml(getString(R.string.pre_review)));
		FontChanger.changeTypeface(this.getContext(), preReviewText, "FontAwesome.ttf");
	}
	
	/**
	 * Rebuilds the review's item list from the question views, replacing any earlier list, so it
	 * can run on every submit attempt.
	 */
	private void submitReviewFillReviewItems(LinearLayout container, Review tempReview) {
		ArrayList<ReviewItem> items = new ArrayList<ReviewItem>();		
		// The inflated question layout is the container's first child, and each LinearLayout
		// inside it is one question row; other child views are skipped.
		for(int subIndex = 0; subIndex < ((LinearLayout)container.getChildAt(0)).getChildCount(); subIndex++) {
			if (((LinearLayout)container.getChildAt(0)).getChildAt(subIndex) instanceof LinearLayout)
			{
				LinearLayout questionLayouts = (LinearLayout)((LinearLayout)container.getChildAt(0)).getChildAt(subIndex);
				ReviewItem item = new ReviewItem();
				
				// The topic comes from the id of the row's first child, which holds the rating
				// buttons; a row whose id matches none of the three leaves the topic unset.
				switch (questionLayouts.getChildAt(0).getId()) {
					case R.id.job_value :
						item.setTopic(ReviewTopic.JOB);
						break;
					case R.id.int_value :
						item.setTopic(ReviewTopic.INTERVIEW);
						break;
					case R.id.management_value :
						item.setTopic(ReviewTopic.MANAGEMENT);
						break;
				}
			
				// That first child's tag is the last toggle button whose checked state changed,
				// put there by the toggle listener; no tag means the question was never rated, so
				// the rating is UNRATED, while tapping the positive button yields POSITIVE.
				ToggleButton ratingLookup = (ToggleButton)questionLayouts.getChildAt(0).getTag();
				switch(ratingLookup != null ? ratingLookup.getId() : 0) {
					case R.id.negative_button :
						item.setRating(ReviewRating.NEGATIVE);
						break;
					case R.id.neutral_button :
						item.setRating(ReviewRating.NEUTRAL);
						break;
					case R.id.positive_button :
						item.setRating(ReviewRating.POSITIVE);
						break;
					default:
						item.setRating(ReviewRating.UNRATED);
						break;
				}
			
				// The row's second child supplies the default comment text.
				EditText comments = (EditText)questionLayouts.getChildAt(1);
				item.setComment(comments.getText().toString());
				// When rated, the comment is instead read from the review_comment field found two
				// parents above the chosen button, the field that a button click makes visible.
				if (ratingLookup != null) {
					item.setComment(((EditText)((ViewGroup)questionLayouts.findViewById(ratingLookup.getId()).getParent().getParent()).findViewById(R.id.review_comment)).getText().toString());
				}
				items.add(item);
			}
		}
		// An empty list is stored when no question rows are found.
		tempReview.items = items;
	}
	
	/**
	 * Hands the review to the company lookup fragment under the key "review"; the review must be
	 * Serializable.
	 */
	private void submitReview(Review review) {
		Fragment frag = new ReviewCompanyLookUpAssociationFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("review", review);
		frag.setArguments(bundle);
		
		((MainActivity)getActivity()).swapFragment(frag, false);		
	}
	
	/**
	 * Sets up the photo rows with one row present from the start, and a button that adds more rows
	 * up to a cap.
	 */
	private void initializeReviewPhotoUpload(final View view) {
		final LinearLayout uploadContainer = (LinearLayout)view.findViewById(R.id.review_photos);		
		final Button addUploadSection = (Button)view.findViewById(R.id.addAnotherPhoto);		
		FontChanger.changeTypeface(this.getContext(), addUploadSection, "FontAwesome.ttf");
		
		uploadContainer.addView(initializeIndividualUploadContainer(getActivity().getLayoutInflater(), addUploadSection, uploadContainer));
		addUploadSection.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// A click adds a row while there are fewer than 10; at 10 rows the click adds
				// nothing and hides the add button, which a row removal shows again.
				if (uploadContainer.getChildCount() < 10) {
					uploadContainer.addView(initializeIndividualUploadContainer(getActivity().getLayoutInflater(), addUploadSection, uploadContainer));
				}
				else {
					addUploadSection.setVisibility(View.GONE);
				}
				
				// Scrolling is posted so it runs after the new row has been laid out, letting the
				// scroll reach the real bottom.
				final ScrollView scroll = (ScrollView)view.findViewById(R.id.scrollView);
				scroll.post(new Runnable() { 
		             public void run() { 
		            	 scroll.fullScroll(View.FOCUS_DOWN); 
		             } 
				});
			}	
		});		
	}
	
	/**
	 * Replaces the question area with the layout for the given employment status and wires each
	 * rating row's toggle buttons.
	 */
	private void initializeReviewContainer(int status, LinearLayout container, final Review tempReview, final RadioGroup employeeRadioGroup) {
		// Clearing first means a status change discards the earlier questions along with their
		// ratings and comments.
		container.removeAllViews();	
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		View content;
		EmployeeStatus incoming = EmployeeStatus.enumFromInt(status);
		// Shared by every rating button; it records the changed button as the tag of its row,
		// which submitReviewFillReviewItems later reads as that row's rating.
		final CompoundButton.OnCheckedChangeListener toggleButtonListener= new CompoundButton.OnCheckedChangeListener () {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView instanceof ToggleButton) {
					ToggleButton tb = (ToggleButton)buttonView;
					// The button's own tag is its row, set by updateToggleButton, so a button that
					// has never been part of a group update has no row and records nothing.
					LinearLayout tbParent = (LinearLayout) tb.getTag();
					if (tbParent != null) {
						// The tag is replaced on every checked-state change, checked or not, so
						// the most recent change wins.
						tbParent.setTag(buttonView);
						Log.i(this.getClass().toString(), "button clicked : " + buttonView.getId());
					}
				}
			}		
		};
		
		// CURRENT and FORMER use the same employee layout with job, interview and management rows;
		// every other status uses the non-employee layout with only the interview row.
		switch(incoming) {
			case CURRENT:
				content = inflater.inflate(R.layout.fragment_praise_landing_review_container_employee, null);
				
				LinearLayout jobVal = (LinearLayout)content.findViewById(R.id.job_value);
				initializeToggleButton(jobVal, toggleButtonListener, container);
				
				LinearLayout interviewVal = (LinearLayout)content.findViewById(R.id.int_value);
				initializeToggleButton(interviewVal, toggleButtonListener, container);
				
				LinearLayout managementVal = (LinearLayout)content.findViewById(R.id.management_value);
				initializeToggleButton(managementVal, toggleButtonListener, container);
				
				break;
			case FORMER:
				content = inflater.inflate(R.layout.fragment_praise_landing_review_container_employee, null);
				
				LinearLayout formerJobVal = (LinearLayout)content.findViewById(R.id.job_value);
				initializeToggleButton(formerJobVal, toggleButtonListener, container);
				
				LinearLayout formerInterviewVal = (LinearLayout)content.findViewById(R.id.int_value);
				initializeToggleButton(formerInterviewVal, toggleButtonListener, container);
				
				LinearLayout formerManagementVal = (LinearLayout)content.findViewById(R.id.management_value);
				initializeToggleButton(formerManagementVal, toggleButtonListener, container);				
				break;
			default:
				content = inflater.inflate(R.layout.fragment_praise_landing_review_container_notemployee, null);

				LinearLayout noEmployeeInterviewVal = (LinearLayout)content.findViewById(R.id.int_value);
				initializeToggleButton(noEmployeeInterviewVal, toggleButtonListener, container);
				break;
		}
		// The font is applied to the whole inflated tree before it is attached.
		FontChanger.changeTypeface(this.getContext(), content, "Roboto-Light.ttf");
		container.addView(content);
	}
	
	/**
	 * Inflates one photo row, numbered from the current row count plus one, so the first row is 1
	 * and a row added to two existing rows is 3.
	 */
	private View initializeIndividualUploadContainer(LayoutInflater inflater, final Button addUploadSection, final LinearLayout uploadContainer) {
		final LinearLayout uploadIndividualFile = (LinearLayout)inflater.inflate(R.layout.fragment_review_individual_photo_upload, null);
		FontChanger.changeTypeface(this.getContext(), uploadIndividualFile, "FontAwesome.ttf");
		final TextView photoUpload = (TextView)uploadIndividualFile.findViewById(R.id.photo_upload_number);
		photoUpload.setText(getString(R.string.review_photo_index, "" +(uploadContainer.getChildCount() + 1)));		
	
		final Button chooseImage = (Button)uploadIndividualFile.findViewById(R.id.buttonLoadPicture);
		chooseImage.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Requests a pick from external image media, answered in onActivityResult.
				Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				final ImageView imageView = (ImageView)uploadIndividualFile.findViewById(R.id.imageView);
				// The row's ImageView is tagged with its label, and tagLoad keeps the same label
				// so the result handler can find this ImageView among all rows.
				imageView.setTag(photoUpload.getText());
				tagLoad = photoUpload.getText().toString();
				// Only one choose button may carry the tagSelect marker, so the previous holder is
				// cleared before this button takes it.
				View previousSelector = uploadContainer.findViewWithTag(tagSelect);
				if (previousSelector != null) {
					previousSelector.setTag(null);
				}
				chooseImage.setTag(tagSelect);
				// Request code 1 is the only code onActivityResult accepts.
				startActivityForResult(galleryIntent, 1);	
			}
		});
		
		Button remove = (Button)uploadIndividualFile.findViewById(R.id.buttonRemovePicture);
		remove.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// The last remaining row cannot be removed; removing any other row shows the add
				// button again and renumbers the labels from 1 in their current order.
				if(uploadContainer.getChildCount() > 1) {
					addUploadSection.setVisibility(View.VISIBLE);
					uploadContainer.removeView(uploadIndividualFile);
					for (int i = 0; i < uploadContainer.getChildCount(); i++) {
						((TextView)uploadContainer.getChildAt(i).findViewById(R.id.photo_upload_number)).setText(getString(R.string.review_photo_index, "" +(i + 1)));
					}
				}	
			}
		});
		
		return uploadIndividualFile;
	}

	/**
	 * Label of the photo row whose picker is open; set by the choose button and read in
	 * onActivityResult.
	 */
	private String tagLoad = "";
	/**
	 * Marker tag placed on the choose button of the row being filled, so the result handler can
	 * hide that button.
	 */
	private String tagSelect = "temp";
	/**
	 * Gives every toggle button in a rating row a click handler that makes the clicked button the
	 * only checked one in the row.
	 */
	private synchronized void initializeToggleButton(LinearLayout jobVal, final CompoundButton.OnCheckedChangeListener toggleButtonListener , LinearLayout container) {
		for (int i = 0; i < jobVal.getChildCount(); i++) {
			final ToggleButton tb = (ToggleButton)jobVal.getChildAt(i);
			final LinearLayout jv = jobVal;
			tb.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View v) {
					// Clicks are ignored while updateToggleButton is running.
					if (!updatingGroup) {
						// All buttons in the row are unchecked with listeners detached, then the
						// clicked one is checked with the listener attached, so the row's tag ends
						// on this button even when it was already checked before the click.
						updateToggleButton(jv, 0, toggleButtonListener);
						tb.setChecked(true);
						
						// The comment field for this question sits two parents above the button
						// and is revealed once any rating is chosen.
						ViewGroup vg = (ViewGroup)((ViewGroup)tb.getParent()).getParent();
						vg.findViewById(R.id.review_comment).setVisibility(View.VISIBLE);					
					}
				}
			});
		}
	}
	
	/**
	 * True only while updateToggleButton is changing a row's buttons.
	 */
	private boolean updatingGroup = false; 
	/**
	 * Resets a row of toggle buttons: with id 0 every button is unchecked, otherwise only buttons
	 * with that id are checked and the rest are left alone.
	 */
	private synchronized void updateToggleButton(LinearLayout jobVal, int id, CompoundButton.OnCheckedChangeListener toggleButtonListener) {
		updatingGroup = true;
		for (int i = 0; i < jobVal.getChildCount(); i++) {
			ToggleButton tb = (ToggleButton)jobVal.getChildAt(i);
			tb.setOnCheckedChangeListener(null);
			// The click handler always passes 0, which clears the whole row.
			if (id == 0)
			{
				tb.setChecked(false);
			}
			else if (tb.getId() == id) {
				tb.setChecked(true);
			}
			// The listener is reattached only after the state change, so these programmatic
			// changes do not overwrite the row's tag.
			tb.setOnCheckedChangeListener(toggleButtonListener);
			// Each button points back to its row so the shared listener can reach the row and
			// store the selection there.
			tb.setTag(jobVal);
		}
		updatingGroup = false;
	}
	
	/**
	 * Shows the chooser panel and wires its two buttons to open the praise or review panel on the
	 * same root view; the cancel buttons of both forms return here.
	 */
	private void initializeDefaultLoadMode(final View view) {
		view.findViewById(R.id.praise_review_fragment_container).setVisibility(View.VISIBLE);
		view.findViewById(R.id.praise_fragment_container).setVisibility(View.GONE);
		view.findViewById(R.id.review_fragment_container).setVisibility(View.GONE);
					
		// The whole view gets the light font first, then the chooser container is switched to the
		// icon font and each button back to the light font.
		FontChanger.changeTypeface(this.getContext(), view, "Roboto-Light.ttf");
		FontChanger.changeTypeface(this.getContext(), view.findViewById(R.id.praise_review_fragment_container), "FontAwesome.ttf");
		
		final Button praise = (Button)view.findViewById(R.id.praise_button);
		praise.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.faces_orange), PorterDuff.Mode.MULTIPLY);
		FontChanger.changeTypeface(this.getContext(), praise, "Roboto-Light.ttf");

		praise.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				initializePraiseLoadMode(view);
			}
		});
		Button review = (Button)view.findViewById(R.id.review_button);
		review.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.faces_blue), PorterDuff.Mode.MULTIPLY);
		FontChanger.changeTypeface(this.getContext(), review, "Roboto-Light.ttf");
		review.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				initializeReviewLoadMode(view);
			}
		});				
	}
	
	/**
	 * Has effect only if called before onCreateView, and arguments read in onCreate take
	 * precedence.
	 */
	public void setLoadMode(LoadMode loadMode) {
		this.loadMode = loadMode;
	}
	

	/**
	 * Completes a photo pick: finds the waiting row's ImageView by tagLoad, stores the picked file
	 * path on it and shows the decoded image; any exception ends in a generic error toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Only request code 1 with a successful result and returned data is handled; any other
			// result shows the not-selected toast.
			if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data) {
				// The row is searched from the activity's review_photos container using the label
				// saved when the picker opened.
				ImageView imgView = (ImageView)getActivity().findViewById(R.id.review_photos).findViewWithTag(tagLoad);
				
	            Uri selectedImage = data.getData();
	            // The file path is read from the media store's data column for the returned URI.
	            String[] filePathColumn = { MediaStore.Images.Media.DATA };
	            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
	            
	            if (cursor != null) {
		            cursor.moveToFirst();
		
		            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		            String imgDecodableString = cursor.getString(columnIndex);
		            cursor.close();
		                       
		            imgView.setVisibility(View.VISIBLE);
		            // The path is stored under the review_photos key, which is the tag the review
		            // submit checks when collecting photos.
		            imgView.setTag(R.id.review_photos, imgDecodableString);
		            // The choose button marked with tagSelect is hidden and unmarked, so a row
		            // accepts one picked image.
		            Button selector = (Button)getActivity().findViewById(R.id.review_photos).findViewWithTag(tagSelect);
		            selector.setVisibility(View.GONE);
		            selector.setTag(null);
	            }
	            	
	            // Decodes the stored path into a bitmap for display; this runs even when the
	            // cursor query returned null.
	            imgView.setImageBitmap(BitmapFactory.decodeFile(imgView.getTag(R.id.review_photos).toString()));
	        } 
	        else {
	            Toast.makeText(getActivity(), R.string.toast_image_not_selected, Toast.LENGTH_LONG).show();
	        }
		}
		catch(Exception e) {
			// Exceptions from lookup, query or decoding all end in this one toast without further
			// detail.
			Toast.makeText(getActivity(), R.string.toast_generic_error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds the post landing fragment for the given mode, gives it the bundle as arguments and
	 * asks MainActivity to swap it in, so the host activity must be a MainActivity.
	 */
	private void swapInPostLandingPage(PraiseAndReviewSharedPrefFragment.MODE loadMode, Bundle bundle) {
		PraiseAndReviewSharedPrefFragment fragment = PraiseAndReviewSharedPrefFragment.newInstance(loadMode);
		fragment.setArguments(bundle);
		((MainActivity)(getActivity())).swapFragment(fragment, true);
	}

}
