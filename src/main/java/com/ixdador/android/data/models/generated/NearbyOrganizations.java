package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.Expose;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetObject;

import java.util.List;

/**
 * A page of organizations near a place, with its paging meta.
 */
public class NearbyOrganizations extends NetObject {

    @Expose
    private List<Organization> organizations;
    @Expose
    private Meta meta;

    public List<Organization> getOrganizations() {
        return organizations;
    }

    public Meta getMeta() {
        return meta;
    }
}
