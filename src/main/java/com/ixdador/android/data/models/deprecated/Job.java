/*
 * Plain data holder for a job posting: company and location identifiers, the location's address
 * parts and coordinates, a list of skill strings and an apply URL, each with a matching getter and
 * setter. Every field carries Gson's @Expose, which has an effect only when the Gson instance is
 * set to skip fields without it. The id handling and other shared state come from NetObject.
 * Nothing here checks or derives values: setters store what they are given and getters return it
 * unchanged.
 */
package com.ixdador.android.data.models.deprecated;

import com.google.gson.annotations.Expose;
import com.ixdador.android.data.models.NetObject;

import java.util.ArrayList;

/**
 * representative of a job
 */
public class Job extends NetObject {

	@Expose
	private String jobId;

	@Expose
	private String companyId;

	@Expose
	private String companyLocationId;

	@Expose
	private String companyName;

	@Expose
	private String jobTitle;

	@Expose
	private String companyLocationAddress;

	@Expose
	private String companyLocationCity;

	@Expose
	private String companyLocationState;

	@Expose
	private String companyLocationZip;

	/**
	 * Boxed Double rather than double, so a missing coordinate stays null instead of reading as
	 * 0.0; callers must check for null before unboxing.
	 */
	@Expose
	private Double companyLocationLatitude;

	@Expose
	private Double companyLocationLongitude;

	/**
	 * Starts as an empty list, so a fresh job returns a non-null list, but setJobSkills can still
	 * replace it with null.
	 */
	@Expose
	private ArrayList<String> jobSkills = new ArrayList<String>();

	@Expose
	private String applyUrl;

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyLocationId() {
		return companyLocationId;
	}

	public void setCompanyLocationId(String companyLocationId) {
		this.companyLocationId = companyLocationId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getCompanyLocationAddress() {
		return companyLocationAddress;
	}

	public void setCompanyLocationAddress(String companyLocationAddress) {
		this.companyLocationAddress = companyLocationAddress;
	}

	public String getCompanyLocationCity() {
		return companyLocationCity;
	}

	public void setCompanyLocationCity(String companyLocationCity) {
		this.companyLocationCity = companyLocationCity;
	}

	public String getCompanyLocationState() {
		return companyLocationState;
	}

	public void setCompanyLocationState(String companyLocationState) {
		this.companyLocationState = companyLocationState;
	}

	public String getCompanyLocationZip() {
		return companyLocationZip;
	}

	public void setCompanyLocationZip(String companyLocationZip) {
		this.companyLocationZip = companyLocationZip;
	}

	public Double getCompanyLocationLatitude() {
		return companyLocationLatitude;
	}

	public void setCompanyLocationLatitude(Double companyLocationLatitude) {
		this.companyLocationLatitude = companyLocationLatitude;
	}

	public Double getCompanyLocationLongitude() {
		return companyLocationLongitude;
	}

	public void setCompanyLocationLongitude(Double companyLocationLongitude) {
		this.companyLocationLongitude = companyLocationLongitude;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to the result changes this job's
	 * skills directly.
	 */
	public ArrayList<String> getJobSkills() {
		return jobSkills;
	}

	/**
	 * Stores the given reference without copying, so later changes the caller makes to that list
	 * show up here.
	 */
	public void setJobSkills(ArrayList<String> jobSkills) {
		this.jobSkills = jobSkills;
	}
	
	public String getApplyUrl() {
		return applyUrl;
	}

	public void setApplyUrl(String applyUrl) {
		this.applyUrl = applyUrl;
	} 

}
