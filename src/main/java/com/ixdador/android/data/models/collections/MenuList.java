/*
 * Fetches the degree and field-of-study choice lists and keeps them in static fields for the rest
 * of the process. Each fetch method hands back the cached list straight away when it has one;
 * otherwise it forwards preExecute, success and failure from the service call to the caller's
 * callback. Nothing clears the caches, and a failed fetch leaves them empty, so the next call
 * tries the service again.
 */
package com.ixdador.android.data.models.collections;

import com.ixdador.android.net.dataservice.ApiManager;
import com.ixdador.android.net.service.Callback;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MenuList {
    /**
     * Shared by every caller; null until the first successful fetch.
     */
    private static DegreeList cachedDegreeList;
    private static FieldOfStudyList cachedFieldofStudyList;

    public static void fetchDegreeList(final Callback<DegreeList> outerCallback) {
        if (cachedDegreeList != null) {
            // Cache hit: success runs at once on the calling thread, with no preExecute and a null
            // Response, so callbacks must accept both.
            outerCallback.success(cachedDegreeList, null);
        } else {
            // Two calls made before the first response arrives both reach the service, and the
            // later response replaces the cached list.
            ApiManager.ixdadorMockService.getDegreeList(new Callback<DegreeList>() {
                @Override
                public void preExecute() {
                    outerCallback.preExecute();
                }
                @Override
                public void success(DegreeList degreeList, Response response) {
                    outerCallback.success(degreeList, response);
                    // The cache is filled only after the outer callback returns, so a fetch
                    // started from inside that callback still misses the cache.
                    cachedDegreeList = degreeList;
                }
                @Override
                public void failure(RetrofitError error) {
                    outerCallback.failure(error);
                }
            });
        }
    }

    public static void fetchFieldOfStudyList(final Callback<FieldOfStudyList> outerCallback) {
        if (cachedFieldofStudyList != null) {
            outerCallback.success(cachedFieldofStudyList, null);
        } else {
            ApiManager.ixdadorMockService.getFieldOfStudyList(new Callback<FieldOfStudyList>() {
                @Override
                public void preExecute() {
                    outerCallback.preExecute();
                }
                @Override
                public void success(FieldOfStudyList fieldOfStudyList, Response response) {
                    outerCallback.success(fieldOfStudyList, response);
                    cachedFieldofStudyList = fieldOfStudyList;
                }
                @Override
                public void failure(RetrofitError error) {
                    outerCallback.failure(error);
                }
            });
        }
    }

    public static class DegreeList {
        private List<String> list;

        public DegreeList(List<String> list) {
            this.list = list;
        }

        public List<String> getList() {
            return list;
        }
    }

    public static class FieldOfStudyList {
        private List<String> list;

        public FieldOfStudyList(List<String> list) {
            this.list = list;
        }

        public List<String> getList() {
            return list;
        }
    }
}
