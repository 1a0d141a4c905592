/*
 * Job that can be filled field by field through setters that write the inherited Job fields
 * directly, plus helpers that join its address parts into display strings. Each helper drops
 * missing parts instead of printing them and joins two present parts with the two-argument
 * comma_delimited_double resource. getAddressCityState builds on the other two helpers.
 */
package com.ixdador.android.data.models;

import android.content.Context;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.Job;

public class DummyJob extends Job{

    public DummyJob(){
        super();
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setRelevance(Double relevance) {
        this.relevance = relevance;
    }

    public void setRelevanceScore(Double relevanceScore) {
        this.relevanceScore = relevanceScore;
    }

    public void setHasHtml(Boolean hasHtml) {
        this.hasHtml = hasHtml;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setPosterEmail(String posterEmail) {
        this.posterEmail = posterEmail;
    }

    public void setNationwide(Boolean nationwide) {
        this.nationwide = nationwide;
    }

    public void setCompanyUrl(String companyUrl) {
        this.companyUrl = companyUrl;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setJobUrl(String jobUrl) {
        this.jobUrl = jobUrl;
    }

    public void setPostedDate(String postedDate) {
        this.postedDate = postedDate;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Null when address1 is absent, even if address2 is set; address1 alone when address2 is
     * absent.
     */
    public String getCompositeAddress(Context context) {
        String addr1 = getAddress1();
        String addr2 = getAddress2();

        return (addr1 == null)? null :
                (addr2 == null)? addr1 :
                        String.format(context.getResources().getString(R.string.comma_delimited_double), addr1, addr2);
    }

    /**
     * A state without a city is ignored: city null and state "MA" give null.
     */
    public String getCityState(Context context) {
        // Show city and state; with no state show the city only.
        String cityState = null;

        String city = getCity();
        String state = getState();

        if (city != null) {
            cityState = (state == null)? city :
                    String.format(context.getResources().getString(R.string.comma_delimited_double), city, state);
        }
        return cityState;
    }

    /**
     * Chooses the composite address or address1 alone, then joins it with city and state. Example:
     * address1 "1 Main", no city, state "MA": getCityState gives null, so the result is "1 Main".
     * With both parts missing the result is null.
     */
    public String getAddressCityState(Context context, boolean compositeAddress) {
        String addr1 = (compositeAddress)? getCompositeAddress(context) : getAddress1();
        String cityState = getCityState(context);

        // Either part alone is returned unformatted; the resource format is applied only when both
        // exist.
        return (addr1 == null)? cityState :
                (cityState == null)? addr1 :
                        String.format(context.getResources().getString(R.string.comma_delimited_double), addr1, cityState);
    }
}
