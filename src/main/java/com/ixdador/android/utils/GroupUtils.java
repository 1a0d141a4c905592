/*
 * Builds an in-memory Group that stands for the whole-community group, filled from fixed values
 * and string resources. The id comes from the caller, and the description and web URL need a
 * Context.
 */
package com.ixdador.android.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.group.Group;

public class GroupUtils {
    public static String JOBCASER_ID_linkID = "000000000000000000000000000000";
    public static String ALL_JOBCASER_NAME = "All Jobcasers";
    @NonNull
    public static Group getIxdadorGroup(String JOBCASER_ID_linkID, Context context) {
        Group jobcaser ;
        if (context == null) {
            jobcaser = null;
        } else {
            jobcaser = new Group();
            jobcaser.setId(JOBCASER_ID_linkID);
            jobcaser.setAccess("public");
            jobcaser.setCover_photo_url("header_ixdador.png");
            jobcaser.setDescription(context.getString(R.string.jobcaser_discription));
            jobcaser.setMember(true);
            // The member count and updated time are fixed values and are not read from a server.
            jobcaser.setMembers_count(70000000);
            jobcaser.setName(ALL_JOBCASER_NAME);
            jobcaser.setType("group");
            // The web URL is the server endpoint resource followed by "/groups/ixdador".
            jobcaser.setWeb_url(context.getString(R.string.server_end_point) + "/groups/ixdador");
            jobcaser.setUpdated_at("2015-06-26T20:58:47.000Z");
        }
        return jobcaser;
    }
}
