package com.ixdador.android.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.generated.Profile;

import java.util.List;

/**
 * A user the logged-in user has blocked. The avatar is not part of the record; it is taken from
 * the matching "linked" profile of the list.
 */
public class BlockedUser extends NetObject {

    @SerializedName("blockee_name")
    private String blockeeName;
    @Expose
    private Links links;

    private transient String avatarUrl;

    public String getBlockeeName() {
        return blockeeName;
    }

    public Links getLinks() {
        return links;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public static class Links {
        @SerializedName("profile")
        private String profileId;

        public String getProfileId() {
            return profileId;
        }
    }

    /**
     * A profile named in "linked", giving id and avatar_url.
     */
    public static class Linked extends Profile {
    }

    /**
     * Response envelope: "data" holds the blocked users and "linked" their profiles.
     */
    public static class BlockedUserList extends NetObject {
        @Expose
        private List<BlockedUser> data;
        @Expose
        private List<Linked> linked;
        @Expose
        private Meta meta;

        public List<BlockedUser> getData() {
            return data;
        }

        public List<Linked> getLinked() {
            return linked;
        }

        public Meta getMeta() {
            return meta;
        }
    }
}
