/*
 * Models one followed-organization record from a list response, in which the related organization
 * arrives only as ids under "links". normalizeDataSet resolves those ids against the wrapper's
 * shared "linked" list and stores the match in organization, so getOrganizations returns null
 * until that call has run.
 */
package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.NetObject;

import java.util.List;

public class FollowedOrganization extends NetObject {

    @Expose
    private String type;
    /**
     * Has no serialized name; normalizeDataSet fills it with the organization ids from links,
     * overwriting any earlier list.
     */
    private List<String> locationIds;
    private Organization organization;
    @SerializedName("links")
    private Links linkedOrganisationId;
    @Expose
    private LinkedMeta meta;
    @SerializedName("web_url")
    private String weburl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Organization getOrganizations() {
        return organization;
    }

    public void setOrganizations(Organization organizations) {
        this.organization = organizations;
    }

    public List<String> getLocationIds() {
        return locationIds;
    }

    public void setLocationIds(List<String> locationIds) {
        this.locationIds = locationIds;
    }

    public Links getLinkedOrganisationId() {
        return linkedOrganisationId;
    }

    public void setLinkedOrganisationId(Links linkedOrganisationId) {
        this.linkedOrganisationId = linkedOrganisationId;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public LinkedMeta getMeta() {
        return meta;
    }

    public void setMeta(LinkedMeta meta) {
        this.meta = meta;
    }
    /**
     * The inner classes hold the nested "meta" and "links" objects; followedAt is kept as the raw
     * string.
     */
    public  class LinkedMeta
    {
        @SerializedName("followed_at")
        private String followedAt;

        public String getFollowedAt() {
            return followedAt;
        }

        public void setFollowedAt(String followedAt) {
            this.followedAt = followedAt;
        }
    }
    public  class Links
    {

        @SerializedName("organizations")
        private List<String> organizationIds;

        public List<String> getOrganizationIds() {
            return organizationIds;
        }

        public void setOrganizationIds(List<String> organizationIds) {
            this.organizationIds = organizationIds;
        }
    }
    /**
     * Ids are tried in list order, and for each id the linked list is scanned in order. With ids
     * [a, b] and linked entries for both, the entry for a is picked. If no id matches,
     * organization keeps whatever value it had before.
     */
    public void normalizeDataSet(List<FollowedOrganizationWrapper.NestedOrganisation> linked)
    {
        setLocationIds(getLinkedOrganisationId().getOrganizationIds());
        // Takes the first linked organization matching any of the ids
        outer:
        for (String id : getLocationIds()) {
            for (FollowedOrganizationWrapper.NestedOrganisation singleOrg : linked) {
                if (singleOrg.getId().equals(id)) {
                    organization = singleOrg;
                    break outer;
                }
            }
        }
    }
}
