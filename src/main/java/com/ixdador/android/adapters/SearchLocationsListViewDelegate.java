/*
 * Draws location-organization search results as rows and turns any event on a row into a
 * SearchCompanySelectedEvent on the application bus. registerWithListViewManager installs one
 * shared instance for LocationOrganization in ListViewManager's global registry. Rows use a view
 * holder kept in the view's tag, so a recycled row skips its findViewById lookups.
 */
package com.ixdador.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.generated.Location;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.events.SearchCompanySelectedEvent;

public class SearchLocationsListViewDelegate implements ListViewManager.ListViewDelegate<LocationOrganization> {

    public static void registerWithListViewManager() {

        ListViewManager.registerGlobalListViewDelegate(LocationOrganization.class, new SearchLocationsListViewDelegate());

    }

    /**
     * Caches the two text views of one row; it is stored with setTag when the row is inflated and
     * read back from recycled rows.
     */
    private class Holder {
        TextView companyTitle;
        TextView locationAddress;
    }

    @Override
    public View viewForItem(final ListViewManager.AdapterBase adapter, final LayoutInflater inflater, final LocationOrganization locationOrganization, final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;
        Holder viewHolder;

        if (v == null) {
            // New View
            v = inflater.inflate(R.layout.list_item_company_profile, parent, false);

            viewHolder = new Holder();
            viewHolder.companyTitle = (TextView) v.findViewById(R.id.company_title);
            viewHolder.locationAddress = (TextView) v.findViewById(R.id.company_subtitle);

            v.setTag(viewHolder);
        } else {
            // Recycled View
            viewHolder = (Holder) v.getTag();
        }

        // Only the first organization's common name is shown, so each item needs at least one
        // organization or get(0) throws.
        viewHolder.companyTitle.setText(locationOrganization.organizations.get(0).getCommonName());
        final Location location = locationOrganization.getLocation();
        // With no location, the address text is cleared.
        if (location != null) {
            viewHolder.locationAddress.setText(location.getAddressCityState(adapter.getContext(), false));
        } else {
            viewHolder.locationAddress.setText("");
        }

        return v;
    }

    @Override
    public void defaultEventHandler(final ListViewManager.ListViewEvent<LocationOrganization> event) {
        final LocationOrganization locationOrganization = event.getItem();
        IxdadorApplication.getBus().post(new SearchCompanySelectedEvent(locationOrganization, event));
        event.consume();
    }
}
