/*
 * Network loader for a page of job listings filtered by keywords, location and id. After the base
 * load, it touches each listing's description before the result is returned.
 */
package com.ixdador.android.loaders;

import android.content.Context;

import com.ixdador.android.data.models.collections.JobList;
import com.ixdador.android.data.models.generated.Job;

public class CompanyJobListLoader extends AbstractNetResourceLoader<JobList> {

    public CompanyJobListLoader(Context context, String keywords, String location,
            String id, int page) {
        super(context, createPrototype(keywords, location, id, page));
    }

    private static JobList createPrototype(String keywords, String location,
            String id, int page) {
        JobList jobList = new JobList();
        jobList.setKeywords(keywords);
        jobList.setLocation(location);
        jobList.setId(id);
        jobList.setPage(page);
        return jobList;
    }

    /**
     * Runs on the loader's background thread before delivery; a null result, or a result with no
     * listings, passes through unchanged.
     */
    @Override
    protected JobList onLoadInBackground() {
        JobList value = super.onLoadInBackground();
        if (value == null) {
            return null;
        }
        if(value.getJobListings() != null) {
            for (Job job : value.getJobListings()) {
                job.getDescription(); // called only for its side effect on the listing
            }
        }
        return value;
    }

    /**
     * Only delegates to the base copy of pagination meta from prototype to result.
     */
    @Override
    protected void syncForwardPagination(JobList prototype, JobList result) {
        super.syncForwardPagination(prototype, result);
    }
}
