/*
 * Editable version of the full mobile review, adding text fields for the summary and job title and
 * tap targets for editing photos and ratings. Those taps go to an EditCompanyReviewListener, which
 * starts as a no-op and is replaced through setEditReviewListener. setViewParameters picks one of
 * three header states from the inherited coverImageShown and newReview flags, then fills the
 * fields from the review. Callers read the user's edits back through getReviewSummary and
 * getJobTitle.
 */
package com.ixdador.android.views.reviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.analytics.AnalyticsEditText;
import com.ixdador.android.data.models.UpvotesManager;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.squareup.otto.Subscribe;

public class EditableFullMobileReviewLayout extends FullMobileReviewLayout {

    /**
     * These are colour resource ids, not colour values; getColor resolves them when the header is
     * set up.
     */
    private static final int COMPANY_NAME_TEXT_COLOR_DEFAULT = R.color.white;
    private static final int COMPANY_NAME_TEXT_COLOR_ADD_PHOTO = R.color.pumpkin;

    /**
     * Dimension resource ids, converted to pixel sizes in setHeaderLayout.
     */
    private static final int HEADER_HEIGHT_WITH_IMAGE = R.dimen.review_editable_image_height;
    private static final int HEADER_HEIGHT_WITHOUT_IMAGE = R.dimen.review_editable_no_image_height;

    private AnalyticsEditText summaryEditText;
    private AnalyticsEditText jobTitleEditText;
    /**
     * Never null after init. The click handlers read this field at tap time, so a listener
     * installed after setViewParameters still receives the taps.
     */
    private EditCompanyReviewListener editReviewListener;

    private View headerLayout;
    private View addImageLayout;
    private View imageHeaderLayout;
    private View editImageLayout;
    private View editImageIconLayout;
    private View editRatingsLayout;

    public EditableFullMobileReviewLayout(Context context) {
        super(context);
    }

    public EditableFullMobileReviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        headerLayout = findViewById(R.id.review_header_layout);
        addImageLayout = findViewById(R.id.add_image_layout);
        imageHeaderLayout = findViewById(R.id.image_header_layout);
        editImageLayout = findViewById(R.id.edit_image_layout);
        editImageIconLayout = findViewById(R.id.edit_image_icon);
        editRatingsLayout = findViewById(R.id.edit_ratings_layout);

        jobTitleEditText = (AnalyticsEditText) findViewById(R.id.review_job_title_edit);
        summaryEditText = (AnalyticsEditText) findViewById(R.id.review_edit_text);
        summaryEditText.setAnalyticsTag("summary");

        // setting default edit listener that does nothing until a proper
        // listener is installed on this object after construction
        editReviewListener = new EditCompanyReviewListener() {

            @Override
            public void editReviewRatings() {
                // Default does nothing
            }

            @Override
            public void editReviewImages() {
                // Default does nothing
            }
        };
    }

    @Override
    public void setViewParameters(final ReviewAdapter reviewAdapter) {

        super.setViewParameters(reviewAdapter);

        setHeaderLayout();

        // A single listener serves both the add-image prompt and the edit-image icon, so both taps
        // reach editReviewImages.
        final OnClickListener editImageListener = new OnClickListener() {

            @Override
            public void onClick(final View v) {
                editReviewListener.editReviewImages();
            }
        };

        addImageLayout.setOnClickListener(editImageListener);
        editImageIconLayout.setOnClickListener(editImageListener);
        editRatingsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                editReviewListener.editReviewRatings();
            }
         });

        // When the stored text is empty or null, a hint built from the review_evaluation_hint
        // format with the location name is shown instead.
        final String reviewText = reviewAdapter.getReviewText(ReviewAdapter.MOBILE_REVIEW_ITEM_TOPIC);
        if (!TextUtils.isEmpty(reviewText)) {
            summaryEditText.setText(reviewText);
        } else {
            summaryEditText.setHint(String.format(getResources().getString(R.string.review_evaluation_hint),
                    reviewAdapter.getLocationName()));
        }

        final String jobTitleString = reviewAdapter.getJobTitle();
        // A missing job title leaves the field as it is, and no hint is set.
        if (!TextUtils.isEmpty(jobTitleString)) {
            jobTitleEditText.setText(jobTitleString);
        } 
    }

    /**
     * Chooses one of three header states, with coverImageShown taking priority over newReview. For
     * example, coverImageShown=false and newReview=true gives the add-image prompt, the shorter
     * no-image height and the pumpkin name colour.
     */
    private void setHeaderLayout() {

        int imageHeaderLayoutVisibility;
        int editImageLayoutVisibility;
        int addImageLayoutVisibility;
        int headerLayoutHeight;

        // The three branches set all four values, so each variable is assigned before use below.
        if (coverImageShown) {
            // image layout

            imageHeaderLayoutVisibility = View.VISIBLE;
            editImageLayoutVisibility = View.VISIBLE;
            addImageLayoutVisibility = View.GONE;
            headerLayoutHeight = getResources().getDimensionPixelSize(HEADER_HEIGHT_WITH_IMAGE);

        } else if (newReview) {
            // no image layout

            imageHeaderLayoutVisibility = View.GONE;
            editImageLayoutVisibility = View.GONE;
            addImageLayoutVisibility = View.VISIBLE;
            headerLayoutHeight = getResources().getDimensionPixelSize(HEADER_HEIGHT_WITHOUT_IMAGE);

        } else {
            // existing review without a shown cover image

            imageHeaderLayoutVisibility = View.VISIBLE;
            // An existing review without a cover keeps the image header at full height but offers
            // neither image control.
            editImageLayoutVisibility = View.GONE;
            addImageLayoutVisibility = View.GONE;
            headerLayoutHeight = getResources().getDimensionPixelSize(HEADER_HEIGHT_WITH_IMAGE);
        }

        imageHeaderLayout.setVisibility(imageHeaderLayoutVisibility);
        editImageLayout.setVisibility(editImageLayoutVisibility);
        addImageLayout.setVisibility(addImageLayoutVisibility);

        // Pumpkin is used only in the add-image state, when newReview is true and no cover is
        // shown; every other state uses white.
        nameTextView
                .setTextColor((newReview && !coverImageShown) ? getColor(COMPANY_NAME_TEXT_COLOR_ADD_PHOTO) : getColor(COMPANY_NAME_TEXT_COLOR_DEFAULT));

        // The metadata line is hidden for new reviews and shown for existing ones.
        metadataTextView.setVisibility(newReview ? View.GONE : View.VISIBLE);

        // Changes the height in place on the header's existing LayoutParams, switching between the
        // with-image and no-image heights chosen above.
        headerLayout.getLayoutParams().height = headerLayoutHeight;
    }

    private int getColor(final int colorResId) {
        return getResources().getColor(colorResId);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.company_review_mobile_editable;
    }

    /**
     * Replaces the no-op default set in init.
     */
    public void setEditReviewListener(final EditCompanyReviewListener editReviewListener) {

        this.editReviewListener = editReviewListener;
    }

    /**
     * Returns whatever the field holds now, including edits the user has not saved anywhere.
     */
    public String getReviewSummary() {
        return summaryEditText.getText().toString();
    }
    
    public String getJobTitle() {
        return jobTitleEditText.getText().toString();
    }

    @Subscribe
    @Override
    public void onUpvoteChangedEvent(final UpvotesManager.ChangedEvent changedEvent) {

        handleOnUpvoteChangedEvent(changedEvent);
    }

    /**
     * editReviewImages is triggered from both image controls, and editReviewRatings from the
     * ratings area.
     */
    public interface EditCompanyReviewListener {

        void editReviewImages();
        void editReviewRatings();
    }
}
