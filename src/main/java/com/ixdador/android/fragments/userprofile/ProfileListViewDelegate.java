/*
 * Builds and binds the list rows for Profile items: name, an optional counts subtitle, avatar, and
 * a follow toggle with a message button. A single instance is registered with ListViewManager for
 * the Profile class, so its fields are shared by every row it builds. Tapping follow flips the
 * profile's followed flag and icon at once, then sends the follow or unfollow request. If that
 * request fails, its callback sets the flag back, and the row shows the restored state the next
 * time it is bound.
 */
package com.ixdador.android.fragments.userprofile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.SendMessageActivity;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.ProfileClickedEvent;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.FormattingUtils;
import com.squareup.picasso.Picasso;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Rows are recycled: views are looked up once per inflated row and cached in a Holder, and each
 * call then rebinds every field from the given profile.
 */
public class ProfileListViewDelegate implements ListViewManager.ListViewDelegate<Profile> {
    /**
     * Registers one shared delegate for all Profile lists, so the drawable ids in follow and
     * following belong to that single instance.
     */
    public static void registerWithListViewManager() {
        ListViewManager.registerGlobalListViewDelegate(Profile.class, new ProfileListViewDelegate());
    }

    private boolean hasSelectable = false;
    int follow;
    int following;

    public void setHasSelectable(boolean val) {
        hasSelectable = val;
    }

    @Override
    public View viewForItem(final ListViewManager.AdapterBase adapter,
                            final LayoutInflater inflater,
                            final Profile profile, final int pos, View convertView, ViewGroup parent) {
        // A null convertView means a fresh row must be inflated and its Holder stored as the tag;
        // otherwise the tag holds the Holder built when that row was first made.
        View v = convertView;
        final Holder holder;
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_user_profile, parent, false);
            holder = new Holder();
            holder.userTitle = (TextView) v.findViewById(R.id.user_profile_title);
            holder.userTitle.setSelected(true);
            holder.userSubtitle = (TextView) v.findViewById(R.id.user_profile_subtitle);
            holder.icon = (ImageView) v.findViewById(R.id.user_profile_image);
            holder.followLayout = (LinearLayout) v.findViewById(R.id.follow_layout);
            holder.msgLayout = (LinearLayout) v.findViewById(R.id.message_layout);
            holder.followImageSwitcher = (ImageSwitcher) v.findViewById(R.id.follow);
            // The factory builds the two ImageViews the switcher swaps between; FIT_XY with
            // match-parent width stretches the icon across the switcher.
            holder.followImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    ImageView myView = new ImageView(inflater.getContext());
                    myView.setScaleType(ImageView.ScaleType.FIT_XY);
                    myView.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    return myView;
                }
            });

            holder.followText = (TextView) v.findViewById(R.id.followtext);
            v.setTag(holder);

            // These drawable ids are assigned whenever a row is inflated; every row reads the same
            // two fields afterwards.
            follow = R.drawable.ic_follow_icon_gray;
            following = R.drawable.ic_following_icon_orange;
            // Fade-out and fade-in animations make each setImageResource call on the switcher
            // cross-fade from the old icon to the new one.
            Animation out = AnimationUtils.loadAnimation(inflater.getContext(), android.R.anim.fade_out);
            Animation in = AnimationUtils.loadAnimation(inflater.getContext(), android.R.anim.fade_in);
            holder.followImageSwitcher.setOutAnimation(out);
            holder.followImageSwitcher.setInAnimation(in);
        } else {
            holder = (Holder) v.getTag();
        }

        holder.userTitle.setText(FormattingUtils.getSingleLineName(profile));

        // Only the signed-in user's own row shows the counts subtitle; every other row hides it
        // with GONE so it takes no space.
        if (Profile.isMyProfileId(profile.getId(), inflater.getContext())) {
            holder.userSubtitle.setText(FormattingUtils.getSingleProfileCounts(profile));
            holder.userSubtitle.setVisibility(View.VISIBLE);
        } else {
            holder.userSubtitle.setVisibility(View.GONE);
        }

        // The placeholder fills the image while the avatar loads, so a recycled row does not keep
        // showing the previous profile's picture.
        Picasso.with(inflater.getContext())
                .load(profile.getAvatarUrl())
                .placeholder(R.drawable.ic_no_photo)
                .into(holder.icon);


        //hide follow and message buttons in view mode 0 and for the user's own profile
        if (adapter.getViewMode() == 0 ||
                Profile.isMyProfileId(profile.getId(), inflater.getContext())) {
            holder.followLayout.setVisibility(View.GONE);
            holder.msgLayout.setVisibility(View.GONE);
        } else {
            holder.followLayout.setVisibility(View.VISIBLE);
            holder.msgLayout.setVisibility(View.VISIBLE);
            // A profile sent without its followed flag is shown as not followed.
            if (profile.isFollowed() == null) profile.setFollowed(false);

            // isFollowed is non-null here because of the default set just above, so unboxing it is
            // safe.
            holder.followImageSwitcher.setImageResource((profile.isFollowed()) ? following : follow);

            holder.followText.setText(profile.isFollowed() ? R.string.following : R.string.follow);

            holder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request matches the current state, then the flag and icon flip right
                    // away without waiting for the server. For example, a followed profile sends
                    // an unfollow, its flag becomes false, and the gray follow icon with the
                    // follow text appears.
                    if (profile.isFollowed())
                        unFollowProfile(profile.getId(), profile);
                    else
                        followProfile(profile.getId(), profile);
                    profile.setFollowed(!profile.isFollowed());
                    holder.followImageSwitcher.setImageResource((profile.isFollowed()) ? following : follow);

                    holder.followText.setText(profile.isFollowed() ? R.string.following : R.string.follow);
                }
            });

            holder.msgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendMessageActivity.launch(inflater.getContext(), profile, false, null);
                }
            });
        }

        return v;
    }

    /**
     * On failure, sets the flag back to false, undoing the flip made in the click handler. The
     * open row is not redrawn here, so the restored state appears on the next bind.
     */
    public void followProfile(String profileToFollowID, final Profile otherProfile) {
        IxdadorServiceManager.followProfile(profileToFollowID, new Callback() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(Object o, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                otherProfile.setFollowed(false);
            }
        });
    }

    /**
     * Mirrors followProfile: on failure, sets the flag back to true so the profile again counts as
     * followed.
     */
    public void unFollowProfile(String profileToFollowID, final Profile otherProfile) {
        IxdadorServiceManager.unfollowProfile(profileToFollowID, new Callback() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(Object o, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {
                otherProfile.setFollowed(true);
            }
        });
    }

    /**
     * A row tap posts a ProfileClickedEvent with the profile id on the application bus, logs the
     * press, and marks the event consumed.
     */
    @Override
    public void defaultEventHandler(ListViewManager.ListViewEvent<Profile> event) {
        Profile prof = event.getItem();
        IxdadorApplication.getBus().post(new ProfileClickedEvent(prof.getId()));
        Analytics.getInstance().logButtonPress("show_person");
        event.consume();
    }

    /**
     * Caches one row's child views so recycled rows can be rebound without repeated findViewById
     * lookups.
     */
    private class Holder {
        TextView userTitle;
        TextView userSubtitle;
        ImageView icon;
        LinearLayout followLayout;
        LinearLayout msgLayout;
        ImageSwitcher followImageSwitcher;
        TextView followText;
    }
}
