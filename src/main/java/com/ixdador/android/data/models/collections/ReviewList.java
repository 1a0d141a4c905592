/*
 * Holds one page of reviews and fetches either the user's own reviews or one location's reviews,
 * depending on whether locationOrg is set. After a response is parsed, call refreshAdapters to
 * rebuild reviewAdapters, the expanded form of the reviews that getReviewAdapters returns. The
 * page number is kept in Meta, which also serves as the NetCollection meta tag.
 */
package com.ixdador.android.data.models.collections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.review.NetCollection;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.data.models.review.ReviewAdapter;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.ArrayList;
import java.util.Arrays;

public class ReviewList extends NetObject implements NetAccess<ReviewList, Void>, NetCollection
{
	@SerializedName("reviews")
	private ArrayList<Review> reviews;

	private ArrayList<ReviewAdapter> reviewAdapters = new ArrayList<ReviewAdapter>();

	@Expose
	private Meta meta = new Meta();

	private LocationOrganization locationOrg;

	transient private String sorting = "-created_at";

	//	SORTING OPTIONS
	public static final String SORT_CREATED_AT = "-created_at";

	public void refreshAdapters(){
		// Clearing first keeps repeated calls from duplicating entries; one review may yield
		// several adapters, all built with the current locationOrg, so set that before calling.
		reviewAdapters.clear();
		if (reviews != null) {
			for (Review item : reviews) {
				reviewAdapters.addAll(Arrays.asList(ReviewAdapter.createAdapters(item, locationOrg)));
			}
		}
	}
	public ArrayList<Review> getReviews(){
		return reviews;
	}
	public ArrayList<ReviewAdapter> getReviewAdapters(){
		return reviewAdapters;
	}
	public LocationOrganization getLocationOrg()
	{
		return locationOrg;
	}
	public void setLocationOrg(LocationOrganization locationOrg)
	{
		this.locationOrg = locationOrg;
	}
	public int getPage(){
		return meta.getPages();
	}
	public void setPage(int page){
		meta.setPages(page);
	}

	@Override
	public Meta getMetaTag()
	{
		return meta;
	}

	@Override
	public void httpGet(Callback<ReviewList> callback)
	{
		if(locationOrg == null)
		{
			// The own-reviews request uses a fixed page size of 10 and no sorting.
			IxdadorServiceManager.secureServiceInstance.getMyReviews(meta.getPages(), 10, callback);
		}
		else
		{
			// Location reviews go through a static helper with the location-organization id and
			// the sorting, which stays -created_at because this class never changes it.
			IxdadorServiceManager.getLocationReviews(locationOrg.getId(), sorting, meta.getPages(), callback);
		}
	}
	@Override
	public void httpPost(Callback<Void> callback)
	{
		throw new NotYetImplementedUtilities.NotYetImplementedException("httpPost");
	}
	@Override
	public void httpPut(Callback<Void> callback)
	{
		throw new NotYetImplementedUtilities.NotYetImplementedException("httpPut");
	}
	@Override
	public void httpDelete(Callback<Object> callback)
	{
		throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
	}

}
