/*
 * Models praise collections made of PraiseV2 entries in three JSON shapes: one object under
 * praisees, an array under praisees, and an array under praisers. Callers read every shape through
 * getPraises and the paging data through getMetaTag, which meets the NetCollection contract. Only
 * PraisersV2 goes to the network: it sends the page held in its Meta and a transient page size to
 * one of two endpoints, picked by whether an owner id is set. Its POST, PUT and DELETE methods
 * throw.
 */
package com.ixdador.android.data.models.collections;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.generated.PraiseV2;
import com.ixdador.android.data.models.review.NetCollection;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.ArrayList;
import java.util.List;

public abstract class PraiseListV2 extends NetObject implements NetCollection<Integer> {
    @SerializedName("meta")
    protected Meta metaTag;
    /**
     * Never serialized; set through setOwnerId or the list constructors and read by
     * PraisersV2.httpGet to choose the endpoint.
     */
    protected transient String ownerId;

    @Override
    public Meta getMetaTag() {
        return metaTag;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public abstract List<PraiseV2> getPraises();

    public static class SinglePraisee extends PraiseListV2 {
        @SerializedName("praisees")
        PraiseV2 praisee;

        @Override
        public List<PraiseV2> getPraises() {
            // Wraps the single praisee so callers can treat every shape as a list; the result is
            // empty, not null, when praisee is absent.
            List<PraiseV2> listOfOne = new ArrayList<>();
            if (praisee != null) {
                listOfOne.add(praisee);
            }
            return listOfOne;
        }
    }

    public static class Praisees extends PraiseListV2 {
        @SerializedName("praisees")
        private List<PraiseV2> praises;

        public Praisees(List<PraiseV2> praises, String ownderId) {
            this.praises = praises;
            this.ownerId = ownderId;
        }

        public List<PraiseV2> getPraises() {
            return praises;
        }

        public void setPraises(List<PraiseV2> praises) {
            this.praises = praises;
        }
    }

    public static class PraisersV2 extends PraiseListV2 implements NetAccess<PraiseListV2.PraisersV2, Void> {
        @SerializedName("praisers")
        private List<PraiseV2> praises;

        /**
         * Transient, so never read from or written to JSON; it is 0 until setPageSize is called
         * and is sent unchanged on each httpGet.
         */
        private transient int pageSize;

        public PraisersV2() {
            // Creates the Meta that setPage writes to and httpGet reads the page from.
            metaTag = new Meta();
        }

        public PraisersV2(List<PraiseV2> praises, String ownerId) {
            this.praises = praises;
            this.ownerId = ownerId;
        }

        public void setPage(int page) {
            metaTag.setPages(page);
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        @Override
        public List<PraiseV2> getPraises() {
            return praises;
        }

        public void setPraises(List<PraiseV2> praises) {
            this.praises = praises;
        }

        @Override
        public void httpGet(Callback<PraisersV2> callback) {
            // Null or empty ownerId fetches the logged-in user's praises; any other value fetches
            // that user's, e.g. ownerId "42" with page 2 and pageSize 20 calls
            // getPraisesForUserByIdV2("42", 2, 20, callback).
            if (TextUtils.isEmpty(ownerId)) {
                IxdadorServiceManager.secureServiceInstance.getPraisesForLoggedInUserV2(metaTag.getPages(), pageSize, callback);
            } else {
                IxdadorServiceManager.secureServiceInstance.getPraisesForUserByIdV2(ownerId, metaTag.getPages(), pageSize, callback);
            }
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
}
