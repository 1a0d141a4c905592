/*
 * Shows contacts as a selectable list in one of two modes. Loading mode lists adapterList, a
 * filterable copy of the complete list, with checkboxes and first-letter anchors. Review mode
 * lists only the selected contacts, on dark rows with a clear icon. Tapping a row toggles its
 * selection in loading mode or removes it in review mode, and then reports the new selection count
 * to the callback. Each row's photo loads from the contacts provider, and a coloured letter badge
 * replaces it when no photo loads.
 */
package com.ixdador.android.adapters;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.IntDef;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.callbacks.ContactSelectionCallback;
import com.ixdador.android.data.models.contacts.ContactInfo;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.UIUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends BaseAdapter implements Filterable {

	public static final int ADAPTER_MODE_LOADING = 0;
	public static final int ADAPTER_MODE_REVIEW = 1;

	@IntDef({ADAPTER_MODE_LOADING, ADAPTER_MODE_REVIEW})
	@Retention(RetentionPolicy.SOURCE)
	public @interface AdapterMode {}

	/**
	 * Receives updateCount with the selection size after every row tap, in both modes.
	 */
	ContactSelectionCallback sourceFragment;
	/**
	 * The list shown in loading mode. It starts as a copy of the constructor list, and each filter
	 * run replaces it with the matches.
	 */
	private List<ContactInfo> adapterList;
	private List<ContactInfo> selectedList;
	/**
	 * The unfiltered source that filtering always starts from. It is the list passed to the
	 * constructor, kept as is.
	 */
	private List<ContactInfo> completeList;
	private Context context;

	/**
	 * Badge background colours, picked by position modulo the array length. With nine colours,
	 * position 11 gets index 2.
	 */
	int[] colors =
			{ Color.parseColor("#f16364"),
			  Color.parseColor("#f58559"),
			  Color.parseColor("#f9a43e"),
			  Color.parseColor("#e4c62e"),
			  Color.DKGRAY,
			  Color.parseColor("#67bf74"),
			  Color.parseColor("#59a2be"),
			  Color.parseColor("#2093cd"),
			  Color.parseColor("#ad62a7") };

	private int currentMode = ADAPTER_MODE_LOADING;

	public ContactsAdapter(Context context, int resource, List<ContactInfo> objects, ContactSelectionCallback contactSelectionCallback) {

		this.context = context;
		// Selection starts empty. adapterList is filled as a separate list so that filtering
		// replaces it without touching completeList.
		setSelectedList(new ArrayList<ContactInfo>());
		setCompleteList(objects);

		adapterList = new ArrayList<ContactInfo>();
		adapterList.addAll(objects);

		sourceFragment = contactSelectionCallback;
	}

	public void switchAdapterMode(@AdapterMode int mode) {
		setCurrentMode(mode);
		// Invalidating makes the list rebuild its rows, since count and contents both switch to
		// the other list.
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return (getCurrentMode() == ADAPTER_MODE_REVIEW) ? selectedList.size() : adapterList.size();
	}

	@Override
	public ContactInfo getItem(int position) {
		return (getCurrentMode() == ADAPTER_MODE_REVIEW) ? selectedList.get(position) : adapterList.get(position);

	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an id names a different contact after filtering or a mode
		// switch.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// Subviews are looked up once per inflated view and cached in the tag. The layout listener
		// is attached only at that time too.
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_contact, null);
			final ViewHolder holder = new ViewHolder();
			view.setTag(holder);

			holder.root = (LinearLayout) view.findViewById(R.id.root);
			holder.name = ((TextView) view.findViewById(R.id.fullname));
			holder.primaryEmail = (TextView) view.findViewById(R.id.email);
			holder.toggle = (AppCompatCheckBox) view.findViewById(R.id.toggle);
			holder.anchorChar = (TextView) view.findViewById(R.id.anchor);
			holder.logo = (ImageView) view.findViewById(R.id.badge);
			holder.textBadge = (TextView) view.findViewById(R.id.badgetext);
			holder.clear = (ImageView) view.findViewById(R.id.clear_light);
			FontChanger.changeTypeface(getContext(), view, "Roboto-Regular.ttf");

			// Keep the name selected after each layout so its horizontal scroll keeps running.
			holder.name.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
				                           int oldRight, int oldBottom) {
					holder.name.setSelected(true);
				}
			});
		}

		final ViewHolder holder = (ViewHolder) view.getTag();

		// Mode styling is reapplied on every bind because a recycled row may last have been drawn
		// in the other mode.
		switch (getCurrentMode()) {
			case ADAPTER_MODE_LOADING:
				holder.anchorChar.setVisibility(View.VISIBLE);
				holder.toggle.setVisibility(View.VISIBLE);
				holder.root.setBackgroundColor(Color.WHITE);
				holder.name.setTextColor(Color.BLACK);
				holder.clear.setVisibility(View.GONE);
				break;

			case ADAPTER_MODE_REVIEW:
				holder.anchorChar.setVisibility(View.GONE);
				holder.toggle.setVisibility(View.GONE);
				holder.root.setBackgroundColor(Color.DKGRAY);
				holder.name.setTextColor(Color.WHITE);
				holder.clear.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}

		final ContactInfo info1;
		// Picks from the same list that getCount and getItem use for the current mode.
		if (getCurrentMode() == ADAPTER_MODE_LOADING) {
			info1 = adapterList.get(position);
		} else {
			info1 = selectedList.get(position);
		}

		// reset the logo every time because the view is often reused by Android.
		holder.logo.setImageBitmap(null);
		holder.logo.setVisibility(View.VISIBLE);

		// isAnchorStartingIndex reads this position, so it must be set before that check.
		holder.position = position;
		holder.anchorChar.setText("" + info1.getBadgeLetter());
		// Only the first row of each letter group, ignoring case, gets a dark gray anchor. With
		// Adam then alice, alice's anchor is drawn white.
		if (!isAnchorStartingIndex(holder)) {
			holder.anchorChar.setTextColor(Color.WHITE);
		} else {
			holder.anchorChar.setTextColor(Color.DKGRAY);
		}
		holder.textBadge.setText(holder.anchorChar.getText());

		// The badge background must be a GradientDrawable, or this cast fails.
		GradientDrawable bgShape = (GradientDrawable) holder.textBadge.getBackground();
		holder.anchorColorIndex = position % colors.length;
		bgShape.setColor(colors[holder.anchorColorIndex]);

		holder.name.setText(info1.getName());
		holder.name.setSelected(true);
		holder.name.requestFocus();
		// Each contact needs at least one email, or get(0) throws.
		holder.primaryEmail.setText(info1.getEmails().get(0));
		// The checkbox follows membership in the selected list, so a recycled row shows the bound
		// contact's state.
		holder.toggle.setChecked(getSelectedList().contains(info1));

		final ContactInfo info = info1;
		final View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The checkbox flips first and the list then follows it. In loading mode a checked
				// box adds the contact if absent, and anything else removes it, which does nothing
				// when it is absent. In review mode the contact is removed and the list redrawn
				// one row shorter.
				holder.toggle.setChecked(!holder.toggle.isChecked());
				if (getCurrentMode() == ADAPTER_MODE_LOADING) {
					if (holder.toggle.isChecked() && !getSelectedList().contains(info)) {
						getSelectedList().add(info);
					} else {
						getSelectedList().remove(info);
					}
				} else {
					selectedList.remove(info);
					notifyDataSetChanged();
				}
				sourceFragment.updateCount(getSelectedList().size());
			}
		};

		view.setOnClickListener(click);

        // The contact id must parse as a long, or parseLong throws NumberFormatException.
        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(getItem(position).getContact_id()));
        // While loading, the placeholder shows. Success hides the letter badge, and an error hides
        // the photo view and shows the badge instead.
        Picasso.with(getContext()).load(photoUri).placeholder(R.drawable.ic_no_photo).transform(new UIUtils.CircleTransform()).fit().centerCrop().into(holder.logo, new Callback() {
            @Override
            public void onSuccess() {
                holder.logo.setVisibility(View.VISIBLE);
                holder.textBadge.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                holder.logo.setVisibility(View.GONE);
                holder.textBadge.setVisibility(View.VISIBLE);
            }
        });

		return view;
	}

	/**
	 * Compares this row's letter with the previous row's, ignoring case, using the current mode's
	 * list. Row 0 always starts a group.
	 */
	private boolean isAnchorStartingIndex(ViewHolder holder) {
		if (holder.position == 0) {
			return true;
		} else {
			char badgeCharPrevious = getItem(holder.position - 1).getBadgeLetter();
			char thisBadgeChar = getItem(holder.position).getBadgeLetter();

			return Character.toLowerCase(badgeCharPrevious) != Character.toLowerCase(thisBadgeChar);
		}
	}

	private class ViewHolder {
		LinearLayout root;
		TextView name;
		TextView primaryEmail;
		AppCompatCheckBox toggle;
		TextView anchorChar;
		ImageView logo;
		TextView textBadge;
		ImageView clear;

		int position;
		int anchorColorIndex;
	}

	public List<ContactInfo> getSelectedList() {
		return selectedList;
	}

	public void setSelectedList(List<ContactInfo> selectedList) {
		this.selectedList = selectedList;
	}

	public List<ContactInfo> getCompleteList() {
		return completeList;
	}

	public void setCompleteList(List<ContactInfo> completeList) {
		this.completeList = completeList;
	}

	@Override
	public Filter getFilter() {
		// Each call builds a new Filter over completeList.
		Filter filter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Builds a new list from completeList with the contacts matching the lowercased
				// constraint.
				FilterResults r = new FilterResults();
				List<ContactInfo> filtered = new ArrayList<ContactInfo>();
				// A null constraint gives an empty result, so every row disappears.
				if (constraint != null) {
					for (int i = 0; i < completeList.size(); i++) {
						ContactInfo c = completeList.get(i);

						// The constraint is lowercased before matching, so it is compared in lower
						// case against each contact.
						if (c.isUserMatching(constraint.toString().toLowerCase())) {
							filtered.add(c);
						}

					}
				}
				r.values = filtered;
				r.count = filtered.size();
				return r;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// adapterList is replaced here, on the UI thread, with the filtered results.
				adapterList = (List<ContactInfo>) results.values;
				// An empty result invalidates the list, while a non-empty one only signals changed
				// data.
				if (adapterList.size() > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}

		};
		return filter;
	}

	public Context getContext() {
		return context;
	}

	@AdapterMode
	public int getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(@AdapterMode int currentMode) {
		this.currentMode = currentMode;
	}
}
