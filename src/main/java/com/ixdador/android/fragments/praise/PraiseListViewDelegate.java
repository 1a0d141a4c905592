/*
 * Renders Praise rows for lists run by ListViewManager and turns row clicks into bus events.
 * registerWithListViewManager installs one shared instance for the Praise class. viewForItem then
 * inflates or recycles a row and fills it from three sources: the praiser's profile when it is
 * loaded, the creation date, and the comment. defaultEventHandler maps item clicks and long clicks
 * to ProfileClickedEvent and PraiseLongClickedEvent, each carrying the praiser's profile id.
 */
package com.ixdador.android.fragments.praise;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.ProfileLoaderManager;
import com.ixdador.android.data.models.generated.Praise;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.events.PraiseLongClickedEvent;
import com.ixdador.android.events.ProfileClickedEvent;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.DateUtils;
import com.ixdador.android.utils.FormattingUtils;
import com.ixdador.android.utils.StringUtils;
import com.pkmmte.view.CircularImageView;

public class PraiseListViewDelegate implements
        ListViewManager.ListViewDelegate<Praise>,
        ListViewManager.Clickable {

    /**
     * This must run before any Praise list is drawn so the manager can find this delegate. One
     * instance serves every list, which works because the class has no fields.
     */
    public static void registerWithListViewManager() {
        ListViewManager.registerGlobalListViewDelegate(Praise.class, new PraiseListViewDelegate());
    }

    @Override
    public View viewForItem(ListViewManager.AdapterBase adapter, LayoutInflater inflater, Praise object, int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;

        // Inflation, the findViewById lookups and the typeface change happen only for a fresh row.
        // The holder is stored as the view's tag so that recycled rows skip all three.
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_praise, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.praiserImage = (CircularImageView) v.findViewById(R.id.praiser_image);
            viewHolder.praiserComment = (TextView) v.findViewById(R.id.praiser_comment);
            FontChanger.changeTypeface(inflater.getContext(), viewHolder.praiserComment, "Roboto-Light.ttf");
            viewHolder.praiserName = (TextView) v.findViewById(R.id.praiser_name);
            viewHolder.praiserWhen = (TextView) v.findViewById(R.id.praiser_when);

            viewHolder.praiserSummary = (TextView) v.findViewById(R.id.praiser_summary);
            viewHolder.praiserBottomBar = v.findViewById(R.id.praiser_bottom_bar);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        Context context = v.getContext();
        // The profile may not be loaded yet. A null result falls back to a placeholder name and
        // the no-photo image rather than leaving the row empty.
        Profile p = ProfileLoaderManager.get(context).requestProfile(object.getProfileId(), true);
        if (p != null) {
            String avatar = p.getAvatarUrl();
            // A null or empty avatar URL shows the no-photo drawable. Setting it explicitly also
            // replaces any image left from a recycled row.
            if (!TextUtils.isEmpty(avatar)) {
                FormattingUtils.loadImageViaPicasso(viewHolder.praiserImage, avatar);
            } else {
                viewHolder.praiserImage.setImageResource(R.drawable.ic_no_photo);
            }
            viewHolder.praiserName.setText(StringUtils.getWho(context, p.getId(), p.getDisplayName(), p.getFirstName(), p.getLastName()));
            viewHolder.praiserSummary.setVisibility(View.GONE);
        } else {
            viewHolder.praiserName.setText("…");
            viewHolder.praiserImage.setImageResource(R.drawable.ic_no_photo);
        }

        viewHolder.praiserWhen.setText(DateUtils.getRelativeTimeSpanString(context, object.getCreatedAtDate(), false));

        // Every row sets the bar one way or the other because recycled views keep their old
        // visibility. With 5 items, only position 4 hides it, and INVISIBLE keeps its space so the
        // last row's height matches the rest.
        if (position == adapter.getCount() - 1) viewHolder.praiserBottomBar.setVisibility(View.INVISIBLE);
        else viewHolder.praiserBottomBar.setVisibility(View.VISIBLE);

        // The comment is looked up for the signed-in user's id. An empty comment uses GONE, so the
        // view takes no space, and a non-empty one must set VISIBLE again in case the recycled row
        // had hidden it.
        String comment = object.getComment(AccountUtils.getUserId(context));
        if (!TextUtils.isEmpty(comment)) {
            viewHolder.praiserComment.setVisibility(View.VISIBLE);
            viewHolder.praiserComment.setText(comment);
        } else {
            viewHolder.praiserComment.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Caches the row's child views so that binding a recycled row needs no lookups.
     */
    private class ViewHolder {
        CircularImageView praiserImage;
        TextView praiserComment;
        TextView praiserName;
        TextView praiserWhen;
        TextView praiserSummary;
        View praiserBottomBar;
    }

    @Override
    public void defaultEventHandler(ListViewManager.ListViewEvent<Praise> inEvent) {
        // Events that are not adapter events are ignored.
        if (ListViewManager.AdapterBase.AdapterEvent.isAdapterEvent(inEvent)) {
            ListViewManager.AdapterBase.AdapterEvent event = (ListViewManager.AdapterBase.AdapterEvent) inEvent;
            // A tag set on the event overrides the type from its context. A null type, or any type
            // other than the two handled below, posts nothing.
            ListViewManager.AdapterBase.AdapterEventType eventType =
                    event.getTag() != null ? (ListViewManager.AdapterBase.AdapterEventType) event.getTag()
                            : event.getAdapterEventContext().getEventType();
            if (eventType != null) {
                switch (eventType) {
                    case ONITEMCLICK:
                        IxdadorApplication.getBus().post(new ProfileClickedEvent(((Praise) event.getItem()).getProfileId()));
                        break;
                    case ONITEMLONGCLICK:
                        // Unlike the plain click, the long click also passes on the pressed row's
                        // view.
                        IxdadorApplication.getBus().post(new PraiseLongClickedEvent(((Praise) event.getItem()).getProfileId(), inEvent.getItemView()));
                        break;
                }
            }
        }
    }
}
