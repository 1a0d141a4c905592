/*
 * Holds one page of company search results as two flat lists, locations and organizations, and
 * joins them on demand into LocationOrganization objects. Each location lists the ids of its
 * organizations under links, and the join looks each id up in the organizations list. The
 * transient fields companyName, location, sorting and page are query inputs that never appear in
 * JSON; set them before httpGet, which passes them to searchCompanies along with the include
 * value. Only GET is supported; the other HTTP methods throw.
 */
package com.ixdador.android.data.models.collections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.Location;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.NearbySortedLocationOrg;
import com.ixdador.android.data.models.generated.Organization;
import com.ixdador.android.data.models.generated.ReviewSortedLocationOrg;
import com.ixdador.android.fragments.companies.BrowseLocationsSorting;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.ArrayList;

public class LocationOrganizationList extends NetObject implements NetAccess<LocationOrganizationList, Void>
{

	/**
	 * Filled by Gson from the locations array; each entry's links.organizations holds the ids used
	 * to find its organizations.
	 */
	@Expose
	@SerializedName("locations")
	public ArrayList<Location> locations;
	/**
	 * Pool of organizations that locations refer to by id; searched linearly by findOrganization.
	 */
	@Expose
	@SerializedName("organizations")
	public ArrayList<Organization> organizations;

	@Expose
	private Meta meta;

	public static final String INCLUDE_ORGANIZATIONS = "organizations";
	public static final String SORT_DISTANCE = "distance";
	public static final String SORT_REVIEW_COUNT = "-review_count";

	/**
	 * Search inputs, kept out of serialization by transient; httpGet reads all four, and page is 0
	 * until setPage is called.
	 */
	private transient String companyName;
	private transient String location;
	private transient String sorting;
	private transient int page;

	public int getLocationsCount()
	{
		// Returns 0 instead of failing when no locations were parsed, e.g. before the first fetch.
		return locations != null ? locations.size() : 0;
	}

	public LocationOrganization getLocationOrganization(int index)
	{
		// Throws IndexOutOfBoundsException for an index outside 0..getLocationsCount()-1, and
		// builds a new object on every call instead of reusing one.
		return createLocationOrganization(locations.get(index));
	}
	public LocationOrganization getLocationOrganization(String locationId)
	{
		// Linear search by id; locationId must be non-null because equals is called on it, the
		// first match wins if ids repeat, and null is returned when none match.
		for(Location location : this.locations)
		{
			if(locationId.equals(location.getId()))
			{
				return createLocationOrganization(location);
			}
		}
		return null;
	}

	public LocationOrganization getLocationOrganization(Location location)
	{
		return createLocationOrganization(location, null);
	}
	public LocationOrganization getLocationOrganization(Location location, BrowseLocationsSorting sorting)
	{
		return createLocationOrganization(location, sorting);
	}

	public ArrayList<LocationOrganization> getLocationOrganizations()
	{
		return getLocationOrganizations(null);
	}
	/**
	 * Builds one LocationOrganization per location in list order; a null sorting yields plain
	 * LocationOrganization instances.
	 */
	public ArrayList<LocationOrganization> getLocationOrganizations(BrowseLocationsSorting sorting)
	{
		ArrayList<LocationOrganization> locationsOrgs = new ArrayList<>();
		for(Location location : locations)
		{
			locationsOrgs.add(getLocationOrganization(location, sorting));
		}
		return locationsOrgs;
	}

	private LocationOrganization createLocationOrganization(Location location)
	{
		return createLocationOrganization(location, null);
	}
	private LocationOrganization createLocationOrganization(Location location, BrowseLocationsSorting sorting)
	{
		LocationOrganization newLO;
        // Sorting only picks the class to instantiate: REVIEW gives ReviewSortedLocationOrg,
        // NEARBY gives NearbySortedLocationOrg, and any other value or null gives the base class;
        // all three are filled the same way below.
        if (sorting != null){
            switch (sorting){
                case REVIEW: newLO = new ReviewSortedLocationOrg(); break;
                case NEARBY: newLO = new NearbySortedLocationOrg(); break;
                default: newLO = new LocationOrganization(); break;
            }
        }else {
            newLO = new LocationOrganization();
        }
		newLO.location = location;
		newLO.organizations = getOrganizations(location);
		// The joined object takes the location's id, which ReviewList later sends as the location
		// id when fetching its reviews.
		newLO.setId(location.getId());
		return newLO;
	}
	private ArrayList<Organization> getOrganizations(Location location)
	{
		// Returns null when the location has no links or no organization ids, but an empty list
		// when ids exist and none match, so callers see two different results.
		ArrayList<Organization> retVal = null;
		if(location.links != null && location.links.organizations != null)
		{
			retVal = new ArrayList<>();
			for(String organizationId : location.links.organizations)
			{
				Organization organization = findOrganization(organizationId);
				// Ids with no matching organization in this page are skipped, so the result can be
				// shorter than the id list.
				if(organization != null)
				{
					retVal.add(organization);
				}
			}
		}
		return retVal;
	}
	private Organization findOrganization(String organizationId)
	{
		// Called once per linked id, so joining all locations costs about locations × ids ×
		// organizations comparisons; the first organization with a matching id wins.
		for(Organization organization : this.organizations)
		{
			if(organizationId.equals(organization.getId()))
			{
				return organization;
			}
		}
		return null;
	}

	public Meta getMeta()
	{
		return meta;
	}
	public void setMeta(Meta meta)
	{
		this.meta = meta;
	}
	public String getCompanyName()
	{
		return companyName;
	}
	public void setCompanyName(String companyName)
	{
		this.companyName = companyName;
	}
	public String getLocation()
	{
		return location;
	}
	public void setLocation(String location)
	{
		this.location = location;
	}

	public int getPage()
	{
		return page;
	}
	public void setPage(int page)
	{
		this.page = page;
	}

	public void setSorting(String sorting) {
		this.sorting = sorting;
	}

	@Override
	public void httpGet(Callback<LocationOrganizationList> callback)
	{
		// INCLUDE_ORGANIZATIONS is sent on every call; null companyName, location or sorting
		// values are passed through unchanged.
		IxdadorServiceManager.secureServiceInstance.searchCompanies(INCLUDE_ORGANIZATIONS, companyName, location, sorting, page, callback);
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
