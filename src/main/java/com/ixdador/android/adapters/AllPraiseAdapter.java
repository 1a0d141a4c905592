/*
 * Backs a list of praise items, where each row shows who praised whom, the two avatars, an
 * optional comment and the item's age in days. getView binds a recycled row through its
 * ViewHolder. When the praise lacks a full profile, getView fetches one by id and caches it on the
 * praise, then calls loadProfileImages and applyPraiserPraiseeInfo. Both of those post their work
 * to the main looper and are guarded by the holder's position, so a row reused for another item is
 * not overwritten. Day counts are measured from the moment the adapter was constructed, not from
 * each bind.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.PraiseMinimum;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.ProfileClickedEvent;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AllPraiseAdapter extends BaseAdapter {

	/**
	 * Per-row view cache stored as the row view's tag; position records which item the row
	 * currently shows so late callbacks can detect recycling.
	 */
	class ViewHolder {
		TextView comments;
		ImageView imageLeft;
		ImageView imageRight;
		int position;
		TextView ellapsedTime;
		TextView whoPraisedWho;
		Profile otherProfile;
	}

	private Context innerContext;

	private List<PraiseMinimum> allPraises = new ArrayList<>();

	LayoutInflater inflater;

	Profile loggedInUser;

	/**
	 * Reference time for elapsed days, fixed when the adapter is constructed.
	 */
	Date now;
	
	public AllPraiseAdapter(Context parentContext) {
		super();
		this.innerContext = parentContext;
		inflater = (LayoutInflater) innerContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loggedInUser = Profile.myProfile(innerContext);
		now = new Date();
	}

	@Override
	public int getCount() {
		return getAllPraises().size();
	}

	@Override
	public Object getItem(int position) {
		return getAllPraises().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_all_praise, null);

			ViewHolder holder = new ViewHolder();
			convertView.setTag(holder);

			holder.imageLeft = (ImageView) convertView.findViewById(R.id.imageleft);
			holder.imageRight = (ImageView) convertView.findViewById(R.id.imageright);
			holder.comments = (TextView) convertView.findViewById(R.id.comments);
			holder.ellapsedTime = (TextView) convertView.findViewById(R.id.ellapsed);
			holder.whoPraisedWho = (TextView) convertView.findViewById(R.id.author);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		// Updated on every bind; asynchronous work compares against this value to tell whether the
		// row still belongs to its item.
		holder.position = position;

		// we set the initial images
		holder.imageLeft.setImageResource(R.drawable.ic_no_photo);
		holder.imageRight.setImageResource(R.drawable.ic_no_photo);
		// Clearing the text as well keeps a recycled row from showing the previous item's data
		// until the new values arrive.
		holder.comments.setText("");
		holder.ellapsedTime.setText("");
		holder.whoPraisedWho.setText(innerContext.getString(R.string.loading));

		final PraiseMinimum praise = (PraiseMinimum) getItem(position);

		// The profile is fetched at most once per praise: success stores it with setFullProfile,
		// so later binds take the else branch.
		if (praise.getFullProfile() == null) {

			IxdadorServiceManager.secureServiceInstance.getProfileById(praise.getProfileId(), new Callback<Profile.ApiWrapper>() {

				@Override
				public void success(Profile.ApiWrapper apiWrapper, Response response) {
					final Profile otherProfile = apiWrapper.getProfiles();

					// A null profile leaves the row on its loading placeholders; failure likewise
					// changes nothing.
					if (otherProfile != null) {
						praise.setFullProfile(otherProfile);
						holder.otherProfile = otherProfile;
						loadProfileImages(praise, otherProfile, position, holder);
						// Posting to the main looper keeps the text change on the UI thread,
						// whichever thread delivers the callback.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// Skip if the row has been recycled for another position
								if (holder.position == position) {
									applyPraiserPraiseeInfo(praise, holder, otherProfile);
								}
							}
						});
					}
				}

				@Override
				public void failure(RetrofitError error) {
				}

				@Override
				public void preExecute() {

				}
			});
		} else {
			loadProfileImages(praise, praise.getFullProfile(), position, holder);
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Skip if the row has been recycled for another position
					if (holder.position == position) {
						applyPraiserPraiseeInfo(praise, holder, praise.getFullProfile());
					}
				}
			});
		}

		// Apply the comment
		if (praise.getComment() == null) {
			holder.comments.setVisibility(View.GONE);
			holder.comments.setText("");
		} else {
			holder.comments.setVisibility(View.VISIBLE);
			holder.comments.setText(innerContext.getString(R.string.praise_list_comment, praise.getComment()));
		}

		// Apply date
		holder.ellapsedTime.setText(getDateString(praise.getCreatedAtDate()));

		// The click reads the profile at click time, so taps on a row whose fetch has not finished
		// post nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (praise.getFullProfile() != null) {
					IxdadorApplication.getBus().post(new ProfileClickedEvent(praise.getFullProfile().getId()));
				}
			}
		});
		return convertView;
	}

	/**
	 * Chooses the praiser or praisee wording from isPraiser, then colors the other user's name
	 * inside the resulting sentence.
	 */
	public void applyPraiserPraiseeInfo(PraiseMinimum praise, ViewHolder holder, Profile otherProfile) {
		String sName;

		if (praise.isPraiser()) {
			sName = innerContext.getString(R.string.praise_user_is_praiser, otherProfile.getDisplayName());
		} else {
			sName = innerContext.getString(R.string.praise_user_is_praisee, otherProfile.getDisplayName());
		}

		SpannableString ss = getSpannableStringForProfileName(sName, otherProfile.getDisplayName());

		holder.whoPraisedWho.setText(ss);
	}

	@NonNull
	public SpannableString getSpannableStringForProfileName(String s, String displayName) {
		SpannableString ss = new SpannableString(s);
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#47A8D1"));
		// The span runs from the first occurrence of the name to the end of its last one. For
		// example, s = "Ann praised you" with name "Ann" colors characters 0 to 3.
		ss.setSpan(fcs, s.indexOf(displayName), s.lastIndexOf(displayName) + displayName.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	private String getDateString(Date createdAtDate) {
		// The conversion truncates, so 47 hours between now and creation gives 1 day. That count
		// selects the plural form and also fills both format arguments.
		int days = (int) TimeUnit.MILLISECONDS.toDays(now.getTime() - createdAtDate.getTime());

		return innerContext.getResources().getQuantityString(R.plurals.days_amount, days, days, days);
	}

	public void loadProfileImages(final PraiseMinimum praise, final Profile otherProfile, int position, final ViewHolder holder) {
		// Double check we didn't get recycled between creation of our callback and execution
		if (position == holder.position) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The left image uses the logged-in user's avatar when isPraisee is true, and
					// the right image uses it when isPraiser is true; the other slot gets the
					// fetched profile's avatar. Both images are cropped to a circle, with the
					// no-photo drawable as placeholder and error image.
					Picasso.with(innerContext)
							.load(praise.isPraisee() ? loggedInUser.getAvatarUrl() : otherProfile.getAvatarUrl())
							.transform(new UIUtils.CircleTransform())
							.error(R.drawable.ic_no_photo)
							.placeholder(R.drawable.ic_no_photo)
							.fit()
							.centerCrop()
							.into(holder.imageLeft);
					Picasso.with(innerContext)
							.load(praise.isPraiser() ? loggedInUser.getAvatarUrl() : otherProfile.getAvatarUrl())
							.transform(new UIUtils.CircleTransform())
							.error(R.drawable.ic_no_photo)
							.placeholder(R.drawable.ic_no_photo)
							.fit()
							.centerCrop()
							.into(holder.imageRight);
				}
			});
		}
	}

	/**
	 * Returns the live list that getCount and getItem read directly, so changes to it appear after
	 * the adapter is notified.
	 */
	public List<PraiseMinimum> getAllPraises() {
		return allPraises;
	}
}
