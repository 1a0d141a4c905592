/*
 * Renders rows of blocked users for ListViewManager and routes their two actions.
 * registerWithListViewManager installs one instance as the global delegate for BlockedUser. After
 * that, viewForItem inflates or recycles a row, loads the avatar and name, and attaches click
 * handlers. Tapping the photo opens MainActivity at that user's profile, and tapping unblock posts
 * an UnblockClickEvent on the application bus.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.activities.MainActivity;
import com.ixdador.android.analytics.Analytics;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.BlockedUser;
import com.ixdador.android.events.UnblockClickEvent;
import com.ixdador.android.fragments.NavDrawerFragment;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.UIUtils;
import com.squareup.picasso.Picasso;

public class BlockedUserListViewDelegate implements ListViewManager.ListViewDelegate<BlockedUser> {

	/**
	 * Views are looked up once per inflated row and kept in the row's tag.
	 */
	private static class Holder {
		ImageView profilePhoto;
		TextView profileName;
		TextView unblockButton;
	}

	/**
	 * This delegate ignores generic list events for this type.
	 */
	@Override
	public void defaultEventHandler(ListViewManager.ListViewEvent<BlockedUser> event) {
	}

	public static void registerWithListViewManager() {
		ListViewManager.registerGlobalListViewDelegate(BlockedUser.class, new BlockedUserListViewDelegate());
	}

	@Override
	public View viewForItem(final ListViewManager.AdapterBase adapter,
							LayoutInflater inflater,
							final BlockedUser blockedUser,
							final int position,
							View convertView,
							ViewGroup parent) {

		Holder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_blocked_user, parent, false);
			holder = new Holder();
			holder.profilePhoto = (ImageView) convertView.findViewById(R.id.blocked_user_photo);
			holder.profileName = (TextView) convertView.findViewById(R.id.blocked_user_name);
			holder.unblockButton = (TextView) convertView.findViewById(R.id.unblock_button);
			// Fonts are applied only on first inflation because recycled rows keep them.
			FontChanger.changeTypeface(adapter.getContext(), convertView, "Roboto-Regular.ttf");
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Picasso.with(inflater.getContext()).load(blockedUser.getAvatarUrl()).placeholder(R.drawable.ic_no_photo)
				.error(R.drawable.ic_no_photo).transform(new UIUtils.CircleTransform()).into(holder.profilePhoto);

		holder.profileName.setText(blockedUser.getBlockeeName());

		// Listeners are replaced on every bind so they capture the current blockedUser and
		// position rather than those from when the row was first created.
		holder.profilePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.getInstance().logButtonPress("show_person");
				// we want to go to the profile of this person.
				Context context = adapter.getContext();
				Intent intent = new Intent(context, MainActivity.class);

				// The navigation destination and the profile id travel as string-keyed extras on
				// the MainActivity intent.
				intent.putExtra("NAVIGATION_KEY", NavDrawerFragment.Destination.OTHER_PROFILE.toString());
				intent.putExtra("ID_KEY", blockedUser.getLinks().getProfileId());

				context.startActivity(intent);
			}
		});

		holder.unblockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.getInstance().logButtonPress("unblock_user");
				// The event carries the clicked view, the row position and the profile id to
				// unblock.
				IxdadorApplication.getBus().post(new UnblockClickEvent(v, position, blockedUser.getLinks().getProfileId()));
			}
		});

		return convertView;
	}
}
