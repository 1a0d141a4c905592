/*
 * Top-level response for followed organizations, holding the "data" list of records and the
 * "linked" list of organizations they refer to. normalizeDataSet must be called after parsing so
 * that every record picks its organization from the linked list.
 */
package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.Meta;

import java.util.List;

public class FollowedOrganizationWrapper {
    @Expose
    private Meta meta;

    @SerializedName("data")
    private List<FollowedOrganization> organizationList;
    @SerializedName("linked")
    private List<NestedOrganisation> linked;

    public List<FollowedOrganization> getOrganizationList() {
        return organizationList;
    }

    public void setOrganizationList(List<FollowedOrganization> organizationList) {
        this.organizationList = organizationList;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }


    /**
     * Every record searches the same linked list, so one linked organization can be attached to
     * several records.
     */
    public void normalizeDataSet() {
        for (FollowedOrganization eachLocation : organizationList) {
            eachLocation.normalizeDataSet(getLinked());
        }
    }
    /**
     * Adds only the serialized type field to Organization.
     */
    public class NestedOrganisation extends Organization {
        @Expose
        private String type;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

    }

    public List<NestedOrganisation> getLinked() {
        return linked;
    }

    public void setLinked(List<NestedOrganisation> linked) {
        this.linked = linked;
    }
}
