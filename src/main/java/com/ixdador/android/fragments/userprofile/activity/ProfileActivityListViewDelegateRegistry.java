/*
 * Supplies the list-cell delegates that draw a user profile's activity feed rows for praise,
 * conversation comments and location photos. registerReplacementClassDelegates fills the inherited
 * replacementDelegates map keyed by model class, and create passes a new registry through
 * createWrapped for ListViewManager. Each delegate fills the shared Holder views in
 * layoutViewForItem from the item and the holder's profile, and most turn a tap into an activity
 * launch, returning whether one started. LiarListViewDelegate adds a test of whether the signed-in
 * user wrote an item, which the praise delegate uses to choose its wording.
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
import com.ixdador.android.adapters.DefaultReplacementListViewDelegateRegistry;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.AuthoredItem;
import com.ixdador.android.data.models.LinkedObjectsManager;
import com.ixdador.android.data.models.Praise;
import com.ixdador.android.data.models.generated.Conversation;
import com.ixdador.android.data.models.generated.ConversationComment;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.fragments.companies.LocationProfileFragment;
import com.ixdador.android.utils.DateUtils;
import com.ixdador.android.utils.FormattingUtils;
import com.ixdador.android.utils.Objects;
import com.ixdador.android.utils.StringUtils;
import com.squareup.picasso.Picasso;

public class ProfileActivityListViewDelegateRegistry extends DefaultReplacementListViewDelegateRegistry {

    protected ProfileActivityListViewDelegateRegistry(Context context) {
        super(context);
    }

    @Override
    protected void registerReplacementClassDelegates() {
        // One delegate instance is created per model class here and stored under that class.
        replacementDelegates.put(Praise.class, new ActivityPraiseListViewDelegate());
        replacementDelegates.put(ConversationComment.class, new ActivityConversationCommentListViewDelegate());
        replacementDelegates.put(LocationPhoto.class, new ActivityPhotoListViewDelegate());
    }

    /**
     * Callers get whatever createWrapped returns for this registry, not the bare instance.
     */
    public static ListViewManager.ListViewDelegateRegistry create(Context context) {
        return DefaultReplacementListViewDelegateRegistry.createWrapped(
                new ProfileActivityListViewDelegateRegistry(context));
    }

    /**
     * We have a separate subclass for this because we need to make sure we use the image given
     * to us by the photo itself instead of by the linked joblocation or review.
     */
    public static class ActivityPhotoListViewDelegate extends LiarListViewDelegate<LocationPhoto> {

        /**
         * The photo's own image URL is drawn cropped to fit; a null URL sets the no-logo drawable
         * directly, and Picasso also shows that drawable while loading or on error.
         */
        @Override
        protected void layoutViewForItem(LocationPhoto item, View view, Holder<?> holder) {
            Context context = view.getContext();

            String imageUrl = item.getImageUrl();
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

            // we assume this is by the user to their own profile.
            String who = StringUtils.getWho(context, AccountUtils.getUserId(context), null, null, null);
            // A photo whose creation and update dates are equal is titled as added, any difference
            // as edited; two null dates also count as equal and give the added wording.
            boolean added = Objects.equals(item.getCreatedAtDate(), item.getUpdatedAtDate());
            String title = context.getString(added ? R.string.activity_feed_added_a_photo : R.string.activity_feed_edited_a_photo, who);
            holder.title.setText(title);

            String caption = item.getCaption();
            // The caption view is looked up by id in the cell, and is collapsed with GONE when the
            // caption is null or empty so it takes no space.
            TextView captionView = (TextView) holder.view.findViewById(R.id.captionTextView);

            if (!TextUtils.isEmpty(caption)) {
                captionView.setVisibility(View.VISIBLE);
                captionView.setText(caption);
            } else {
                captionView.setVisibility(View.GONE);
            }

            // The time shown is the last update, so an edited photo shows its edit time rather
            // than its upload time.
            holder.subtitle.setText(DateUtils.getRelativeTimeSpanString(context, item.getUpdatedAtDate(), false));
        }

        @Override
        protected int getLayoutId() {
            return R.layout.activity_feed_photo_cell;
        }

        /**
         * A location id wins over a review id: with a location, the location profile opens on
         * REVIEWS when the photo also has a review, otherwise on JOBS; with only a review id, the
         * review detail opens. With neither, nothing launches and false is returned.
         */
        @Override
        protected boolean itemClicked(ListViewManager.AdapterBase.AdapterEvent event, LocationPhoto item) {
            boolean isClicked = false;

            String locationId = item.getLocation();
            String reviewId = item.getReview();
            if (!TextUtils.isEmpty(locationId)) {
                LocationProfileFragment.Parameters parameters = new LocationProfileFragment.Parameters.Builder().
                    setLoadMode(LocationProfileFragment.LoadMode.FROM_ID).
                    setLoadData(locationId).
                    setOpenToTab(TextUtils.isEmpty(reviewId) ?
                        LocationProfileFragment.LocationProfileTab.JOBS :
                        LocationProfileFragment.LocationProfileTab.REVIEWS).
                    parameters();
                LocationProfileActivity.launchLocationProfile(event.getContext(), parameters);
                isClicked = true;

            } else if (!TextUtils.isEmpty(reviewId)) {
                ReviewDetailActivity.launchReviewDetail(event.getContext(), reviewId, null);
                isClicked = true;
            }

            return isClicked;
        }
    }

    public static class ActivityConversationCommentListViewDelegate extends LiarListViewDelegate<ConversationComment> {

        @Override
        protected void layoutViewForItem(ConversationComment item, View view, Holder<?> holder) {
            Context context = view.getContext();

            // get conversation. we assume these are comments past for conversations, so we need to load the conversation
            Conversation.Linked conversation = new Conversation.Linked();
            conversation.setId(item.getConversation());

            // A probe holding only the conversation id is looked up; a null result leaves the
            // "???" placeholder as the subject in the title.
            Conversation.Linked foundConversation = LinkedObjectsManager.query(context, conversation);
            String forWhat = "???";

            if (foundConversation != null) {
                forWhat = foundConversation.getSubject();
            }

            Profile profile = holder.profile;

            // With a profile, its avatar and a name from its id and name fields are used; without
            // one, the no-photo image and getWho with all nulls are used, and both paths use the
            // comment_to_user string.
            if (profile != null) {
                String imageUrl = profile.getAvatarUrl();
                if (imageUrl != null) {
                    FormattingUtils.loadImageViaPicasso(holder.imageView, imageUrl);
                } else {
                    holder.imageView.setImageResource(R.drawable.ic_no_photo);
                }

                String who = StringUtils.getWho(context, profile.getId(), profile.getDisplayName(), profile.getFirstName(), profile.getLastName());
                String title = context.getString(R.string.comment_to_user, who, forWhat);
                holder.title.setText(title);

            } else {
                holder.imageView.setImageResource(R.drawable.ic_no_photo);
                String who = StringUtils.getWho(context, null, null, null, null);
                String title = context.getString(R.string.comment_to_user, who, forWhat);
                holder.title.setText(title);
            }

            // The body is shown only when the holder has a caption view, and that view is made
            // visible explicitly rather than relying on its earlier state.
            if (holder.caption != null) {
                holder.caption.setVisibility(View.VISIBLE);
                holder.caption.setText(item.getBody());
            }

            holder.subtitle.setText(DateUtils.getRelativeTimeSpanString(context, item.getCreatedAtDate(), false));
        }

        /**
         * Opens the conversation the comment belongs to; a null item or empty conversation id
         * launches nothing and returns false.
         */
        @Override
        protected boolean itemClicked(ListViewManager.AdapterBase.AdapterEvent event, ConversationComment item) {
            String conversationId = item != null ? item.getConversation() : null;

            boolean consumed = false;

            if (!TextUtils.isEmpty(conversationId)) {
                ConversationActivity.launch(event.getContext(), conversationId);
                consumed = true;
            }

            return consumed;
        }
    }

    public static class ActivityPraiseListViewDelegate extends LiarListViewDelegate<Praise> {

        @Override
        protected void layoutViewForItem(Praise item, View view, Holder<?> holder) {
            Context context = view.getContext();
            Profile profile = holder.profile;

            if (profile != null) {
                String imageUrl = profile.getAvatarUrl();
                if (imageUrl != null) {
                    FormattingUtils.loadImageViaPicasso(holder.imageView, imageUrl);
                } else {
                    holder.imageView.setImageResource(R.drawable.ic_no_photo);
                }

                // Praise not written by the signed-in user reads as praise to you, praise written
                // by them as praise from you; both fill the string with the holder profile's first
                // and last names.
                String title = !determineIfIsByCurrentUser(item) ?
                        context.getString(R.string.praise_to_you, profile.getFirstName(), profile.getLastName()) :
                        context.getString(R.string.praise_from_you, profile.getFirstName(), profile.getLastName());
                holder.title.setText(title);
            }

            holder.subtitle.setText(DateUtils.getRelativeTimeSpanString(context, item.getCreatedAtDate(), false));
        }
    }

    public static abstract class LiarListViewDelegate<T extends AuthoredItem> extends BasicProfileActivityListViewDelegate<T> {
        protected boolean determineIfIsByCurrentUser(T item) {
            // The application context lets this run without a view; since two nulls compare equal,
            // an item with no author counts as the current user's when getUserId also returns
            // null.
            String myUserId = AccountUtils.getUserId(IxdadorApplication.getAppContext());
            return Objects.equals(myUserId, item.getAuthorId());
        }
    }

}
