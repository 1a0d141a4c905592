/*
 * Lists Organization objects as rows, each with a placeholder logo, the organization's name and an
 * optional location count, and reuses inflated rows through a ViewHolder kept in the view tag. The
 * data starts as an empty list and is replaced as a whole through setAllCompany.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.Organization;
import com.ixdador.android.ui.FontChanger;

import java.util.ArrayList;
import java.util.List;

public class OrganisationAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	private List<Organization> allCompany = null;
	private Context innerContext;
	
	public OrganisationAdapter(Context context) {
		
		innerContext = context;
		
		inflater = (LayoutInflater)innerContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		allCompany = new ArrayList<Organization>();
	}

	@Override
	public int getCount() {
		return allCompany.size();
	}

	@Override
	public Object getItem(int i) {
		return allCompany.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids do not follow an organization when the list is
		// replaced.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		ViewHolder holder;
		if (convertView == null) {
			
			view = inflater.inflate(R.layout.list_item_all_organisation, null);
            FontChanger.changeTypeface(innerContext, view, "Roboto-Regular.ttf");

            holder = new ViewHolder();
			view.setTag(holder);
			
			holder.image = (ImageView)view.findViewById(R.id.image);
			holder.locationCount = (TextView)view.findViewById(R.id.location_count);
            holder.organisation = (TextView)view.findViewById(R.id.company);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		holder.position = position;
		holder.org = allCompany.get(position);
		
		// Every row shows the same no-logo image; no logo is loaded for individual organizations.
		holder.image.setImageResource(R.drawable.ic_company_no_logo);

		if(holder.org.getLocation_count() != null ){
			holder.locationCount.setText(innerContext.getString(R.string.company_locations, holder.org.getLocation_count()));
		}
		
		// A null count makes the view INVISIBLE, which keeps its space in the layout and hides any
		// text left over from a recycled row.
		holder.locationCount.setVisibility(holder.org.getLocation_count()!=null?View.VISIBLE:View.INVISIBLE);

		holder.organisation.setText(holder.org.getName());

		holder.organisation.setSelected(true);
		holder.locationCount.setSelected(true);
		
		return view;
	}

	
	class ViewHolder {
        int position;
        ImageView image;
		Organization org;
        TextView locationCount;
        TextView organisation;
		
	}


	public List<Organization> getAllCompany() {
		return allCompany;
	}


	/**
	 * Replaces the reference without copying it or calling notifyDataSetChanged, so the caller has
	 * to notify the list itself.
	 */
	public void setAllCompany(List<Organization> allCompany) {
		this.allCompany = allCompany;
	}

}
