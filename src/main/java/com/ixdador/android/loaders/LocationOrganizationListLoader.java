/*
 * Network loader for a page of organization locations matched by company name and location,
 * optionally sorted.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.collections.LocationOrganizationList;

public class LocationOrganizationListLoader
        extends AbstractNetResourceLoader<LocationOrganizationList> {

    /**
     * Passes null sorting, leaving the prototype's sort value unset.
     */
    public LocationOrganizationListLoader(Context context, String companyName, String location,
            int page) {
        this(context, companyName, location, null, page);
    }

    public LocationOrganizationListLoader(Context context, String companyName, String location,
            String sorting, int page) {
        super(context, createPrototype(companyName, location, sorting, page));
    }

    private static LocationOrganizationList createPrototype(String companyName, String location,
            String sorting, int page) {
        LocationOrganizationList locationList = new LocationOrganizationList();
        locationList.setCompanyName(companyName);
        locationList.setLocation(location);
        locationList.setSorting(sorting);
        locationList.setPage(page);
        return locationList;
    }


}
