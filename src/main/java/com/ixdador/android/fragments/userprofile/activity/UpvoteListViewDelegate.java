/*
 * Draws activity-feed rows for upvotes and handles taps on them. registerWithListViewManager
 * installs the delegates globally: UpvotePhoto rows go to the nested UpvotePhotoListViewDelegate,
 * while comment, conversation and review upvotes share one UpvoteListViewDelegate instance. Both
 * build a who string from the holder's profile, falling back to the signed-in user when there is
 * none, and let the item's getDescription turn it into the title. Tap handlers switch on the
 * item's UpvotableItem.Type to choose which screen to launch.
 */
package com.ixdador.android.fragments.userprofile.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.ConversationActivity;
import com.ixdador.android.activities.LocationProfileActivity;
import com.ixdador.android.activities.ReviewDetailActivity;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.data.models.AuthoredItem;
import com.ixdador.android.data.models.LinkedObjectsManager;
import com.ixdador.android.data.models.UpvotableItem;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.fragments.companies.LocationProfileFragment;
import com.ixdador.android.utils.DateUtils;
import com.ixdador.android.utils.FormattingUtils;
import com.ixdador.android.utils.StringUtils;
import com.squareup.picasso.Picasso;

/**
 * This list view delegate is used on the Activity Feed to show upvotes of comments,
 * conversations and reviews.
 */
public class UpvoteListViewDelegate extends BasicProfileActivityListViewDelegate<UpvotableItem> {

    public static void registerWithListViewManager() {
        // Photo upvotes get their own delegate because their cell uses the photo layout and an
        // image looked up from the photo.
        ListViewManager.registerGlobalListViewDelegate(ActivityFeed.UpvotePhoto.class, new UpvotePhotoListViewDelegate());

        // One instance serves all three non-photo classes; it declares no fields here, and its
        // behaviour varies only with each item's type.
        UpvoteListViewDelegate delegate = new UpvoteListViewDelegate();
        ListViewManager.registerGlobalListViewDelegate(ActivityFeed.UpvoteComment.class, delegate);
        ListViewManager.registerGlobalListViewDelegate(ActivityFeed.UpvoteConversation.class, delegate);
        ListViewManager.registerGlobalListViewDelegate(ActivityFeed.UpvoteReview.class, delegate);
    }

    @Override
    protected void layoutViewForItem(UpvotableItem item, View view, Holder<?> holder) {
        Context context = view.getContext();
        Profile profile = holder.profile;
        String who = null;

        // No profile means the upvoter is taken to be the signed-in user, matching the getAuthorId
        // fallback below; the name then comes from the user id alone and the image is the no-photo
        // drawable.
        if (profile == null) {
            who = StringUtils.getWho(context, AccountUtils.getUserId(context), null, null, null);
            holder.imageView.setImageResource(R.drawable.ic_no_photo);
        } else {
            who = StringUtils.getWho(context, profile.getId(), profile.getDisplayName(), profile.getFirstName(), profile.getLastName());
            String avatarUrl = profile.getAvatarUrl();
            if (avatarUrl != null) {
                FormattingUtils.loadImageViaPicasso(holder.imageView, avatarUrl);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_no_photo);
            }
        }

        holder.title.setText(item.getDescription(context, who));

        holder.subtitle.setText(DateUtils.getRelativeTimeSpanString(context, item.getCreatedAtDate(), false));
    }

    @Override
    protected String getAuthorId(Context context, AuthoredItem item) {
        // The superclass result is kept unless it is null, in which case the signed-in user's id
        // replaces it; an empty id passes through unchanged.
        String authorId = super.getAuthorId(context, item);

        // this may be null, but in the case of this class, if the authorId is null, that's us,
        // the person who is doing the upvoting
        if (authorId == null) {
            authorId = AccountUtils.getUserId(context);
        }

        return authorId;
    }

    @Override
    protected boolean itemClicked(ListViewManager.AdapterBase.AdapterEvent event, UpvotableItem item) {
        // A null item or a null type skips the switch entirely.
        UpvotableItem.Type type = item != null ? item.getType() : null;

        if (type != null) {
            switch (type) {
                case REVIEW_ITEM:
                    // Opens the review detail for the upvoted review, with the item's own id as
                    // the second argument.
                    ReviewDetailActivity.launchReviewDetail(event.getContext(), item.getReviewId(), item.getId());
                    break;

                case CONVERSATION:
                    // For a conversation upvote the item id is the conversation itself; a comment
                    // upvote below uses its enclosing conversation id instead.
                    ConversationActivity.launch(event.getContext(), item.getId());
                    break;

                case COMMENT:
                    ConversationActivity.launch(event.getContext(), item.getConversationId());
                    break;

                case PHOTO:
                    // photo upvotes are handled by UpvotePhotoListViewDelegate.
                    break;

                default:
            }
        }

        // False is returned on every path, including after an activity was launched.
        return false;
    }

    /**
     * This is used to show photo upvotes.
     */
    public static class UpvotePhotoListViewDelegate extends ProfileActivityListViewDelegateRegistry.LiarListViewDelegate<ActivityFeed.UpvotePhoto> {
        @Override
        protected void layoutViewForItem(ActivityFeed.UpvotePhoto item, View view, Holder<?> holder) {
            Context context = view.getContext();
            Profile profile = holder.profile;

            // get location photo
            LocationPhoto.Linked location = new LocationPhoto.Linked();
            // The upvote's id keys a LocationPhoto lookup, and both image and caption come from
            // the found photo, so a failed lookup gives the no-logo image and no caption.
            location.setId(item.getId());

            LocationPhoto.Linked foundLocation = LinkedObjectsManager.query(context, location);

            String imageUrl = null;

            if (foundLocation != null) {
                imageUrl = foundLocation.getImageUrl();
            }

            if (imageUrl != null) {
                Picasso.with(context).
                    load(imageUrl).
                    error(R.drawable.ic_company_no_logo).
                    placeholder(R.drawable.ic_company_no_logo).
                    fit().
                    centerCrop().
                    into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_company_no_logo);
            }

            String who = null;

            // Same who rule as the outer delegate: no profile means the signed-in user.
            if (profile == null) {
                who = StringUtils.getWho(context, AccountUtils.getUserId(context), null, null, null);
            } else {
                who = StringUtils.getWho(context, profile.getId(), profile.getDisplayName(), profile.getFirstName(), profile.getLastName());
            }

            holder.title.setText(item.getDescription(context, who));

            holder.subtitle.setText(DateUtils.getRelativeTimeSpanString(context, item.getCreatedAtDate(), false));

            String caption = foundLocation != null ? foundLocation.getCaption() : null;
            // Found by id in the photo cell and collapsed with GONE when there is no photo or its
            // caption is empty.
            TextView captionView = (TextView) holder.view.findViewById(R.id.captionTextView);

            if (!TextUtils.isEmpty(caption)) {
                captionView.setVisibility(View.VISIBLE);
                captionView.setText(caption);
            } else {
                captionView.setVisibility(View.GONE);
            }
        }

        @Override
        protected int getLayoutId() {
            // The captionTextView lookup above depends on this layout containing that view.
            return R.layout.activity_feed_photo_cell;
        }

        @Override
        protected boolean itemClicked(ListViewManager.AdapterBase.AdapterEvent event, ActivityFeed.UpvotePhoto item) {
            UpvotableItem.Type type = item != null ? item.getType() : null;

            if (type != null) {
                switch (type) {
                    // Only the PHOTO type acts: a location id opens the location profile on
                    // REVIEWS when a review id is present and on JOBS otherwise; with only a
                    // review id the review detail opens; with neither id nothing launches.
                    case PHOTO:
                        String locationId = item.getLocationId();
                        String reviewId = item.getReviewId();
                        if (!TextUtils.isEmpty(locationId)) {
                            LocationProfileFragment.Parameters parameters = new LocationProfileFragment.Parameters.Builder().
                                setLoadMode(LocationProfileFragment.LoadMode.FROM_ID).
                                setLoadData(locationId).
                                setOpenToTab(!TextUtils.isEmpty(reviewId) ?
                                    LocationProfileFragment.LocationProfileTab.REVIEWS :
                                    LocationProfileFragment.LocationProfileTab.JOBS).
                                parameters();
                            LocationProfileActivity.launchLocationProfile(event.getContext(), parameters);

                        } else if (!TextUtils.isEmpty(reviewId)) {
                            ReviewDetailActivity.launchReviewDetail(event.getContext(), reviewId, null);
                        }

                        break;

                    default:
                }
            }

            // False whatever was launched.
            return false;
        }
    }
}
