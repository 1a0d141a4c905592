/*
 * Gson model of an organization. It holds names, industry, headquarters address, web and social
 * URLs, logo, ticker, founding year, sales volume and a list of location references. Apart from
 * getName, the methods are plain accessors over the fields. LocationOrganization reads
 * getCommonName to join names and getLogoUrl as its first logo choice. getName instead picks
 * business name, then industry name, then common name. The Linked subclass swaps in the NetObject
 * equality and hash helpers.
 */
package com.ixdador.android.data.models.generated;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.NetObject;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Organization extends NetObject {

    /**
     * Location references as raw strings, one per element, in the order the JSON gives them.
     */
    @SerializedName( "locations" ) protected ArrayList<String> locations ;
    @SerializedName(  "common_name" ) protected String commonName ;
    @SerializedName(  "business_name" ) protected String businessName ;
    @SerializedName(  "career_page_url" ) protected String careerPageUrl ;
    @SerializedName(  "industry_name" ) protected String industryName ;
    @SerializedName(  "industry_code" ) protected String industryCode ;
    @SerializedName(  "org_type" ) protected String orgType ;
    @SerializedName(  "ticker_symbol" ) protected String tickerSymbol ;
    @SerializedName(  "linkedin_id" ) protected String linkedinId ;
    @SerializedName(  "glassdoor_id" ) protected String glassdoorId ;
    @SerializedName(  "website_url" ) protected String websiteUrl ;
    @SerializedName(  "wiki_url" ) protected String wikiUrl ;
    @SerializedName(  "linkedin_url" ) protected String linkedinUrl ;
    @SerializedName(  "facebook_url" ) protected String facebookUrl ;
    @SerializedName(  "twitter_url" ) protected String twitterUrl ;
    @SerializedName(  "googleplus_url" ) protected String googleplusUrl ;
    @SerializedName(  "instagram_url" ) protected String instagramUrl ;
    @SerializedName(  "youtube_url" ) protected String youtubeUrl ;
    @SerializedName(  "logo_url" ) protected String logoUrl ;
    /**
     * Kept as a string, not a number, so any formatting in the JSON is preserved as is.
     */
    @SerializedName(  "sales_volume_us" ) protected String salesVolumeUs ;
    /**
     * Boxed, so it is null when the key is absent, not zero.
     */
    @SerializedName(  "year_started" ) protected Integer yearStarted ;
    @SerializedName(  "hq_city" ) protected String hqCity ;
    @SerializedName(  "hq_state" ) protected String hqState ;
    @SerializedName(  "hq_zip_code" ) protected String hqZipCode ;
    @Expose private String location_count;

    public String getTickerSymbol() {
        return tickerSymbol;
    }

    public void setTickerSymbol(String tickerSymbol) {
        this.tickerSymbol = tickerSymbol;
    }

    /**
     * LocationOrganization.getLogoUrl reads this from the first organization only and falls back
     * to the location photo when it is null.
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getWikiUrl() {
        return wikiUrl;
    }

    public void setWikiUrl(String wikiUrl) {
        this.wikiUrl = wikiUrl;
    }

    public String getCareerPageUrl() {
        return careerPageUrl;
    }

    public void setCareerPageUrl(String careerPageUrl) {
        this.careerPageUrl = careerPageUrl;
    }

    public Integer getYearStarted() {
        return yearStarted;
    }

    public void setYearStarted(Integer yearStarted) {
        this.yearStarted = yearStarted;
    }

    public String getIndustryCode() {
        return industryCode;
    }

    public void setIndustryCode(String industryCode) {
        this.industryCode = industryCode;
    }

    public String getGlassdoorId() {
        return glassdoorId;
    }

    public void setGlassdoorId(String glassdoorId) {
        this.glassdoorId = glassdoorId;
    }

    public String getHqState() {
        return hqState;
    }

    public void setHqState(String hqState) {
        this.hqState = hqState;
    }

    /**
     * LocationOrganization.getName joins these with '/' across organizations and skips null or
     * empty ones.
     */
    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getGoogleplusUrl() {
        return googleplusUrl;
    }

    public void setGoogleplusUrl(String googleplusUrl) {
        this.googleplusUrl = googleplusUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public String getHqCity() {
        return hqCity;
    }

    public void setHqCity(String hqCity) {
        this.hqCity = hqCity;
    }

    public String getOrgType() {
        return orgType;
    }

    public void setOrgType(String orgType) {
        this.orgType = orgType;
    }

    public String getLinkedinId() {
        return linkedinId;
    }

    public void setLinkedinId(String linkedinId) {
        this.linkedinId = linkedinId;
    }

    public String getSalesVolumeUs() {
        return salesVolumeUs;
    }

    public void setSalesVolumeUs(String salesVolumeUs) {
        this.salesVolumeUs = salesVolumeUs;
    }

    public String getInstagramUrl() {
        return instagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.instagramUrl = instagramUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getLinkedinUrl() {
        return linkedinUrl;
    }

    public void setLinkedinUrl(String linkedinUrl) {
        this.linkedinUrl = linkedinUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    public String getHqZipCode() {
        return hqZipCode;
    }

    public void setHqZipCode(String hqZipCode) {
        this.hqZipCode = hqZipCode;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this organization.
     */
    public ArrayList<String> getLocations() {
        return locations;
    }

    public void setLocations(ArrayList<String> locationList) {
        // Stores the caller's list reference, so later changes to that list show through here.
        this.locations = locationList;
    }

    public String getLocation_count() {
        return location_count;
    }

    public void setLocation_count(String location_count) {
        this.location_count = location_count;
    }

    /**
     * Business and industry names are used only when non-null and non-empty. The common name is
     * the last choice and is returned even if null or empty. Example: business "", industry
     * "Retail", common "R" returns "Retail"; business null, industry "", common "" returns "".
     */
    public String getName() {
        if (getBusinessName() != null && getBusinessName().length() > 0) {
            return getBusinessName();
        } else if (getIndustryName() != null && getIndustryName().length() > 0) {
            return getIndustryName();
        } else {
            return getCommonName();
        }
    }

    /**
     * Replaces the default equality and hashing with the inherited isEqual and getHashCode
     * helpers.
     */
    public static class Linked extends Organization implements NetObject.LinkedObject {
        @Override
        public boolean equals(Object obj) {
            return isEqual(this, obj);
        }

        @Override
        public int hashCode() {
            return getHashCode(this);
        }
    }
}
