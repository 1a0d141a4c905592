/*
 * Holds one job listing as parsed from JSON and builds display strings from it. The address and
 * city-state helpers each join two parts with the comma_delimited_double resource format, dropping
 * the second part when it is null and returning null when the first is null. getAddressCityState
 * combines their results the same way. The description is decoded from HTML on first use and
 * cached in a transient field.
 */
package com.ixdador.android.data.models.generated;

import android.content.Context;
import android.text.Html;

import com.google.gson.annotations.SerializedName;
import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.NetObject;

public class Job extends NetObject {

	@SerializedName("country") protected String country;
	@SerializedName("address2") protected String address2;
	@SerializedName("city") protected String city;
	@SerializedName("address1") protected String address1;
    @SerializedName("latitude") protected Double latitude;
    @SerializedName("description") protected String description;
    /**
     * Gson neither reads nor writes this transient field; only getDescription fills it.
     */
    private transient CharSequence decodedDescription;
	@SerializedName("title") protected String title;
    @SerializedName("salary") protected String salary;
    @SerializedName("zip_code") protected String zipCode;
    @SerializedName("relevance") protected Double relevance;
    @SerializedName("relevance_score") protected Double relevanceScore;
    @SerializedName("has_html") protected Boolean hasHtml;
    @SerializedName("quality") protected String quality;
    @SerializedName("company_name") protected String companyName;
    @SerializedName("poster_email") protected  String posterEmail;
    @SerializedName("nationwide") protected Boolean nationwide;
    @SerializedName("company_url") protected String companyUrl ;
    @SerializedName("state") protected String state;
    @SerializedName("job_url") protected String jobUrl;
    @SerializedName("posted_date") protected String postedDate;
    @SerializedName("longitude") protected Double longitude;

    
    
	public String getCountry() {
		return country;
	}
	
	public String getAddress2() {
		return address2;
	}
	
	public String getCity() {
		return city;
	}
	
	public String getAddress1() {
		return address1;
	}

	public Double getLatitude() {
		return latitude;
	}

    public CharSequence getDescription() {
        // HTML is decoded twice and the result cached
        if(decodedDescription == null && description != null) {
            // The first pass turns escaped markup such as "&lt;b&gt;" into the text "<b>", and the
            // second parses that text into styled spans. The cached value is not reset if
            // description changes, and a null description is retried on each call.
            decodedDescription = Html.fromHtml(Html.fromHtml(description).toString());
        }
		return decodedDescription;
	}

	public String getTitle() {
		return title;
	}

    public String getSalary() {
        return salary;
    }

    public String getZipCode() {
        return zipCode;
    }

    public Double getRelevance() {
        return relevance;
    }
    public Double getRelevanceScore() {
        return relevanceScore;
    }

    /**
     * Returns the boxed Boolean as parsed, as isNationwide also does, so it is null when the JSON
     * lacked the key, and unboxing it in a condition would then throw.
     */
    public Boolean hasHtml() {
        return hasHtml;
    }

    public String getQuality() {
        return quality;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPosterEmail() {
        return posterEmail;
    }

    public Boolean isNationwide() {
        return nationwide;
    }

    public String getCompanyUrl() {
        return companyUrl;

    }

    public String getState() {
        return state;
    }

    public String getJobUrl() {
        return jobUrl;
    }

    public String getPostedDate() {
        return postedDate;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Example: address1 "12 Main St" and address2 "Suite 4" become the two arguments of
     * comma_delimited_double. An address2 with a null address1 gives null.
     */
    public String getCompositeAddress(Context context) {
		String address1 = getAddress1();
		String address2 = getAddress2();
		String retVal = null;

		if (address1 == null)
			retVal = null;
		else if (address2 == null)
			retVal = address1;
		else
			retVal = String.format(context.getResources().getString(R.string.comma_delimited_double), address1, address2);
		return retVal;
	}

	/**
	 * Follows the same rule as getCompositeAddress: a state without a city gives null, and a city
	 * without a state gives the city alone.
	 */
	public String getCityState(Context context) {
		String city = getCity();
		String state = getState();
		String retVal = null;

		if (city == null)
			retVal = null;
		else if (state == null)
			retVal = city;
		else
			retVal = String.format(context.getResources().getString(R.string.comma_delimited_double), city, state);
		return retVal;
	}

	/**
	 * With useCompositeAddress false, only address1 is used. A null address makes the whole result
	 * null even when city and state are known. Otherwise the city-state part is appended when
	 * present, so all four parts can end up in one string.
	 */
	public String getAddressCityState(Context context, boolean useCompositeAddress) {
		String address = useCompositeAddress ? getCompositeAddress(context) : getAddress1();
		String cityState = getCityState(context);
		String retVal = null;

		if (address == null)
			retVal = null;
		else if (cityState == null)
			retVal = address;
		else
			retVal = String.format(context.getResources().getString(R.string.comma_delimited_double), address, cityState);
		return retVal;    						
	}
}
