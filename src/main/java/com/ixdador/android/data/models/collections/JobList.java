/*
 * Holds one page of job search results and the keywords and location used to request them. The
 * page number has no field of its own: it is kept in meta's pages value, so setPage creates a Meta
 * if needed and getPage reads whatever meta holds.
 */
package com.ixdador.android.data.models.collections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.Job;
import com.ixdador.android.data.models.review.NetCollection;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.ArrayList;
import java.util.List;

public class JobList extends NetObject implements NetAccess<JobList, Void>, NetCollection {
    @Expose
    @SerializedName("jobs")
    private List<Job> jobListings = new ArrayList<>();

    @Expose
    private Meta meta;

    /**
     * Transient, so these search inputs never come from or go to JSON.
     */
    private transient String keywords;
    private transient String location;

    public List<Job> getJobListings() {
        return jobListings;
    }

    public void setJobListings(List<Job> jobListings) {
        this.jobListings = jobListings;
    }

    @Override
    public Meta getMetaTag() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getPage() {
        // With no meta the page is 0; setPage(3) on a fresh list creates a Meta with pages 3, and
        // getPage then returns 3.
        return meta != null ? meta.getPages() : 0;
    }

    public void setPage(int page) {
        if (meta == null) {
            meta = new Meta();
        }

        meta.setPages(page);
    }

    @Override
    public void httpGet(Callback<JobList> callback) {
        // Sends keywords, location, the page held in meta and this object's id from NetObject.
        IxdadorServiceManager.secureServiceInstance.searchJobs(getKeywords(), getLocation(), getPage(), getId(), callback);
    }

    @Override
    public void httpPost(Callback<Void> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpPost");
    }

    @Override
    public void httpPut(Callback<Void> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpPut");
    }

    @Override
    public void httpDelete(Callback<Object> callback) {
        throw new NotYetImplementedUtilities.NotYetImplementedException("httpDelete");
    }
}
