/*
 * Cursor loader for locally stored location organizations whose id matches the given value,
 * exposing the first match through getLocation.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.generated.LocationOrganization;

import java.util.List;

public class LocationOrganizationLoader extends AbstractResourceLoader<LocationOrganization> {

    private static final String SELECTION = "id = ?";
    private static final LocationOrganization PROTOTYPE = new LocationOrganization();

    public LocationOrganizationLoader(Context context, String id) {
        super(context, PROTOTYPE, null, SELECTION, new String[]{id}, null);
    }

    /**
     * Null before delivery, after a reset, or when no row matches; with several matches it returns
     * the first in cursor order, and no sort order is set.
     */
    public LocationOrganization getLocation() {
        List<LocationOrganization> locations = getResources();
        return locations == null || locations.isEmpty() ? null : locations.get(0);
    }

}
