/*
 * Shows company-location search results for the Review passed in the arguments under "review".
 * Once the activity exists, it fills the keyword and location fields from that review and starts a
 * search. Results go into an inner paginated adapter that puts a name header and separator only
 * above the first entry with each name. Tapping a row passes the chosen LocationOrganization and
 * the review to createAssociation, which logs them.
 */
package com.ixdador.android.fragments.praiseandreview.review;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.adapters.PaginatedAdapter;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.fragments.search.SearchCompaniesFragment;
import com.ixdador.android.logging.Log;
import com.ixdador.android.ui.FontChanger;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides functionality allowing the user to select a company location to associate with a review.
 */
public class ReviewCompanyLookUpAssociationFragment extends SearchCompaniesFragment {
	
	Review review;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_review_search_companies, null);
        
        return v;
    }
	
	@Override
	protected void initializeBaseComponents(View v) {
        super.initializeBaseComponents(v);
        FontChanger.changeTypeface(getActivity(), v, "Roboto-Regular.ttf");
    }
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast gives null if the arguments hold nothing under "review", and the next line then
        // throws NullPointerException, so callers must always supply it.
        review = (Review) getArguments().get("review");
        
        keywordsEditText.setText(review.getCompanyName());
        locationEditText.setText(review.getLocation());
        
        // Runs after both fields are set, so any query built from them sees the review's company
        // name and location.
        startNewSearchQuery(null);
	}
	
	@Override
	protected void configureResultListViewAdaptor(List<LocationOrganization> adapterResults) {
		adapter = new ReviewLocationAssociationAdaptor(getActivity(), this.adapterResults);
        searchResultsListView.setAdapter(adapter);
        searchResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Headers live inside row views rather than as separate entries, so the list
                // position maps one to one onto the adapter item.
                createAssociation((LocationOrganization) ((PaginatedAdapter) adapter).getItem(position), review);
            }
        });
    }
	
	private void createAssociation(LocationOrganization item, Review review) {
		Log.i("ReviewLink", item.getName() + review.getCompanyLocation());
	}
    
    private class ReviewLocationAssociationAdaptor extends PaginatedAdapter<LocationOrganization> {
		
    	private String runningHeader = null;
    	
		public ReviewLocationAssociationAdaptor(Context ctx, List<LocationOrganization> items) {
			super(ctx, items);
		}
		
		@Override
	    public final View getView(final int position, View convertView, ViewGroup parent) {
			
			// Only freshly inflated rows get the font; recycled rows keep the typeface they were
			// given when first inflated.
			if (convertView == null) {
	    		 convertView = inflater.inflate(R.layout.fragment_review_search_companies_row, null);
	            FontChanger.changeTypeface(getContext(), convertView, "FontAwesome.ttf");
			}
	            
            TextView header = (TextView) convertView.findViewById(R.id.header);
            TextView locationAddress = (TextView) convertView.findViewById(R.id.address);
            View sep = convertView.findViewById(R.id.sep);
            Button select = (Button) convertView.findViewById(R.id.select);
            
            LocationOrganization workPlace = (LocationOrganization) getItem(position);

            header.setText(workPlace.getName());
            

            // A header shows when this row is the first adapter entry with its name.
            // Example: rows A(1), A(2), B(3) put headers above
            // A(1) and B(3) only.
            if (isHeader(workPlace)) {
	        	runningHeader = workPlace.getName();
	        	header.setVisibility(View.VISIBLE);
	            sep.setVisibility(View.VISIBLE);
            }
            else {
            	// Recycled rows may still show a header from an earlier position, so visibility
            	// must be reset on every bind.
            	header.setVisibility(View.GONE);
	            sep.setVisibility(View.GONE);
            }
            
            locationAddress.setText(workPlace.getLocation().getAddressCityState(true));
            select.getBackground().setColorFilter(ContextCompat.getColor(getContext(), R.color.faces_blue), PorterDuff.Mode.MULTIPLY);
            select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
            
            
            return convertView;
		}
		
		/**
		 * The result depends only on the adapter contents, not on the order in which
		 * getView is called.
		 */
		private synchronized boolean isHeader(LocationOrganization workPlace) {
			return isFirstOccurrence(workPlace) ;
		}
    }
    
    /**
     * Collects every adapter entry whose name equals this one, in adapter order, then compares the
     * first match's location id with this entry's. Example: entries A(id 1), A(id 2); for A(id 2)
     * the list is [A1, A2], and 1 differs from 2, so false. The entry itself normally matches, so
     * the list is non-empty; if no entry shares the name, get(0) throws IndexOutOfBoundsException.
     * Each call walks all getCount() entries.
     */
    private boolean isFirstOccurrence(LocationOrganization workPlace) {
    	
    	int dataCount = adapter.getCount();
    	List<LocationOrganization> workplaceList = new ArrayList<LocationOrganization>();
    	
    	for (int k = 0; k < dataCount; k++) {
    		LocationOrganization locationFromAdapter = (LocationOrganization) adapter.getItem(k);
    		if (workPlace.getName().equals(locationFromAdapter.getName())) {
    			workplaceList.add(locationFromAdapter);	
    		}
    	}
		return workplaceList.get(0).getLocation().getId().equals(workPlace.getLocation().getId());
	}
}
