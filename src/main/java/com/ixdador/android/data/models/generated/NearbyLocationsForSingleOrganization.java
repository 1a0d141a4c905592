package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.Expose;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetObject;

import java.util.List;

/**
 * A page of the locations of one organization near a place, with its paging meta.
 */
public class NearbyLocationsForSingleOrganization extends NetObject {

    @Expose
    private List<Location> locations;
    @Expose
    private Meta meta;

    public List<Location> getLocations() {
        return locations;
    }

    public Meta getMeta() {
        return meta;
    }
}
