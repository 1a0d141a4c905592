/*
 * Base for full-size review views, adding a cover image area and a heading with a rating icon for
 * each of the three topics. The headings and icons live in two maps keyed by topic, built once in
 * init. Tapping the cover opens the gallery for the bound review, in editable mode only when the
 * current account wrote the review and it is writable. Subclasses fill the headings through
 * setTopicHeadingIconRating and setTopicHeadingVisibility after the base setViewParameters.
 */
package com.ixdador.android.views.reviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.IxdadorGalleryActivity;
import com.ixdador.android.data.models.ContentItemType;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.net.dataservice.gson.POJOUtils;

import java.util.HashMap;

public abstract class FullReviewLayout extends ReviewLayout {

    private View coverImageLayout;
    private HashMap<ReviewTopic, View> topicHeadingLayouts;
    private HashMap<ReviewTopic, ImageView> topicRatingIcons;

    public FullReviewLayout(final Context context) {
        super(context);
    }

    public FullReviewLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();

        // Clears the inherited useDefaultImagePlaceholder flag for every full review layout.
        useDefaultImagePlaceholder = false;
        coverImageLayout = findViewById(R.id.cover_image_layout);

        initTopicHeadingLayouts();

        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless the review has photos; the adapter is read at tap time,
                // so the review most recently bound is used.
                if (getReviewAdapter().hasPhotos()) {
                    showGallery();
                }
            }
        });
    }

    /**
     * Sends the review both serialized and by id, and chooses EXISTING_REVIEW or READ_ONLY mode
     * from areReviewPhotosEditable.
     */
    private void showGallery() {
        IxdadorGalleryActivity.Parameters.Builder builder =
                new IxdadorGalleryActivity.Parameters.Builder()
                        .setContentType(ContentItemType.REVIEW)
                        .setMode(areReviewPhotosEditable() ? IxdadorGalleryActivity.Mode.EXISTING_REVIEW : IxdadorGalleryActivity.Mode.READ_ONLY)
                        .setSerializedReview(POJOUtils.toSerializable(getReviewAdapter().getReview()))
                        .setContentId(getReviewAdapter().getReview().getId());

        IxdadorGalleryActivity.launchIxdadorGalleryActivity(getContext(), builder.parameters());
    }

    /**
     * True only when a review is bound, AccountUtils.isMine matches its author and the review is
     * writable; with no adapter bound it returns false.
     */
    public boolean areReviewPhotosEditable() {
        ReviewAdapter reviewAdapter = getReviewAdapter();
        return reviewAdapter != null && AccountUtils.isMine(getContext(), reviewAdapter.getAuthor()) && reviewAdapter.isWritable();
    }

    @Override
    public void setViewParameters(final ReviewAdapter reviewAdapter) {
        super.setViewParameters(reviewAdapter);

        // coverImageShown is the inherited flag, read after the base setViewParameters has run.
        coverImageLayout.setVisibility(coverImageShown ? View.VISIBLE : View.GONE);
    }

    private void initTopicHeadingLayouts() {
        topicHeadingLayouts = new HashMap<ReviewTopic, View>();
        topicHeadingLayouts.put(ReviewTopic.JOB, findViewById(R.id.job_category_layout));
        topicHeadingLayouts.put(ReviewTopic.MANAGEMENT, findViewById(R.id.management_category_layout));
        topicHeadingLayouts.put(ReviewTopic.INTERVIEW, findViewById(R.id.interview_category_layout));

        topicRatingIcons = new HashMap<ReviewTopic, ImageView>();
        // Each heading contains its own view with the id review_category_valence_icon, so the icon
        // is looked up inside that heading rather than from the root.
        topicRatingIcons.put(ReviewTopic.JOB, (ImageView) topicHeadingLayouts.get(ReviewTopic.JOB)
                .findViewById(R.id.review_category_valence_icon));
        topicRatingIcons.put(ReviewTopic.MANAGEMENT, (ImageView) topicHeadingLayouts.get(ReviewTopic.MANAGEMENT)
                .findViewById(R.id.review_category_valence_icon));
        topicRatingIcons.put(ReviewTopic.INTERVIEW, (ImageView) topicHeadingLayouts.get(ReviewTopic.INTERVIEW)
                .findViewById(R.id.review_category_valence_icon));

        // All three headings go into the maps, but only topics from getEffectiveValues get a name
        // here.
        for (final ReviewTopic topic : ReviewTopic.getEffectiveValues()) {
            initTopicHeadingName(topic, topicHeadingLayouts.get(topic));
        }
    }

    /**
     * For a topic with no registered icon, changes nothing and returns false. Otherwise it sets
     * the background from getRatingIcon and returns true.
     */
    public boolean setTopicHeadingIconRating(final ReviewTopic topic, final ReviewRating rating) {

        final ImageView icon = topicRatingIcons.get(topic);

        if (icon == null) {
            return false;
        }

        icon.setBackgroundResource(getRatingIcon(rating));

        return true;
    }

    /**
     * A topic with no registered heading is ignored.
     */
    public void setTopicHeadingVisibility(final ReviewTopic topic, final boolean showHeading) {

        final View topicHeading = topicHeadingLayouts.get(topic);

        if (topicHeading != null) {
            topicHeading.setVisibility(showHeading ? View.VISIBLE : View.GONE);
        }
    }
}
