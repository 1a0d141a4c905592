/*
 * Holds a page of upvoted items plus its Meta, and fetches that page over the network. The caller
 * first sets the transient type, and optionally the page. httpGet then picks a service call from
 * that type and passes the callback straight through, so the result arrives through the callback,
 * not as a return value. The other HTTP verbs throw, so this object is read-only on the wire.
 */
package com.ixdador.android.data.models.collections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.Meta;
import com.ixdador.android.data.models.NetAccess;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.UpvotableItem;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.utils.NotYetImplementedUtilities;

import java.util.List;

public class UpvoteList extends NetObject implements NetAccess<UpvoteList, Void> {
    public List<UpvotableItem> getUpvotes() {
        return upvotes;
    }
    public void setUpvotes(List<UpvotableItem> upvotes) {
        this.upvotes = upvotes;
    }

    public Meta getMeta() {
        return meta;
    }
    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public UpvotableItem.Type getType() {
        return type;
    }
    public void setType(UpvotableItem.Type type) {
        this.type = type;
    }

    @SerializedName("upvotes")
    private List<UpvotableItem> upvotes;
    @Expose
    private Meta meta;
    /**
     * Transient, so Gson never serializes it. It must be set before httpGet, because switching on
     * a null enum throws NullPointerException.
     */
    private transient UpvotableItem.Type type;

    /**
     * Transient, so it is never read from or written to JSON; it stays -1 until setPage is called.
     */
    private transient int page = -1;

    public int getPage() {
        return page;
    }
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void httpGet(Callback<UpvoteList> callback) {
        // COMMENT and REVIEW_ITEM are fetched with their parent type as the first argument; for
        // example, COMMENT goes out as CONVERSATION, COMMENT. CONVERSATION and PHOTO use
        // getUpvotes with the type alone.
        switch (type) {
            case COMMENT:
                IxdadorServiceManager.secureServiceInstance.getUpvotedItems(UpvotableItem.Type.CONVERSATION, UpvotableItem.Type.COMMENT, callback);
                break;
            case REVIEW_ITEM:
                IxdadorServiceManager.secureServiceInstance.getUpvotedItems(UpvotableItem.Type.REVIEW, UpvotableItem.Type.REVIEW_ITEM, callback);
                break;
            case CONVERSATION:
                IxdadorServiceManager.secureServiceInstance.getUpvotes(UpvotableItem.Type.CONVERSATION, callback);
                break;
            case PHOTO:
                IxdadorServiceManager.secureServiceInstance.getUpvotes(UpvotableItem.Type.PHOTO, callback);
                break;
            // REVIEW and any other type send no request, so the callback is never invoked and a
            // caller waiting on it gets no result.
            case REVIEW:
            default:
                break;
        }
    }

    @Override
    public void httpPost(Callback<Void> callback) {
        // All three write operations throw immediately, so callers must not route an UpvoteList
        // through a generic save or delete path.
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
