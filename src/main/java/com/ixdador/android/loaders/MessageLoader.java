/*
 * Cursor loader for locally stored messages, ordered by update time. Loaders from
 * requestNextPageUpdate may, on their first background load, delete the thread's stored messages
 * and pagination, and they request one sync of that thread. The public constructor selects a
 * single message by row key and only queries. After each load, the stored pagination row is read
 * for getPagination.
 */
package com.ixdador.android.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.data.models.Message;
import com.ixdador.android.data.models.Pagination;

public class MessageLoader extends AbstractResourceLoader<Message> {

    private static final String MESSAGE_DB_KEY = "_id = ?";
    private static final String SELECTION_ID = "thread_id = ?";
    /**
     * Also used to build the pagination prototype, so the stored paging state is tied to this
     * ordering.
     */
    private static final String SORT_ORDER = "updated_at ASC, id";
    private static final Message PROTOTYPE = new Message();

    private final Pagination pagingPrototype = Message.getPaginationPrototype(SORT_ORDER);
    /**
     * Null for the single-message loader, whose requestSync flag stays false, so it is never
     * passed to requestSync.
     */
    private final Bundle syncArguments;
    private Pagination pagination;
    private boolean deleteAllThreads;
    private boolean requestSync;

    /**
     * Selects the message whose _id equals id; both flags stay false, so loadInBackground only
     * queries.
     */
    public MessageLoader(Context context, long id, boolean noThread) {
        super(context, PROTOTYPE, null, MESSAGE_DB_KEY, new String[]{Long.toString(id)}, SORT_ORDER);
        syncArguments = null;
    }

    private MessageLoader(Context context, String id, boolean deleteAllThreads,
                          Bundle syncBundle) {
        super(context, PROTOTYPE, null, SELECTION_ID, new String[]{id}, SORT_ORDER);
        this.syncArguments = syncBundle;
        this.deleteAllThreads = deleteAllThreads;
        this.requestSync = true;
    }

    /**
     * Builds manual, expedited sync extras with target 256, the thread id and the page bounds.
     * Deletion is chosen when pageStart is at most 0: pageStart 0 clears the thread's stored
     * messages first, while pageStart 25 keeps them.
     */
    public static MessageLoader requestNextPageUpdate(Context context, String threadPostId,
                                                      long pageStart, int pageEnd) {
        boolean deleteAllThreads;
        Bundle syncBundle = new Bundle();
        syncBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        syncBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        syncBundle.putLong("_sync_target_", 256L);
        syncBundle.putString("_sync_id_", threadPostId);

        syncBundle.putLong("_sync_page_start_", pageStart);
        syncBundle.putInt("_sync_page_end_", pageEnd);
        deleteAllThreads = pageStart <= 0;

        return new MessageLoader(context, threadPostId, deleteAllThreads, syncBundle);
    }

    @Override
    public Cursor loadInBackground() {
        Context context = getContext();
        // Both flags are cleared before acting, so later reloads of the same loader neither delete
        // nor sync again.
        if (deleteAllThreads) {
            deleteAllThreads = false;
            unregisterObserver();
            // The delete uses the query's own selection and arguments, so only this thread's rows
            // are removed, together with the pagination row.
            prototype.deleteAllFromDB(context, getSelection(), getSelectionArgs());
            pagingPrototype.deleteDB(context);
            registerObserver();
        }

        if (requestSync) {
            requestSync = false;
            String authority = context.getString(R.string.content_authority);
            // requestSync only schedules the sync, so the query below returns the rows stored at
            // this moment.
            ContentResolver.requestSync(AccountUtils
                    .getAccount(context), authority, syncArguments);
        }

        Cursor retVal = super.loadInBackground();
        // Pagination is read only when a cursor came back; a null cursor leaves it null.
        pagination = retVal == null ? null : (Pagination) pagingPrototype.readFromDB(context);
        return retVal;
    }

    public Pagination getPagination() {
        return pagination;
    }

}
