/*
 * Cursor loader for locally stored message threads of one type, newest first. Loaders come only
 * from requestNextPageUpdate: the first background load may delete the stored threads and
 * pagination for that type, then requests one sync with the page bounds. Pagination for the type
 * is read after each load.
 */
package com.ixdador.android.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.data.models.MessageThread;
import com.ixdador.android.data.models.Pagination;

public class MessageThreadLoader extends AbstractResourceLoader<MessageThread> {

    private static final String SORT_ORDER = "updated_at DESC";
    private static final MessageThread PROTOTYPE = new MessageThread();

    private final Pagination pagingPrototype;
    private final Bundle syncArguments;
    private Pagination pagination;
    private boolean deleteAllThreads;
    private boolean requestSync;

    private MessageThreadLoader(Context context, MessageThread.Type type,
                                boolean deleteAllThreads, Bundle syncBundle) {
        // The selection comes from the type and is passed with no arguments; the constructor reads
        // type.selection, so a non-null type is required.
        super(context, PROTOTYPE, null, type.selection, null, SORT_ORDER);
        pagingPrototype = MessageThread.getPaginationPrototype(SORT_ORDER, type);
        this.syncArguments = syncBundle;
        this.deleteAllThreads = deleteAllThreads;
        this.requestSync = true;
    }

    /**
     * The sync target is 256 for INBOX and 512 for every other type, and is left out when type is
     * null. A pageStart of 0 or less marks the stored threads for deletion, so 0 clears them and
     * 40 keeps them.
     */
    public static MessageThreadLoader requestNextPageUpdate(Context context,
                                        MessageThread.Type type, long pageStart, int pageEnd) {
        boolean deleteAllThreads;
        Bundle syncBundle = new Bundle();
        syncBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        syncBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        if (type != null) {
            syncBundle.putLong("_sync_target_",
                    (type == MessageThread.Type.INBOX ? 256L : 512L));
        }

        syncBundle.putLong("_sync_page_start_", pageStart);
        syncBundle.putInt("_sync_page_end_", pageEnd);
        deleteAllThreads = pageStart <= 0;

        return new MessageThreadLoader(context, type, deleteAllThreads, syncBundle);
    }

    @Override
    public Cursor loadInBackground() {
        Context context = getContext();
        // Both flags are cleared before acting, so reloads of this loader do not repeat the delete
        // or the sync.
        if (deleteAllThreads) {
            deleteAllThreads = false;
            unregisterObserver();
            // Null arguments match the query, which also has none, so the delete covers the same
            // rows the loader shows.
            prototype.deleteAllFromDB(context, getSelection(), null);
            pagingPrototype.deleteDB(context);
            registerObserver();
        }

        if (requestSync) {
            requestSync = false;
            String authority = context.getString(R.string.content_authority);
            ContentResolver.requestSync(AccountUtils
                    .getAccount(context), authority, syncArguments);
        }

        Cursor retVal = super.loadInBackground();
        // Pagination is read only when a cursor came back, otherwise it is null.
        pagination = retVal == null ? null : (Pagination) pagingPrototype.readFromDB(context);
        return retVal;
    }

    public Pagination getPagination() {
        return pagination;
    }

}
