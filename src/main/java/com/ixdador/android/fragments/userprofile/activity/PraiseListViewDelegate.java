/*
 * Draws activity-feed rows for praise and opens the praiser's profile when a row is tapped.
 * layoutViewForItem builds a title with the author's name highlighted, plus an avatar and a
 * relative timestamp. It falls back to placeholders while the author's profile is null.
 * getAuthorId swaps in the current user's id when the item has no author, so a profile is always
 * requested.
 */
package com.ixdador.android.fragments.userprofile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.data.models.AuthoredItem;
import com.ixdador.android.data.models.collections.ActivityFeed;
import com.ixdador.android.data.models.generated.Praise;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.fragments.NavDrawerFragment;
import com.ixdador.android.ui.TagTextSpan;
import com.ixdador.android.utils.DateUtils;
import com.ixdador.android.utils.FormattingUtils;
import com.ixdador.android.utils.StringUtils;

public class PraiseListViewDelegate extends BasicProfileActivityListViewDelegate<Praise> {

    public static void registerWithListViewManager() {
        // Registers globally for the ActivityPraise class, so any ListViewManager that shows those
        // objects uses this delegate.
        ListViewManager.registerGlobalListViewDelegate(ActivityFeed.ActivityPraise.class, new PraiseListViewDelegate());
    }

    @Override
    protected void layoutViewForItem(Praise item, View view, Holder<?> viewHolder) {
        Context context = view.getContext();
        Resources res = context.getResources();

        Profile profile = viewHolder.profile;
        if (profile == null) {
            // With no profile yet, an ellipsis stands in for the name and the default image is
            // shown.
            viewHolder.title.setText(res.getString(R.string.praise_from_you_single, "\u2026"));
            viewHolder.imageView.setImageResource(R.drawable.ic_no_photo);
        } else {

            String who = StringUtils.getWho(context, profile.getId(), profile.getDisplayName(),
                    profile.getFirstName(), profile.getLastName());

            // The span start comes from formatting the same string with an empty name. This
            // assumes the name placeholder comes last. For example, if the empty-name text is 12
            // characters and the named text is 15, the span covers 12 to 15.
            String textWithoutName = res.getString(R.string.praise_from_you_single, "");
            String textWithName = res.getString(R.string.praise_from_you_single, who);
            Spannable ssBuilder = new SpannableStringBuilder(textWithName);
            ssBuilder.setSpan(new TagTextSpan(res.getColor(R.color.pumpkin), ""), textWithoutName.length(),
                    textWithName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.title.setText(ssBuilder);

            String avatarUrl = profile.getAvatarUrl();
            // A null avatar URL falls back to the default image. This also clears any image left
            // over in a recycled row.
            if (avatarUrl != null) {
                FormattingUtils.loadImageViaPicasso(viewHolder.imageView, avatarUrl);
            } else {
                viewHolder.imageView.setImageResource(R.drawable.ic_no_photo);
            }
        }

        viewHolder.subtitle.setText(DateUtils.getRelativeTimeSpanString(context, item.getCreatedAtDate(), false));

    }

    @Override
    protected String getAuthorId(Context context, AuthoredItem item) {
        String result = super.getAuthorId(context, item);
        // Items without an author fall back to the signed-in user's id.
        if (result == null) {
            return AccountUtils.getUserId(context);
        }
        return result;
    }

    @Override
    protected boolean itemClicked(ListViewManager.AdapterBase.AdapterEvent inEvent, Praise object) {
        String profileId = null;
        boolean result = false;

        if (object != null) {
            profileId = object.getProfileId();
        }

        // Null or empty profile ids leave the click unconsumed.
        if (!TextUtils.isEmpty(profileId)) {
            Intent intent = new Intent(inEvent.getContext(), MainActivity.class);
            // MainActivity reads the destination and id extras to open another user's profile.
            intent.putExtra("NAVIGATION_KEY", NavDrawerFragment.Destination.OTHER_PROFILE.toString());

            intent.putExtra("ID_KEY", profileId);

            inEvent.getContext().startActivity(intent);

            result = true;
        }

        return result;
    }

}
