/*
 * Binds a list of Group objects to recycled group_cell rows that show a cover image, name, access
 * type and member count. A tap on a row becomes a tracked event and then opens the group's web
 * page. getView inflates a row only when no recycled view is given, caches its child views in a
 * ViewHolder stored as the row's tag, and rebinds that holder to the current group on every call.
 * The shared click listener reads the holder back from the tapped row, so it acts on the group
 * last bound there. Cover images come from Picasso for http URLs and from an AsyncTask reading an
 * app asset otherwise.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.group.Group;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.GroupEvents;
import com.ixdador.android.fragments.groups.DiscoverGroupsChildFragment;
import com.ixdador.android.utils.AssetsUtilities;
import com.squareup.picasso.Picasso;

import java.util.List;

/// the adapter class for the list of groups
public class GroupAdapter extends ArrayAdapter<Group> {

    /**
     * Per-row cache of child views plus the group currently bound to the row; one instance lives
     * as the tag of each inflated row and is reused when the row is recycled.
     */
    private class ViewHolder
    {
        Group hiddenTagGroup;
        ImageView logo;
        TextView groupName;
        TextView groupType;
        TextView memberCount;
        int position;
    }

    /**
     * One listener is shared by every row. It finds the row's group through the ViewHolder tag
     * rather than a captured position, so recycled rows report the group they now show. A row
     * without a holder tag is ignored.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            if (holder != null) {
                //publish event
                GroupEvents.GROUP_CLICKED event = new GroupEvents.GROUP_CLICKED(GroupAdapter.this.getClass().getName());
                event.addEventValue(CustomEventTrackerCallback.key_group_id ,holder.hiddenTagGroup.getId());
                event.addEventValue(CustomEventTrackerCallback.key_group_list ,event.getGroupLabel(false));
                event.publishEvent();
                //load web page
                callback.launchWebFragment(holder.hiddenTagGroup.getWeb_url(), holder.hiddenTagGroup.getName());
            }
        }
    };
    /**
     * Receives the web page launch requests; only the constructor that takes a callback assigns
     * it.
     */
    DiscoverGroupsChildFragment.WebComponentImpl callback;


    public GroupAdapter(Context context, int resource) {
        super(context, resource);
    }

    public GroupAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public GroupAdapter(Context context, int resource, int textViewResourceId, List<Group> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public GroupAdapter(Context context, int resource, int textViewResourceId, Group[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public GroupAdapter(Context context, int resource, List<Group> objects, DiscoverGroupsChildFragment.WebComponentImpl callback) {
        super(context, resource, objects);
        this.callback = callback;
    }

    public GroupAdapter(Context context, int resource, Group[] objects) {
        super(context, resource, objects);
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflation and the findViewById lookups happen once per row view; recycled views skip
        // straight to binding.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.group_cell, null);
            ViewHolder holder = new ViewHolder();

            holder.logo = (ImageView) convertView.findViewById(R.id.group_image);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            holder.groupType = (TextView) convertView.findViewById(R.id.group_type);
            holder.memberCount = (TextView) convertView.findViewById(R.id.member_count);

            convertView.setTag(holder);
            convertView.setOnClickListener(listener);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        holder.position = position;
        Group group = getItem(position);
        // Updated on every bind so the click listener and any pending asset load see which group
        // this row now shows.
        holder.hiddenTagGroup = group;

        // The logo's tag keeps the raw cover photo url; the asset branch below reads it back as
        // the file name, with null replaced by the default header image.
        holder.logo.setTag(holder.hiddenTagGroup.getCover_photo_url());
        // a cover photo url that is not an http url is treated as a local asset file name
        if (holder.hiddenTagGroup.getCover_photo_url() != null && holder.hiddenTagGroup.getCover_photo_url().startsWith("http")) {
            Picasso.with(getContext()).load(holder.hiddenTagGroup.getCover_photo_url()).error(R.drawable.ic_no_group_photo).placeholder(R.drawable.ic_no_group_photo).fit().into(holder.logo);
        } else {
            // A recycled row may still have a Picasso request running from a previous http group;
            // cancelling it keeps that download from overwriting the asset image set below.
            Picasso.with(getContext()).cancelRequest(holder.logo);
            // Arguments are the holder, the asset file name and the group being bound. If the
            // named asset fails to load, the default header asset is tried; if that also fails the
            // result is null and the logo is cleared.
            new AsyncTask<Object, Void, Bitmap>(){
                ViewHolder holderView;
                Group boundGroup;
                @Override
                protected Bitmap doInBackground(Object... params) {
                    holderView = (ViewHolder) params[0];
                    boundGroup = (Group) params[2];
                    String filePath = (String) params[1];
                    Bitmap image = null;
                    try {
                        if (filePath == null)
                            filePath = "header_default.jpg";
                        image = AssetsUtilities.getBitmapFromAsset(filePath, getContext());
                    } catch (Exception e) {
                        try {
                            image = AssetsUtilities.getBitmapFromAsset("header_default.jpg", getContext());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    return image;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    // Reference check against the group captured when the task started: if the row
                    // was recycled for another group while the asset loaded, the stale bitmap is
                    // dropped.
                    if (holderView.hiddenTagGroup == boundGroup) {
                        holderView.logo.setImageBitmap(bitmap);
                    }
                }
            }.execute(holder, holder.logo.getTag() == null ? "header_default.jpg" : holder.logo.getTag().toString(), holder.hiddenTagGroup);
        }

        holder.groupName.setText(holder.hiddenTagGroup.getName());
        holder.groupName.setSelected(true);

        holder.groupType.setText(getContext().getString(R.string.group_type, holder.hiddenTagGroup.getAccess()));
        int memberCount = holder.hiddenTagGroup.getMembers_count();
        // The count picks the plural form (for example 1 against 5 in English) and is also passed
        // twice as a format argument for the string's placeholders.
        String memberCountText = getContext().getResources().getQuantityString(R.plurals.groups_member_count, memberCount, memberCount,memberCount);
        holder.memberCount.setText(memberCountText);
        return convertView;
    }
}
