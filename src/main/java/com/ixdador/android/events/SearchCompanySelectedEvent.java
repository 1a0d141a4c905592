/*
 * Carries the company chosen from search together with the ListViewManager event that goes with
 * it; both fields can be replaced after construction through their setters.
 */
package com.ixdador.android.events;

import com.ixdador.android.adapters.ListViewManager;
import com.ixdador.android.data.models.generated.LocationOrganization;

/**
 * User selected a company from the search
 *
 */
public class SearchCompanySelectedEvent {

    private LocationOrganization locationOrg;
    /**
     * Typed to LocationOrganization, the same type as locationOrg.
     */
    private ListViewManager.ListViewEvent<LocationOrganization> event;

    public SearchCompanySelectedEvent(LocationOrganization locationOrg, ListViewManager.ListViewEvent<LocationOrganization> event) {
        this.locationOrg = locationOrg;
        // Goes through the setter, so any logic added to setEvent also runs at construction.
        setEvent(event);
    }

    public LocationOrganization getLocationOrg() {
        return locationOrg;
    }

    public void setLocationOrg(LocationOrganization locationOrg) {
        this.locationOrg = locationOrg;
    }

    public ListViewManager.ListViewEvent<LocationOrganization> getEvent() {
        return event;
    }

    public void setEvent(ListViewManager.ListViewEvent<LocationOrganization> event) {
        this.event = event;
    }
}
