/*
 * Binds a list of Location objects that belong to one Organization into rows, and reuses inflated
 * rows through a ViewHolder kept in each view's tag. Each row shows the organization's name and
 * the location's composite address. Tapping the pin icon opens a maps directions intent at the
 * location's coordinates, and tapping the row posts a WebLaunchEvent on the application bus with
 * the location's web URL. setSelectedOrg has to be called before rows are bound, because getView
 * and both click handlers dereference selectedOrg. The list starts empty and is replaced as a
 * whole through setAllLocations.
 */
package com.ixdador.android.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.generated.Location;
import com.ixdador.android.data.models.generated.Organization;
import com.ixdador.android.events.WebLaunchEvent;
import com.ixdador.android.ui.FontChanger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	private List<Location> allLocations = null;
	private Organization selectedOrg;
	private Context innerContext;
	
	private Meta meta;
	
	
	public LocationAdapter(Context context) {
		
		innerContext = context;
		
		inflater = (LayoutInflater)innerContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Starting with an empty list lets getCount return 0 before any locations are assigned.
		setAllLocations(new ArrayList<Location>());
	}

	@Override
	public int getCount() {
		return getAllLocations().size();
	}

	@Override
	public Object getItem(int i) {
		return getAllLocations().get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids do not stay with a location when the list is
		// replaced.
		return i;
	}

	public List<Location> getAllLocations() {
		return allLocations;
	}

	/**
	 * Replaces the reference without copying it and without notifying, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setAllLocations(List<Location> allLocations) {
		this.allLocations = allLocations;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		
		View view = convertView;
		ViewHolder holder;
		if (convertView == null) {
			
			view = inflater.inflate(R.layout.list_item_all_location, null);
            FontChanger.changeTypeface(innerContext, view, "Roboto-Regular.ttf");

            holder = new ViewHolder();

			view.setTag(holder);
			
			holder.image = (ImageView)view.findViewById(R.id.image);
			holder.locationAddress = (TextView) view.findViewById(R.id.location_address);
			holder.locationName = (TextView)view.findViewById(R.id.location_name);
			
		} else {
			holder = (ViewHolder)view.getTag();
			
		}
		
		// holder.location is reassigned on every bind, and both click handlers read it at click
		// time, so a recycled row always acts on the location it currently shows.
		holder.position = position;
		holder.location = allLocations.get(position);

        holder.image.setImageResource(R.drawable.ic_map_pin);

        // TODO: Don't create a new OnClickListener each time getView is called.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.ENGLISH keeps a period as the decimal separator, so a latitude of 52.5
                // becomes "52.500000" and not "52,500000", which would break the coordinate pair.
                String addr = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f (%s)", holder.location.getLatitude(), holder.location.getLongitude(), selectedOrg.getName());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(addr));
                // Pinning the class name sends the intent only to that maps activity; if it is not
                // installed, the ActivityNotFoundException below shows a toast.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                try {
                    innerContext.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(innerContext, "Please install a maps application", Toast.LENGTH_LONG).show();
                }
            }
        });

        // TODO: Don't create a new OnClickListener each time getView is called.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IxdadorApplication.getBus().post(new WebLaunchEvent(holder.location.getWebUrl(), true, selectedOrg.getName()));
            }
        });

        holder.locationAddress.setText(innerContext.getString(R.string.company_locations,holder.location.getCompositeAddress(innerContext)));
        holder.locationName.setText(selectedOrg.getName());
        // Putting the text views in the selected state is what starts marquee scrolling, if the
        // layout gives them marquee ellipsizing.
        holder.locationName.setSelected(true);
        holder.locationAddress.setSelected(true);
        return view;
    }
		

	public Organization getSelectedOrg() {
		return selectedOrg;
	}

	public void setSelectedOrg(Organization selectedOrg) {
		this.selectedOrg = selectedOrg;
	}
	
	class ViewHolder {
        int position;
        ImageView image;
        Location location;
        TextView locationAddress;
        TextView locationName;
		
	}

	/**
	 * The adapter only stores and returns meta; nothing in this class reads it.
	 */
	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

}
