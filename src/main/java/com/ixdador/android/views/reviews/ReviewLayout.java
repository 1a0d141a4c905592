/*
 * Base view for showing one or more reviews of a location. Both constructors call init, which
 * inflates the subclass layout, finds the shared views and wires the upvote click.
 * setViewParameters then stores between one and maxReviewItemCount adapters and fills name,
 * address, text, cover image, author metadata and upvote state, mostly from the first adapter.
 * While attached to a window the view is registered on the upvotes Otto bus; subclasses implement
 * onUpvoteChangedEvent, usually by calling handleOnUpvoteChangedEvent, and
 * handleProfilesLoadedEvent fills in the author name once a profile arrives.
 */
package com.ixdador.android.views.reviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.UpvotableItem;
import com.ixdador.android.data.models.Upvote;
import com.ixdador.android.data.models.UpvotesManager;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.data.models.review.enums.ReviewRating;
import com.ixdador.android.data.models.review.enums.ReviewTopic;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.DateUtils;
import com.ixdador.android.utils.StringUtils;
import com.ixdador.android.views.FeedbackIconsLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public abstract class ReviewLayout extends LinearLayout {

    /**
     * Its bus gets this view registered while it is attached to a window.
     */
    protected UpvotesManager upvotesManager;
    /**
     * Set in init from the overridable getMaxReviewItemCount, so the value is fixed when the view
     * is constructed.
     */
    protected int maxReviewItemCount;

    /**
     * Null until setViewParameters; index 0 is the main review that drives name, address, text and
     * metadata.
     */
    protected ReviewAdapter[] reviewAdapterList;

    protected ImageView coverImage;
    protected TextView nameTextView;
    protected TextView addressTextView;

    protected TextView metadataTextView;
    protected TextView reviewTextView;

    protected FeedbackIconsLayout feedbackLayout;

    /**
     * True only when a real cover photo URL was requested, false when the placeholder drawable was
     * loaded instead.
     */
    protected boolean coverImageShown;
    /**
     * When true, the author and time line is not written.
     */
    protected boolean newReview;

    /**
     * Stays null in edit mode, since init skips the account lookup there.
     */
    protected String appUserId;
    /**
     * Set true in init; a subclass can clear it before setViewParameters so real photos load
     * without placeholder and error images.
     */
    protected boolean useDefaultImagePlaceholder;

    public abstract int getLayoutResId();

    public abstract void onUpvoteChangedEvent(UpvotesManager.ChangedEvent event);

    public ReviewLayout(Context context) {
        super(context);

        init();
    }

    public ReviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Null or any unlisted rating gives the no-tag icon; for example POSITIVE maps to the large
     * happy icon.
     */
    public static int getRatingIcon(ReviewRating reviewRating) {
        int icon = R.drawable.ic_no_tag_rating;

        if(reviewRating != null) {
            switch (reviewRating) {
                case NEGATIVE:
                    icon = R.drawable.ic_sad_large;
                    break;
                case NEUTRAL:
                    icon = R.drawable.ic_neutral_large;
                    break;
                case POSITIVE:
                    icon = R.drawable.ic_happy_large;
                    break;
            }
        }
        return icon;
    }

    /**
     * reviewRating must not be null, because a switch on a null enum throws NullPointerException;
     * any value other than POSITIVE or NEGATIVE gets the neutral style.
     */
    public static TextView getRatingIndicatorTextWidget(Context context, ReviewRating reviewRating, ViewGroup parentView) {
        // The parent is passed only for layout params; attachToRoot is false, so the caller must
        // add the view itself.
        TextView ratingView = (TextView) LayoutInflater.from(context).inflate(R.layout.review_rating_tag, parentView, false);

        int background, icon;

        switch (reviewRating) {
            case POSITIVE:
                background = R.drawable.review_tag_positive_background;
                icon = R.drawable.ic_happy_tag;
                break;
            case NEGATIVE:
                background = R.drawable.review_tag_negative_background;
                icon = R.drawable.ic_sad_tag;
                break;
            default:
                background = R.drawable.review_tag_neutral_background;
                icon = R.drawable.ic_neutral_tag;
                break;
        }

        ratingView.setBackgroundResource(background);
        ratingView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

        FontChanger.changeTypeface(context, ratingView, "Roboto-Light.ttf");
        return ratingView;
    }

    /**
     * Runs from both constructors, so an override runs before the subclass's own constructor body
     * and should call super.init first so the shared views exist.
     */
    protected void init() {
        upvotesManager = UpvotesManager.get(getContext());
        maxReviewItemCount = getMaxReviewItemCount();
        useDefaultImagePlaceholder = true;

        // Attaching to this view makes the inflated children its own, which is what lets the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);

        FontChanger.changeTypeface(getContext(), this, "Roboto-Regular.ttf");

        setOrientation(VERTICAL);
        setFocusableInTouchMode(true);

        coverImage = (ImageView) findViewById(R.id.cover_image);
        nameTextView = (TextView) findViewById(R.id.name_text);
        addressTextView = (TextView) findViewById(R.id.address_text);

        metadataTextView = (TextView) findViewById(R.id.metadata);
        reviewTextView = (TextView) findViewById(R.id.review_text);

        // Not every subclass layout has this view, so it and the other optional views are
        // null-checked before use.
        feedbackLayout = (FeedbackIconsLayout) findViewById(R.id.feedback_layout);

        if (feedbackLayout != null) {
            feedbackLayout.setListener(new FeedbackIconsLayout.OnFeedbackIconsClicked() {
                @Override
                public void onUpvoteIconClicked(boolean toUpvote) {
                    ReviewAdapter reviewAdapter = reviewAdapterList[0];
                    // Reads the first adapter at click time; a review without an id cannot be
                    // upvoted, so the click is ignored.
                    if (!TextUtils.isEmpty(reviewAdapter.getId())) {
                        Upvote.toggleUpvote(UpvotableItem.Type.REVIEW_ITEM, reviewAdapter);
                    }
                }

                @Override
                public void onCommentIconClicked() {
                    /* Nothing to do */
                }
            });
        }

        // Skipped in the layout editor, where account lookup is unavailable.
        if (!isInEditMode()) {
            appUserId = AccountUtils.getUserId(getContext());
        }
    }

    protected int getMaxReviewItemCount() {
        return 1;
    }

    /**
     * Indexes past the end give null, e.g. index 1 with a single adapter; reviewAdapterList must
     * already be set.
     */
    protected ReviewAdapter getReviewAdapter(int itemIndex) {
        return itemIndex < reviewAdapterList.length? reviewAdapterList[itemIndex] : null;
    }

    protected void initTopicHeadingName(ReviewTopic topic, View topicHeading) {

        TextView topicTextView = (TextView) topicHeading.findViewById(R.id.category_name);

        // A null topic, or the layout editor, hides the name instead of showing it; the font
        // change below applies in both cases.
        if(topic != null && !isInEditMode()) {
            topicTextView.setVisibility(View.VISIBLE);
            topicTextView.setText(topic.getStringValue());
        } else {
            topicTextView.setVisibility(View.GONE);
        }

        FontChanger.changeTypeface(getContext(), topicHeading.findViewById(R.id.category_name), "Roboto-Light.ttf");
    }

    public void setViewParameters(ReviewAdapter reviewItemAdapter) {
        setViewParameters(new ReviewAdapter[]{reviewItemAdapter});
    }


    /**
     * Example: with the default maximum of 1, passing two adapters throws, and passing none throws
     * too.
     */
    public void setViewParameters(ReviewAdapter... reviewAdapters) {
        if (reviewAdapters.length < 1) {
            throw new IllegalArgumentException("The reviewAdapter must have at least 1 item");
        }

        if (reviewAdapters.length > maxReviewItemCount) {
            throw new IllegalArgumentException("The reviewAdapter has more than " + maxReviewItemCount + " items: " + reviewAdapters.length);
        }

        this.reviewAdapterList = reviewAdapters;

        ReviewAdapter reviewAdapter = getReviewAdapter();

        newReview = reviewAdapter.isNewReview();

        nameTextView.setText(reviewAdapter.getLocationName());
        addressTextView.setText(reviewAdapter.getLocationAddress());

        setReviewText(reviewAdapter);

        LocationPhoto photo = reviewAdapter.getCoverPhoto();
        int placeholderResId = R.drawable.company_logo_placeholder;

        if (photo != null) {
            RequestCreator creator = Picasso.with(getContext()).load(photo.getImageUrl()).fit().centerCrop();

            // Without placeholders the image view keeps its current content while the photo loads
            // and if loading fails.
            if (useDefaultImagePlaceholder) {
                creator = creator.placeholder(placeholderResId).error(placeholderResId);
            }

            creator.into(coverImage);
            coverImageShown = true;
        } else {
            // No photo: the placeholder drawable itself is loaded through Picasso, so the same fit
            // and crop apply.
            Picasso.with(getContext())
                    .load(placeholderResId)
                    .fit()
                    .centerCrop()
                    .placeholder(placeholderResId)
                    .error(placeholderResId)
                    .into(coverImage);
            coverImageShown = false;
        }

        setupMetadataText(reviewAdapter, null);

        // Every adapter writes to the single feedbackLayout, so the last adapter with a non-empty
        // id determines what it shows.
        for (int i = 0; i < reviewAdapters.length; i++) {
            setUpFeedbackLayout(i);
        }
    }

    /**
     * Passing a null profile makes it request one; if none is available yet, an ellipsis stands in
     * for the name until handleProfilesLoadedEvent calls again with a loaded profile.
     */
    private void setupMetadataText(final ReviewAdapter reviewAdapter, Profile profile) {
        if (metadataTextView != null && !newReview) {
            String userId = reviewAdapter.getAuthor();
            String timeText = DateUtils.getRelativeTimeSpanString(getContext(), reviewAdapter.getReviewItem().getCreatedAtDate(), false);

            // The user's own reviews use the fixed profile-user string instead of a looked-up
            // name.
            if (appUserId.equals(userId)) {
                String who = getResources().getString(R.string.contribution_profile_user);
                metadataTextView.setText(getResources().getString(R.string.contribution_who, who, timeText));
            } else {
                if (profile == null) {
                    profile = ProfileLoaderManager.get(getContext()).requestProfile(userId, true);
                }

                String who = "\u2026";
                if (profile != null) {
                    who = getNameString(reviewAdapter, profile);
                }

                metadataTextView.setText(getResources().getString(R.string.contribution_who, who, timeText));
            }
        }
    }

    /**
     * Combines the author id with the profile's display, first and last names through
     * StringUtils.getWho.
     */
    private String getNameString(ReviewAdapter review, Profile profile) {
        return StringUtils.getWho(getContext(), review.getAuthor(), profile.getDisplayName(), profile.getFirstName(),
                profile.getLastName());
    }

    private void setReviewText(ReviewAdapter reviewAdapter) {
        if (reviewTextView != null) {
            String reviewText = reviewAdapter.getReviewText();

            if (TextUtils.isEmpty(reviewText)) {
                reviewTextView.setVisibility(GONE);
            } else {
                reviewTextView.setText(reviewText);
                reviewTextView.setVisibility(VISIBLE);
            }
        }
    }


    private void setUpFeedbackLayout(int itemIndex) {
        ReviewAdapter reviewAdapter = getReviewAdapter(itemIndex);

        // Items without an id are skipped; the adapter's count is shown first and then replaced by
        // the count that Upvote.getUpvoteInfo returns with the selected flag.
        if (feedbackLayout != null && !TextUtils.isEmpty(reviewAdapter.getId())) {
            feedbackLayout.setUpvoteCount(reviewAdapter.getUpvoteCount(), false);
            Pair<Boolean, Integer> upvoteInfo = Upvote.getUpvoteInfo(UpvotableItem.Type.REVIEW_ITEM, reviewAdapter);
            feedbackLayout.setUpvoteSelected(upvoteInfo.first);
            feedbackLayout.setUpvoteCount(upvoteInfo.second, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration is paired with unregistering on detach, so upvote events reach this view
        // only while it is on screen.
        upvotesManager.getBus().register(this);

    }

    @Override
    protected void onDetachedFromWindow() {
        upvotesManager.getBus().unregister(this);

        super.onDetachedFromWindow();
    }

    /**
     * Shortcut for the first adapter, used by layouts that show a single review.
     */
    protected final void handleOnUpvoteChangedEvent(UpvotesManager.ChangedEvent event) {
        handleOnUpvoteChangedEvent(event, 0);
    }

    protected void handleOnUpvoteChangedEvent(UpvotesManager.ChangedEvent event, int itemIdx) {
        ReviewAdapter reviewAdapter = getReviewAdapter(itemIdx);
        if (reviewAdapter != null) {

            String reviewItemId = reviewAdapter.getId();
            String changedUpvoteId = event.upvote.getId();

            // Only an event for this item's own non-empty id triggers a redraw; events for other
            // reviews are ignored.
            if (!TextUtils.isEmpty(reviewItemId) && reviewItemId.equals(changedUpvoteId)) {
                setUpFeedbackLayout(itemIdx);
            }
        }
    }


    /**
     * Not subscribed here; a caller must forward the event. It applies only to reviews written by
     * someone else, and it rewrites the metadata line when the author's profile can now be
     * returned.
     */
    public void handleProfilesLoadedEvent(ProfileLoaderManager.LoadedEvent event) {
        ReviewAdapter reviewAdapter = getReviewAdapter(0);
        if (reviewAdapter != null) {
            String userId = reviewAdapter.getAuthor();

            if (!appUserId.equals(userId)) {
                Profile profile = ProfileLoaderManager.get(getContext()).requestProfile(userId, false);

                if (profile != null) {
                    setupMetadataText(reviewAdapter, profile);
                }
            }
        }
    }

    /**
     * Null-safe accessor that returns null before setViewParameters or when the list is empty,
     * otherwise the first adapter.
     */
    public ReviewAdapter getReviewAdapter() {
        return (reviewAdapterList != null && reviewAdapterList.length > 0)? reviewAdapterList[0] : null;
    }

}
