/*
 * Shows the groups a user belongs to, one row per GroupMember, with the group's image, name,
 * access type, member count, an admin marker, a member-since date and a leave action. Row data is
 * read from the GroupMembership set through setMembershipInfo, not from the adapter's own item
 * list. A position indexes that object's member list, and each member's group is looked up in its
 * linked groups. Tapping a row's content publishes a group click event and asks the
 * WebMasterCallback to open the group's page. Tapping leave calls the service and, on success,
 * removes the member and signals the UiUpdate handler.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.group.Group;
import com.ixdador.android.data.models.generated.group.GroupMember;
import com.ixdador.android.data.models.generated.group.GroupMembership;
import com.ixdador.android.eventtracking.CustomEventTrackerCallback;
import com.ixdador.android.eventtracking.GroupEvents;
import com.ixdador.android.fragments.groups.MyGroupsChildFragment;
import com.ixdador.android.fragments.web.WebMasterCallback;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.DateUtils;
import com.ixdador.android.utils.GroupUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupMembershipAdapter extends ArrayAdapter<GroupMember> {

    /**
     * Cached child views for one row, stored as the row view's tag and reused across recycling;
     * hiddenTagGroup holds the group last bound.
     */
    private class ViewHolder
    {
        Group hiddenTagGroup;
        ImageView logo;
        TextView groupName;
        TextView groupType;
        TextView memberCount;
        TextView memberType;
        TextView memberSince;
        TextView leaveGroup;
        LinearLayout contentPanel;
        View adminPanel;
        int position;
    }

    /**
     * Shared by every row's content panel. The panel's tag is set to the bound Group on each bind,
     * so a tap opens the row's current group; a null tag is ignored.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Group group = (Group) v.getTag();
            if (group != null) {
                //publish event
                GroupEvents.GROUP_CLICKED event = new GroupEvents.GROUP_CLICKED(GroupMembershipAdapter.this.getClass().getName());
                event.addEventValue(CustomEventTrackerCallback.key_group_id , group.getId());
                event.addEventValue(CustomEventTrackerCallback.key_group_list ,event.getGroupLabel(true));
                event.publishEvent();
                //load web page
                masterCallback.launchWebFragment(group.getWeb_url(), group.getName());
            }
        }
    };

    /**
     * Source of all row data and of the member removed on leave. It must be set through
     * setMembershipInfo before any row is bound, or getView and the leave handler throw
     * NullPointerException.
     */
    private GroupMembership membershipData;
    private WebMasterCallback masterCallback;
    private MyGroupsChildFragment.UiUpdate handler;
    public GroupMembershipAdapter(Context context, int resource) {
        super(context, resource);
    }

    public GroupMembershipAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public GroupMembershipAdapter(Context context, int resource, int textViewResourceId, List<GroupMember> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public GroupMembershipAdapter(Context context, int resource, int textViewResourceId, GroupMember[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * The only constructor that sets the web callback and the UI handler used by row clicks and by
     * a successful leave.
     */
    public GroupMembershipAdapter(Context context, int resource, List<GroupMember> objects, WebMasterCallback callback,
                                  MyGroupsChildFragment.UiUpdate handlerCallback) {
        super(context, resource, objects);
        masterCallback = callback;
        handler = handlerCallback;
    }

    public GroupMembershipAdapter(Context context, int resource, GroupMember[] objects) {
        super(context, resource, objects);
    }

    public void setMembershipInfo(GroupMembership membershipData)
    {
        this.membershipData = membershipData;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Inflation, the view lookups and both click listeners are set up once per row view;
        // recycled views go straight to binding.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.group_membership_cell, null);
            ViewHolder holder = new ViewHolder();

            holder.logo = (ImageView) convertView.findViewById(R.id.group_image);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            holder.groupType = (TextView) convertView.findViewById(R.id.group_type);
            holder.memberCount = (TextView) convertView.findViewById(R.id.member_count);
            holder.memberType = (TextView) convertView.findViewById(R.id.member_type);
            holder.memberSince = (TextView) convertView.findViewById(R.id.member_since);

            holder.leaveGroup = (TextView) convertView.findViewById(R.id.leave_group);
            holder.contentPanel = (LinearLayout) convertView.findViewById(R.id.content_group);
            holder.adminPanel = convertView.findViewById(R.id.member_type);

            convertView.setTag(holder);

            holder.contentPanel.setOnClickListener(listener);
            // Created once per inflated row, so it cannot capture a position. It reads the row's
            // current position from the leave view's tag, which is written as a string on each
            // bind: a row bound at position 3 carries "3" and leaves member 3.
            holder.leaveGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TextView view = (TextView)v;
                    final int leavingGroupPosition = Integer.parseInt((String)v.getTag());
                    // The member object is captured now and later removed by identity, so the
                    // right entry is removed even if the list shifts before the response arrives.
                    final GroupMember leavingMember = membershipData.getGroup_members().get(leavingGroupPosition);
                    IxdadorServiceManager.leaveGroup(leavingMember.getId(),
                            new Callback<NetObject>() {
                        @Override
                        public void preExecute() {
                        }

                        @Override
                        public void success(NetObject netObject, Response response) {
                            // On success the member tapped is removed and message 1 is sent
                            // to the handler. On failure nothing changes and the row stays.
                            membershipData.getGroup_members().remove(leavingMember);
                            handler.sendMessage(1);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                        }
                    }
                    );

                }
            });
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        holder.position = position;
        // The position indexes membershipData's member list, so that list must have at least as
        // many entries as the adapter's own items.
        GroupMember member = membershipData.getGroup_members().get(position);
        holder.hiddenTagGroup = membershipData.getLinkedGroup().get(member.getGroup());
        holder.contentPanel.setTag(holder.hiddenTagGroup);
        // Stored as a string and parsed back with Integer.parseInt in the leave listener.
        holder.leaveGroup.setTag("" + position);

        holder.logo.setTag(holder.hiddenTagGroup.getCover_photo_url());
        // The admin marker shows only for admins of groups other than the all-members group, and
        // that group never offers a leave action.
        if (member.is_admin() && !holder.hiddenTagGroup.getName().equals(GroupUtils.ALL_JOBCASER_NAME)) {
            holder.adminPanel.setVisibility(View.VISIBLE);
        } else {
            holder.adminPanel.setVisibility(View.GONE);
        }
        if (holder.hiddenTagGroup.getName().equals(GroupUtils.ALL_JOBCASER_NAME)) {
            holder.leaveGroup.setVisibility(View.GONE);
        } else {
            holder.leaveGroup.setVisibility(View.VISIBLE);
        }

        if (holder.hiddenTagGroup.getCover_photo_url() != null && holder.hiddenTagGroup.getCover_photo_url().startsWith("http")) {
            Picasso.with(getContext()).load(holder.hiddenTagGroup.getCover_photo_url()).error(R.drawable.ic_no_group_photo).placeholder(R.drawable.ic_no_group_photo).fit().into(holder.logo);
        } else {

                String imageName = holder.logo.getTag() == null ? "header_default.jpg" : holder.logo.getTag().toString();
                Log.d("Image Requested", imageName);
                Picasso.with(getContext()).load("file:///android_asset/groups/" + imageName).error(R.drawable.ic_no_group_photo).placeholder(R.drawable.ic_no_group_photo).into(holder.logo);

        }

        holder.groupName.setText(holder.hiddenTagGroup.getName());
        holder.groupName.setSelected(true);

        holder.groupType.setText(getContext().getString(R.string.group_type, holder.hiddenTagGroup.getAccess()));
        int memberCount = holder.hiddenTagGroup.getMembers_count();
        String memberCountText = getContext().getResources().getQuantityString(R.plurals.groups_member_count, memberCount, memberCount,memberCount);
        holder.memberCount.setText(memberCountText);

        String reformattedStr = getDateString(member);

        holder.memberSince.setText(getContext().getString(R.string.group_member_since, reformattedStr));

        return convertView;
    }

    /**
     * Converts the member's createdAt string from the pattern given by DateUtils.getDateFormate()
     * into a month abbreviation and four-digit year. When parsing fails, the stack trace is
     * printed and the original string is returned unchanged.
     */
    public String getDateString(GroupMember member) {
        String timestamp = member.getCreatedAt();
        String reformattedStr = timestamp;
        SimpleDateFormat incomingDate=new SimpleDateFormat(DateUtils.getDateFormate());
        SimpleDateFormat outGoing=new SimpleDateFormat("MMM yyyy");
        try
        {
            reformattedStr = outGoing.format(incomingDate.parse(timestamp));
        }catch(ParseException e)
        {
            e.printStackTrace();
        }
        return reformattedStr;
    }

    /**
     * Sorts the linked groups and the members inside membershipData. The adapter is not notified
     * here, so the new order shows only once the list is redrawn.
     */
    public void sort() {
        membershipData.sortLinkedGroups();
        membershipData.sortGroupMembers();
    }
}
