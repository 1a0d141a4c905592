/*
 * Holds a decoded group-membership response: member entries, the groups they link to, and paging
 * meta. normalizeMemberships moves the linked groups into a map keyed by group id and then empties
 * the list. After that, callers look up a member's group through getLinkedGroup using the member's
 * group string. Call sortLinkedGroups before normalizeMemberships if the ordered list is needed,
 * because normalizing clears it.
 */
package com.ixdador.android.data.models.generated.group;

import com.google.gson.annotations.Expose;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.utils.GroupUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMembership extends NetObject {

    @Expose
    private List<GroupMember> group_members;
    @Expose
    private List<Group> linked;
    @Expose
    private Meta meta;

    private Map<String,Group> linkedGroup;

    /**
     * Creates an empty map on first use, so callers get an empty map rather than null before
     * normalizing.
     */
    public Map<String,Group> getLinkedGroup(){
        if(linkedGroup == null){
            linkedGroup = new HashMap<>();
        }
        return linkedGroup;
    }

    /**
     * @return The group_members
     */
    public List<GroupMember> getGroup_members() {
        return group_members;
    }

    /**
     * @param group_members The group_members
     */
    public void setGroup_members(List<GroupMember> group_members) {
        this.group_members = group_members;
    }

    public void sortGroupMembers() {
        // Members whose group equals GroupUtils.JOBCASER_ID_linkID (ignoring case) come first; the
        // rest sort by group string, ignoring case. For groups "b", "A" and that id, the order is:
        // the id, "A", "b". A null group or null list throws.
        Collections.sort(group_members, new Comparator<GroupMember>() {
            @Override
            public int compare(GroupMember lhs, GroupMember rhs) {
                boolean lhsFirst = lhs.getGroup().equalsIgnoreCase(GroupUtils.JOBCASER_ID_linkID);
                boolean rhsFirst = rhs.getGroup().equalsIgnoreCase(GroupUtils.JOBCASER_ID_linkID);
                if (lhsFirst != rhsFirst) {
                    return lhsFirst ? -1 : 1;
                }
                return lhs.getGroup().compareToIgnoreCase(rhs.getGroup());
            }
        });
    }

    public void sortLinkedGroups() {
        // Same ordering as sortGroupMembers, but by group name: names matching
        // GroupUtils.ALL_JOBCASER_NAME lead and the others follow alphabetically, ignoring case.
        Collections.sort(linked, new Comparator<Group>() {
            @Override
            public int compare(Group lhs, Group rhs) {
                boolean lhsFirst = lhs.getName().equalsIgnoreCase(GroupUtils.ALL_JOBCASER_NAME);
                boolean rhsFirst = rhs.getName().equalsIgnoreCase(GroupUtils.ALL_JOBCASER_NAME);
                if (lhsFirst != rhsFirst) {
                    return lhsFirst ? -1 : 1;
                }
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
    }

    /**
     * @return The linked
     */
    public List<Group> getLinked() {
        return linked;
    }

    /**
     * @param linked The linked
     */
    public void setLinked(List<Group> linked) {
        this.linked = linked;
    }

    /**
     * @return The meta
     */
    public Meta getMeta() {
        return meta;
    }

    /**
     * @param meta The meta
     */
    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * When linked is empty, any existing map is left as it is. Otherwise the map is replaced, not
     * merged, so earlier entries are dropped. For a duplicate id, the later group wins.
     */
    public void normalizeMemberships() {
        // Moves the linked groups into a map keyed by group id
        if (linked.size() > 0) {
            this.setLinkedGroup(new HashMap<String, Group>());
            for (Group loopGroup : linked) {
                getLinkedGroup().put(loopGroup.getId(), loopGroup);
            }
            linked.clear();
        }

    }

    public void setLinkedGroup(Map<String,Group> linkedGroup){
        this.linkedGroup = linkedGroup;
    }
}
