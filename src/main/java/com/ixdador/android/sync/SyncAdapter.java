/*
 * Runs account sync for the app. onPerformSync reads a bit mask from the request extras and starts
 * one step per set bit, covering the user's own profile, resume, upvotes, praise, location
 * organizations, other profiles, profile items and message threads or messages. Each network
 * request is counted up in workItemsCounter before it is sent and counted down in its callback.
 * onPerformSync then waits in waitUntilAllWorkItemsFinished until the count reaches zero or the
 * sync is cancelled, and applies the ContentProviderOperation lists that the callbacks filled.
 * Outcomes are recorded into the SyncResult held in currentSyncResult. Message steps first push
 * pending local changes, waiting on their own counters, before fetching pages.
 */
package com.ixdador.android.sync;

import static com.ixdador.android.net.service.IxdadorCallback.OnSuccessToggleType.POST_SUCCESS;
import static com.ixdador.android.net.service.IxdadorCallback.OnSuccessToggleType.PRE_SUCCESS;
import static com.ixdador.android.net.service.IxdadorCallback.ToggleProgress.BLOCKING;
import static com.ixdador.android.net.service.IxdadorCallback.ToggleProgress.NON_BLOCKING;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixdador.android.accounts.AccountUtils;
import com.ixdador.android.activities.EditProfileActivity;
import com.ixdador.android.application.IxdadorApplication;
import com.ixdador.android.data.models.DBAccess;
import com.ixdador.android.data.models.Message;
import com.ixdador.android.data.models.MessageThread;
import com.ixdador.android.data.models.NetObject;
import com.ixdador.android.data.models.Pagination;
import com.ixdador.android.data.models.SyncMeta;
import com.ixdador.android.data.models.Upvote;
import com.ixdador.android.data.models.generated.LocationOrganization;
import com.ixdador.android.data.models.generated.Praise;
import com.ixdador.android.data.models.generated.PraiseV2;
import com.ixdador.android.data.models.generated.Profile;
import com.ixdador.android.data.models.generated.ProfileItem;
import com.ixdador.android.events.ProfileItemSyncedEvent;
import com.ixdador.android.events.ToggleSpinnerEvent;
import com.ixdador.android.net.dataservice.IxdadorServiceManager;
import com.ixdador.android.net.service.Callback;
import com.ixdador.android.net.service.IxdadorCallback;
import com.ixdador.android.net.service.IxdadorCallback.OnSuccessToggleType;
import com.ixdador.android.net.service.IxdadorCallback.ToggleProgress;
import com.ixdador.android.utils.ArrayUtils;
import com.ixdador.android.utils.FormattingUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One adapter instance serves successive sync runs, so the per-run fields below are reset at the
 * start of each onPerformSync. The counters and flags are touched both by the sync thread and by
 * network callbacks.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Number of outstanding network requests in the current run. The object is also the lock:
     * decWorkItemsCounter calls notifyAll on it, and waitUntilAllWorkItemsFinished waits on it.
     */
    private final AtomicInteger workItemsCounter = new AtomicInteger(0);

    /**
     * SyncResult of the run in progress, or null between runs. It is written under this instance's
     * lock and read by the synchronized stats methods, so callbacks that arrive after a run ends
     * record nothing.
     */
    private volatile SyncResult currentSyncResult;

    /**
     * Set by either onSyncCanceled overload and cleared at the start of a run that passes
     * shouldSync. It is volatile so the waiting sync thread sees the change once it is woken.
     */
    private volatile boolean isSyncCancelled;

    /**
     * Null until syncUpvotes finds upvotes in the database. The list is applied and reset in
     * onPerformSync's finally block.
     */
    private ArrayList<ContentProviderOperation> upvotesSyncOperations;

    /**
     * Shared by syncPraise and syncPraiseV2, and applied once after all work items finish.
     */
    private ArrayList<ContentProviderOperation> praisesSyncOperations;

    /**
     * After these operations are applied, the row ids parsed from their URIs are posted in a
     * ProfileItemSyncedEvent.
     */
    private ArrayList<ContentProviderOperation> profileItemsSyncOperations;

    /**
     * Collects thread and message writes from the inbox callback, the sent box callback and the
     * per-thread message sync.
     */
    private ArrayList<ContentProviderOperation> messageThreadsSyncOperations;

    /**
     * Snapshot of the stored user profile, taken when a run starts. Null means nothing beyond the
     * user profile bit is synced. It also supplies the resume URL for messages with attachments.
     */
    private Profile loggedInUserProfile;

    /**
     * Returns true as soon as any network listed by getAllNetworkInfo is connected or still
     * connecting. A null or empty array yields false. Only manual syncs use this looser test.
     */
    public static boolean hasAnyNetworkConnection(Context context) {
        boolean isConnected = false;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = connMgr.getAllNetworkInfo();
        if (networkInfos != null) {
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.isConnectedOrConnecting()) {
                    isConnected = true;
                    break;
                }
            }
        }
        return isConnected;
    }

    /**
     * Stricter than hasAnyNetworkConnection: only the active network counts, and it must be fully
     * connected, not just connecting.
     */
    public static boolean hasActiveNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Decides whether a periodic sync may use the network. On API level 13 and below, the user's
     * background data setting must also be on. On later levels, an active connected network is
     * enough.
     */
    public static boolean allowsBackgroundNetworkConnections(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean allowsBackgroundData;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            allowsBackgroundData = connectivityManager.getBackgroundDataSetting() && hasActiveNetworkConnection(context);
        } else {
            allowsBackgroundData = hasActiveNetworkConnection(context);
        }

        return allowsBackgroundData;
    }

    /**
     * Passes the application context so the adapter holds no activity. autoInitialize is true,
     * which lets the framework mark the account syncable when its state is unknown. initialize
     * runs here, before any sync.
     */
    public SyncAdapter(Context context) {
        super(context.getApplicationContext(), true);
        initialize();
    }

    private void initialize() {
        // Removes local upvotes that are no longer dirty, so only upvotes still waiting to be sent
        // survive into the first run.
        purgeSyncedUpvotes();
    }

    /**
     * Cancellation of the whole sync. Setting the flag alone is not enough:
     * waitUntilAllWorkItemsFinished only rechecks the flag after wait returns, so waiting threads
     * must also be woken.
     */
    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        isSyncCancelled = true;

        // Wake up all waiting threads
        synchronized (workItemsCounter) {
            workItemsCounter.notifyAll();
        }
    }

    /**
     * Per-thread cancellation variant; it behaves the same as the overload without arguments.
     */
    @Override
    public void onSyncCanceled(@NonNull Thread thread) {
        super.onSyncCanceled(thread);
        isSyncCancelled = true;

        // Wake up all waiting threads
        synchronized (workItemsCounter) {
            workItemsCounter.notifyAll();
        }
    }

    /**
     * Read inside the wait loop. It is protected so subclasses can see the flag.
     */
    protected boolean isSyncCancelled() {
        return isSyncCancelled;
    }

    /**
     * Drives one sync run on the framework's sync thread, and the order of steps matters. The user
     * profile is handled first; then the logged-in check can zero the mask. The finally block
     * waits for every counted request before applying the gathered lists, so the lists are written
     * even if a step throws or the run is cancelled.
     */
    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // Assign syncResult
        synchronized (this) {
            currentSyncResult = syncResult;
        }

        // When the network check fails, nothing is reset or started; currentSyncResult is only set
        // and then cleared below.
        if (shouldSync(extras)) {
            isSyncCancelled = false;
            workItemsCounter.set(0);
            upvotesSyncOperations = null;
            praisesSyncOperations = null;
            profileItemsSyncOperations = null;
            messageThreadsSyncOperations = null;
            // Read once per run, so a profile fetched later in this run does not change the value
            // checked below.
            loggedInUserProfile = Profile.myProfile(getContext());

            // Bit mask of what to sync. The default 0xFFFFFFFFFFFF sets the low 48 bits. That
            // covers every flag tested below except the resume bit 0x1000000000000, which is bit
            // 48. A request without this extra therefore syncs everything except the resume.
            long toSync = extras.getLong("_sync_target_", 0xFFFFFFFFFFFFL);
            String id = extras.getString("_sync_id_");
            // Only the user profile and profile-by-id steps use this, each to choose its own
            // progress mode.
            boolean showSpinner = extras.getBoolean("_sync_show_prog", false);

            try {
                // User profile
                boolean syncUserProfile = (toSync & 1L) != 0;

                if (syncUserProfile) {
                    syncUserProfile(showSpinner);
                }

                // Nothing else is synced without a logged-in user
                if (loggedInUserProfile == null) {
                    // Example: on a run with no stored profile, toSync becomes 0. Only the profile
                    // request started above runs, and every later step waits for a following sync.
                    toSync = 0;
                }

                // The resume bit lies above the default mask, so it runs only when the extras set
                // it explicitly.
                boolean syncResume = (toSync & 0x1000000000000L) != 0;

                if (syncResume) {
                    updateResume();
                }

                // Upvotes
                boolean syncUpvotes = (toSync & 0x80L) != 0;

                if (syncUpvotes) {
                    syncUpvotes();
                }

                // Praise
                boolean syncPraise = (toSync & 0x40L) != 0;
                if (syncPraise) {
                    syncPraise();
                }

                // Praise V2, asked for by the profile and praise bits together (65)
                boolean syncPraiseV2 = (toSync & 0x41L) == 0x41L;
                // Example: toSync 0x40 runs only syncPraise. 0x41 runs the user profile step,
                // syncPraise and this step, and the two praise steps add to the same praise list.
                if (syncPraiseV2) {
                    syncPraiseV2();
                }

                // Location organizations
                boolean syncEmployers = (toSync & 0x10L) != 0;

                if (syncEmployers) {
                    // syncLogOrgs does nothing without an id, so this bit with no id extra starts
                    // no request.
                    syncLogOrgs(id);
                }

                // Profiles by ID
                boolean syncProfiles = (toSync & 2L) != 0;

                if (syncProfiles) {
                    // Like the location step, this needs the id extra, and an empty id counts no
                    // work item.
                    syncProfileById(id, showSpinner);
                }

                // Profile items
                boolean syncProfileItems = (toSync & 0x20L) != 0;

                if (syncProfileItems) {
                    // The type extra must name an ExperienceType constant. Enum.valueOf throws
                    // IllegalArgumentException for any other non-empty string, and that exception
                    // leaves onPerformSync after the finally block has run.
                    String typeStr = extras.getString("_sync_type_");
                    if (!TextUtils.isEmpty(typeStr)) {
                        ProfileItem.ExperienceType type = ProfileItem.ExperienceType.valueOf(typeStr);
                        if (!TextUtils.isEmpty(id)) {
                            syncProfileItems(id, -1, type);
                        } else {
                            // getLong returns 0 when the key is absent, so a request with neither
                            // an id nor this extra filters on database key 0. A negative value
                            // skips the step.
                            long dbKey = extras.getLong("_db_sync_id_");
                            if (dbKey >= 0) {
                                syncProfileItems(null, dbKey, type);
                            }
                        }
                    } else {
                        // interpreted to sync all
                        syncProfileItems(null, -1, null);
                    }
                }

                // Conversations
                boolean syncConversations = (toSync & 4L) != 0;

                if (syncConversations) {
                    syncConversations();
                }

                // Comments
                boolean syncComments = (toSync & 8L) != 0;

                if (syncComments) {
                    syncComments();
                }

                // Messages (inbox)
                boolean syncMessages = (toSync & 0x100L) != 0;

                if (syncMessages) {
                    // Page start and page size for the fetch. If both extras are missing, both
                    // values are 0, and syncMessageThreads treats that as a background sync that
                    // first pushes pending local message changes.
                    long startTime = extras.getLong("_sync_page_start_");
                    int numPages = extras.getInt("_sync_page_end_");
                    syncMessageThreads(id, startTime, numPages, MessageThread.Type.INBOX);
                }

                // Messages (sent box)
                boolean syncMessagesSent = (toSync & 0x200L) != 0;

                // Reads the same paging extras as the inbox step. With both bits set and no
                // paging, the push and read-status steps in syncMessageThreads run once for each
                // box.
                if (syncMessagesSent) {
                    long startTime = extras.getLong("_sync_page_start_");
                    int numPages = extras.getInt("_sync_page_end_");
                    syncMessageThreads(id, startTime, numPages, MessageThread.Type.SENT);
                }
            } finally {
                // Blocks until every counted request has called back, or until the sync is
                // cancelled. The lists below are applied only after this, so finished callbacks
                // have already added their operations.
                waitUntilAllWorkItemsFinished();

                // Each non-empty list is applied in one NetObject.applyBatch call and then
                // dropped. A null list means that step created none in this run.
                if (upvotesSyncOperations != null) {
                    if (!upvotesSyncOperations.isEmpty()) {
                        NetObject.applyBatch(getContext(), upvotesSyncOperations);
                    }
                    upvotesSyncOperations = null;
                }

                if (praisesSyncOperations != null) {
                    if (!praisesSyncOperations.isEmpty()) {
                        NetObject.applyBatch(getContext(), praisesSyncOperations);
                    }
                    praisesSyncOperations = null;
                }

                if (profileItemsSyncOperations != null) {
                    if (!profileItemsSyncOperations.isEmpty()) {
                        NetObject.applyBatch(getContext(), profileItemsSyncOperations);

                        List<Long> ids = new ArrayList<>();
                        for (ContentProviderOperation operation : profileItemsSyncOperations) {
                            // ContentUris.parseId reads the trailing numeric path segment. An
                            // operation whose URI ends in /42 contributes the id 42.
                            Long rowId = ContentUris.parseId(operation.getUri());
                            ids.add(rowId);
                        }
                        // Subscribers learn which profile item rows this run wrote, and only after
                        // the batch has been applied.
                        IxdadorApplication.getBus().post(new ProfileItemSyncedEvent(ids));
                    }
                    profileItemsSyncOperations = null;
                }

                if (messageThreadsSyncOperations != null) {
                    if (!messageThreadsSyncOperations.isEmpty()) {
                        NetObject.applyBatch(getContext(), messageThreadsSyncOperations);
                    }
                    messageThreadsSyncOperations = null;
                }
            }
        }

        // Cleared under the same lock, so late callbacks from this run find null and leave the
        // finished SyncResult untouched.
        synchronized (this) {
            currentSyncResult = null;
        }
    }

    /**
     * Sends a PUT for each dirty Praise stored locally, counting each request before it is sent.
     * The handler is built with isAdded true, so a 200 or 204 counts as an insertion and marks the
     * praise clean in the database. The list is created whenever any praise exists, even if none
     * is dirty.
     */
    private void syncPraise() {
        // iterate over all praises
        Praise read = new Praise();
        List<Praise> allPraises = read.readAllFromDB(getContext());

        if (allPraises != null && !allPraises.isEmpty()) {
            // A new list is made on each call. syncPraiseV2 runs after this and appends to the
            // same list.
            praisesSyncOperations = new ArrayList<>();

            for (Praise praise : allPraises) {
                if (praise.isDirty()) {
                    incWorkItemsCounter();
                    // useBatch attaches the run's praise list to this object before its request is
                    // sent. The handler's later database write for the object happens with that
                    // list in place, and onPerformSync applies the list at the end.
                    praise.useBatch(praisesSyncOperations);
                    praise.httpPut(new DBAccessPutResultHandler(praise, true, false));
                }
            }
        }
    }

    /**
     * Same flow as syncPraise, but for PraiseV2 rows. It runs only when both the profile bit and
     * the praise bit are set.
     */
    private void syncPraiseV2() {
        // iterate over all praises
        PraiseV2 read = new PraiseV2();
        List<PraiseV2> allPraises = read.readAllFromDB(getContext());

        if (allPraises != null && !allPraises.isEmpty()) {
            // Shared with syncPraise, whose operations this run must keep.
            if (praisesSyncOperations == null) {
                praisesSyncOperations = new ArrayList<>();
            }

            for (PraiseV2 praise : allPraises) {
                if (praise.isDirty()) {
                    incWorkItemsCounter();
                    praise.useBatch(praisesSyncOperations);
                    praise.httpPut(new DBAccessPutResultHandler(praise, true, false));
                }
            }
        }
    }

    /**
     * Runs from the constructor, outside any sync run. Every upvote that is not dirty is deleted
     * locally with the operation list attached, and the list is applied once at the end. Only
     * upvotes still waiting to be sent remain. applyBatch is called even when the list is empty.
     */
    private void purgeSyncedUpvotes() {
        Context context = getContext();
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Upvote readPrototype = new Upvote();
        List<Upvote> allUpvotes = readPrototype.readAllFromDB(context);

        if (allUpvotes != null) {
            for (Upvote upvote : allUpvotes) {
                if (!upvote.isDirty()) {
                    upvote.useBatch(operations);
                    upvote.deleteDB(context);
                }
            }
        }

        NetObject.applyBatch(context, operations);
    }

    /**
     * Sends a resume update and counts a successful call as one update. No database write happens,
     * so nothing joins a list.
     */
    private void updateResume() {
        incWorkItemsCounter();
        IxdadorServiceManager.secureServiceInstance.updateResume(new Callback<Object>() {
            @Override
            public void preExecute() {

            }

            @Override
            public void success(Object o, Response response) {
                increaseSuccessfulEntrySyncResult(0, 1, 0, 0);
                decWorkItemsCounter();
            }

            @Override
            public void failure(RetrofitError error) {
                assignRetrofitErrorToSyncResult(error);
                decWorkItemsCounter();
            }
        });
    }

    /**
     * For each dirty upvote, sends a DELETE when it is marked for deletion and a PUT otherwise.
     * Both handlers pass deleteIfMarked false. After a successful DELETE, the local row is
     * therefore marked clean and kept; purgeSyncedUpvotes removes such clean rows the next time
     * the adapter is constructed.
     */
    private void syncUpvotes() {
        // iterate over all upvotes
        Upvote read = new Upvote();
        List<Upvote> allUpvotes = read.readAllFromDB(getContext());

        if (allUpvotes != null && !allUpvotes.isEmpty()) {
            upvotesSyncOperations = new ArrayList<>();

            for (Upvote upvote : allUpvotes) {
                if (upvote.isDirty()) {
                    incWorkItemsCounter();

                    upvote.useBatch(upvotesSyncOperations);

                    if (upvote.getIsMarkedForDeletion()) {
                        // isAdded false makes a 200 or 204 count as a deletion. A 404 counts as
                        // success, because the upvote is already absent on the server.
                        upvote.httpDelete(new DBAccessPutResultHandler(upvote, false, false));
                    } else {
                        upvote.httpPut(new DBAccessPutResultHandler(upvote, true, false));
                    }
                }
            }
        }
    }

    /**
     * Takes one of two paths. A dirty stored profile is uploaded and then fetched again; a clean
     * one is only fetched. The upload carries names, traits, id, city, state, job search status,
     * salary type and offer threshold from the stored profile.
     */
    private void syncUserProfile(boolean showSpinner) {
        Profile dirtyProfile = getDirtyUserProfile();

        if (dirtyProfile != null) {
            UserProfilePut toPut = new UserProfilePut();

            toPut.setFirstName(dirtyProfile.getFirstName());
            toPut.setLastName(dirtyProfile.getLastName());
            toPut.setTraits(dirtyProfile.getTraits());
            toPut.setId(dirtyProfile.getId());

            toPut.setCity(dirtyProfile.getCity());
            toPut.setState(dirtyProfile.getState());
            toPut.setJobSearchStatus(dirtyProfile.getJobSearchStatus());
            toPut.setSalaryType(dirtyProfile.getSalaryType());
            toPut.setOfferThreshold(dirtyProfile.getOfferThreshold());

            incWorkItemsCounter();

            // Without a spinner, both arguments are null. With one, the upload uses blocking
            // progress and PRE_SUCCESS, and both outcomes post a ToggleSpinnerEvent that turns the
            // blocking spinner off.
            ToggleProgress progress = showSpinner ? BLOCKING : null;
            OnSuccessToggleType type = showSpinner ? PRE_SUCCESS : null;

            toPut.httpPut(new IxdadorCallback<NetObject>(progress, type) {
                @Override
                public void onPreExecute() {
                    // Empty
                }

                @Override
                public void onSuccess(NetObject netObject, Response response) {
                    // The fetch is counted before this request's count is released. The counter
                    // therefore never drops to zero between the two requests, and onPerformSync
                    // keeps waiting for the fetch. The fetch runs without a spinner.
                    fetchUserProfile(false);
                    decWorkItemsCounter();

                    IxdadorApplication.getBus().post(new EditProfileActivity.ProfileSyncedEvent());
                    IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, BLOCKING));
                }

                @Override
                public void onFailure(RetrofitError error) {
                    assignRetrofitErrorToSyncResult(error);
                    decWorkItemsCounter();

                    IxdadorApplication.getBus().post(new ToggleSpinnerEvent(false, BLOCKING));
                }
            });
        } else {
            // A clean profile is still fetched, so every run with the profile bit refreshes the
            // stored profile and the account details.
            fetchUserProfile(showSpinner);
        }
    }

    /**
     * Counts the request, then hands the callback from getMyUserCallback to the service manager.
     * That callback releases the count.
     */
    private void fetchUserProfile(boolean showSpinner) {
        incWorkItemsCounter();
        IxdadorServiceManager.fetchUserProfile(getMyUserCallback(showSpinner));
    }

    /**
     * Returns the stored profile only when it exists and is flagged dirty. Otherwise it returns
     * null, which sends syncUserProfile down the fetch-only path.
     */
    private Profile getDirtyUserProfile() {
        Profile ret = Profile.myProfile(getContext());
        if (ret == null || !ret.getIsDirty()) {
            ret = null;
        }
        return ret;
    }

    /**
     * Uploads the dirty profile items that match every given filter. A negative dbKey, an empty id
     * or a null type each turns its filter off, so (null, -1, null) selects every dirty item.
     * Items marked for deletion get a DELETE that removes the local row on success. Items with a
     * server id get a PUT, and items without one get a POST whose response fills the item in.
     */
    private void syncProfileItems(String id, long dbKey, ProfileItem.ExperienceType targetType) {
        // iterate over all profile items
        ProfileItem.Prototype prot = new ProfileItem.Prototype();
        List<ProfileItem> allProfileItems = prot.readAllFromDB(getContext());

        if (allProfileItems != null && !allProfileItems.isEmpty()) {
            profileItemsSyncOperations = new ArrayList<>();

            for (ProfileItem profileItem : allProfileItems) {
                // All four conditions must hold. Example: with an empty id, dbKey 12 and a null
                // type, only a dirty item whose database key is 12 is sent. Each match first
                // sleeps 200 ms on the sync thread, so five matches add at least one second.
                if (profileItem.isDirty() &&
                        (dbKey < 0 || profileItem.getDBKey() == dbKey) &&
                        (TextUtils.isEmpty(id) || id.equals(profileItem.getId())) &&
                        (targetType == null || targetType == profileItem.getExperienceTypeEnum())) {
                    // Short pause between requests
                    SystemClock.sleep(200);

                    incWorkItemsCounter();

                    profileItem.useBatch(profileItemsSyncOperations);

                    if (profileItem.getIsMarkedForDeletion()) {
                        // Built with isAdded false and deleteIfMarked true, so a 200, 204 or 404
                        // response deletes the local row instead of updating it.
                        profileItem.httpDelete(new DBAccessPutResultHandler(profileItem, false, true));
                    } else {
                        if (!TextUtils.isEmpty(profileItem.getId())) {
                            profileItem.httpPut(new DBAccessPutResultHandler(profileItem, true, false));
                        } else {
                            // When posting, we get a new ID in the result which is to be assigned to the given profile item
                            profileItem.httpPost(new DBAccessPutResultHandler(profileItem, true, false) {
                                @Override
                                protected void updateNetObjectWithResult(NetObject prototype, Object result) {
                                    // The server copy replaces the prototype's fields, so the
                                    // local database key is saved first and restored after the
                                    // copy. Example: a row with key 7 keeps key 7 after taking on
                                    // the data returned by the server.
                                    long dbKey = prototype.getDBKey();

                                    // unwrap the result so that we can get directly to the object
                                    ProfileItem.ApiWrapper<NetObject> wrapper = (ProfileItem.ApiWrapper) result;

                                    // copy data from result to prototype:
                                    prototype.copyFrom(wrapper.unwrap(), true, true);

                                    prototype.setDbKey(dbKey);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches one location organization by id and stores it. With an empty id the whole step is
     * skipped, and no work item is counted.
     */
    private void syncLogOrgs(String id) {
        if (!TextUtils.isEmpty(id)) {
            LocationOrganization prot = new LocationOrganization();
            prot.setId(id);
            incWorkItemsCounter();
            prot.httpGet(new com.ixdador.android.net.service.Callback<LocationOrganization>() {
                @Override
                public void preExecute() {
                }

                @Override
                public void success(LocationOrganization locationOrganization, Response response) {
                    // The entry counts as updated only when updateDB returned the saved object.
                    NetObject saved = locationOrganization.updateDB(getContext(), false, false);
                    if (saved != null) {
                        increaseSuccessfulEntrySyncResult(0, 1, 0, 0);
                    }
                    decWorkItemsCounter();
                }

                @Override
                public void failure(RetrofitError error) {
                    assignRetrofitErrorToSyncResult(error);
                    decWorkItemsCounter();
                }
            });
        }
    }

    /**
     * Fetches another user's profile by id and stores it marked clean, counting an update when the
     * write returns an object. A requested spinner is non-blocking here, unlike the blocking one
     * used when uploading the user's own profile.
     */
    private void syncProfileById(String id, boolean showSpinner) {
        if (!TextUtils.isEmpty(id)) {
            Profile prot = new Profile();
            prot.setId(id);
            incWorkItemsCounter();
            ToggleProgress spinnerState = showSpinner ? NON_BLOCKING : null;
            prot.httpGet(new IxdadorCallback<Profile.ApiWrapper>(spinnerState, POST_SUCCESS) {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onSuccess(Profile.ApiWrapper wrapper, Response response) {
                    Profile incomingProfile = wrapper.getProfiles();
                    // Marked clean before storing, because the stored copy now matches the server.
                    incomingProfile.setIsDirty(false, false);
                    NetObject saved = incomingProfile.updateDB(getContext(), false, false);
                    if (saved != null) {
                        increaseSuccessfulEntrySyncResult(0, 1, 0, 0);
                    }
                    decWorkItemsCounter();
                }

                @Override
                public void onFailure(RetrofitError error) {
                    assignRetrofitErrorToSyncResult(error);
                    decWorkItemsCounter();
                }
            });
        }
    }

    /**
     * Counts a work item and releases it straight away, with no request in between, so this step
     * leaves the counter unchanged.
     */
    private void syncConversations() {
        incWorkItemsCounter();

        decWorkItemsCounter();
    }

    /**
     * Same as syncConversations: the counter goes up and back down, and no request is made.
     */
    private void syncComments() {
        incWorkItemsCounter();

        decWorkItemsCounter();
    }

    /**
     * Entry point for the inbox and sent box steps. When both paging values are 0, it first pushes
     * local changes in order: messages without a server id are posted and waited for, threads
     * flagged deleted are deleted remotely, and read and unread marks are sent. Each of these
     * waits on its own counter, so each finishes before the next starts. A non-empty id then
     * fetches that thread's messages; otherwise the box's thread list is fetched.
     */
    private void syncMessageThreads(String syncEntityId, long startPage, int numPages, MessageThread.Type type) {
        // background sync?
        boolean backgroundSync = (startPage == 0 && numPages == 0);

        if (backgroundSync) {
            List<Message> toPost = new Message().readAllFromDB(getContext(),
                    "id is null",
                    null, null);
            if (toPost != null && !toPost.isEmpty()) {
                // A local counter, separate from workItemsCounter, so this wait covers only these
                // posts. onSyncCanceled does not wake it.
                final AtomicInteger workCounter = new AtomicInteger(0);
                for (final Message message : toPost) {
                    workCounter.incrementAndGet();
                    // A message flagged as having an attachment is sent with the logged-in user's
                    // resume URL.
                    if (this.loggedInUserProfile != null && message.hasAttachment()) {
                        message.setAttachmentUrl(loggedInUserProfile.getResumeUrl());
                    }
                    message.httpPost(new IxdadorCallback<Message.Wrapper>(NON_BLOCKING, POST_SUCCESS) {
                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onSuccess(Message.Wrapper wrapper, Response response) {
                            try {
                                // The server copy is given the local row's database key and marked
                                // clean before it is written.
                                Message remoteMessage = wrapper.getData();
                                remoteMessage.setDbKey(message.getDBKey());
                                remoteMessage.setIsDirty(false, false);
                                // Each posted message also writes a SENT thread row. The message
                                // is linked to that thread only if the write succeeded.
                                MessageThread mt = new MessageThread(remoteMessage, MessageThread.Type.SENT);
                                NetObject saved = mt.updateDB(getContext(), true, false);
                                if (saved != null) {
                                    remoteMessage.messageThreadDBKey = mt.getDBKey();
                                }
                                remoteMessage.updateDB(getContext(), true, false);
                            } finally {
                                // Released in finally, so a failure while writing still lets the
                                // wait loop below finish.
                                synchronized (workCounter) {
                                    workCounter.decrementAndGet();
                                    workCounter.notifyAll();
                                }
                            }
                        }

                        @Override
                        public void onFailure(RetrofitError error) {
                            try {
                                // A 403 answer removes the local message, so it is not posted
                                // again. Any other failure is counted, and the message stays for a
                                // later background sync.
                                if (error.getResponse() != null && error.getResponse().getStatus() == 403) {
                                    message.deleteDB(getContext());
                                } else {
                                    assignRetrofitErrorToSyncResult(error);
                                }
                            } finally {
                                synchronized (workCounter) {
                                    workCounter.decrementAndGet();
                                    workCounter.notifyAll();
                                }
                            }
                        }
                    });
                }

                // wait for these to finish
                synchronized (workCounter) {
                    // Waits on the local counter until every post has called back. An interrupt
                    // restores the thread's interrupt flag and returns, skipping the deletions,
                    // the read status step and the fetch.
                    while (workCounter.get() > 0) {
                        try {
                            workCounter.wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }
            }

            // Each of these blocks until its own requests have answered, so deletions finish
            // before read marks, and both finish before the page fetch below.
            deleteMessages();
            syncReadStatus();
        }

        // Pagination params
        long startDate = startPage;
        int pageSize = numPages;

        if (TextUtils.isEmpty(syncEntityId)) {
            syncMessageThreads(startDate, pageSize, type);
        } else {
            syncMessages(syncEntityId, startDate, pageSize);
        }
    }

    /**
     * Builds the callback for a mark-read or mark-unread request. Success and failure both reset
     * the pending action to DO_NOTHING on the thread's inbox row and sent row, so a failed request
     * is counted but not retried later. Only the inbox row takes the new read flag. Both paths
     * release the shared counter in finally.
     */
    private Callback<Object> getNewMessageCallback(final MessageThread message, final AtomicInteger workCounter, final boolean markRead) {
        return new Callback<Object>() {
            @Override
            public void preExecute() {
                // Empty
            }

            @Override
            public void success(Object o, Response response) {
                try {
                    // set status to DO_NOTHING
                    updateMessageThreads();
                } finally {
                    synchronized (workCounter) {
                        workCounter.decrementAndGet();
                        workCounter.notifyAll();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    assignRetrofitErrorToSyncResult(error);

                    updateMessageThreads();
                } finally {
                    synchronized (workCounter) {
                        workCounter.decrementAndGet();
                        workCounter.notifyAll();
                    }
                }
            }

            private void updateMessageThreads() {
                updateMessageThread(MessageThread.Type.INBOX);
                updateMessageThread(MessageThread.Type.SENT);
            }

            private void updateMessageThread(MessageThread.Type type) {
                // Looks up the stored row with this server id in the given box. If the box has no
                // such row, it is skipped.
                MessageThread mt = new MessageThread(null, type);
                mt.setId(message.getId());
                mt = (MessageThread) mt.readFromDB(getContext());

                if (mt != null) {
                    mt.setMarkReadAction(MessageThread.ReadStatus.DO_NOTHING);

                    if (type == MessageThread.Type.INBOX) {
                        mt.setRead(markRead);
                    }

                    mt.updateDB(getContext(), true, false);
                }
            }
        };
    }

    /**
     * Sends mark-read for every thread whose marked_read column holds the MARK_READ ordinal, then
     * waits until each request has called back.
     */
    private void markMessagesRead() {
        final AtomicInteger workCounter = new AtomicInteger(0);
        List<MessageThread> toBeUpdated = new MessageThread().readAllFromDB(getContext(),
                "marked_read = " + MessageThread.ReadStatus.MARK_READ.ordinal(),
                null, null);
        for (MessageThread message : toBeUpdated) {
            workCounter.incrementAndGet();
            IxdadorServiceManager.markThreadAsRead(message.getId(), getNewMessageCallback(message, workCounter, true));
        }

        // wait for these to finish
        synchronized (workCounter) {
            while (workCounter.get() > 0) {
                try {
                    workCounter.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * For each thread awaiting mark-unread, scans its messages newest first. It sends one
     * mark-unread request when a message from someone other than the user is found, and the break
     * stops at the first such message. A thread whose messages are all from the user sends nothing
     * and keeps its pending mark. This needs a stored profile, whose id is compared with each
     * sender.
     */
    private void markMessagesUnread() {
        final AtomicInteger workCounter = new AtomicInteger(0);
        List<MessageThread> messageThreads = new MessageThread().readAllFromDB(getContext(),
                "marked_read = " + MessageThread.ReadStatus.MARK_UNREAD.ordinal(),
                null, null);
        String sort = "updated_at DESC";
        String myId = Profile.myProfile(getContext()).getId();
        for (MessageThread thread : messageThreads) {

            List<Message> messages = new Message().readAllFromDB(getContext(), "thread_id = ?",
                    new String[]{thread.getId()}, sort);
            if (messages != null && !messages.isEmpty()) {
                for (int i = 0; i < messages.size(); ++i) {
                    Message message = messages.get(i);
                    if (!message.getSenderProfileId().equals(myId)) {
                        workCounter.incrementAndGet();
                        IxdadorServiceManager.markThreadAsUnread(thread.getId(), getNewMessageCallback(thread, workCounter, false));
                        break;
                    }
                }
            }
        }

        // wait for these to finish
        synchronized (workCounter) {
            while (workCounter.get() > 0) {
                try {
                    workCounter.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Read marks are sent and finished before unread marks start, because each method waits for
     * its own requests.
     */
    private void syncReadStatus() {
        markMessagesRead();
        markMessagesUnread();
    }

    /**
     * Deletes on the server every thread with deleted = 1, and waits for all answers. On success,
     * the thread rows with that id and their messages are removed locally. On failure, the rows
     * stay flagged, so the next background sync tries the delete again.
     */
    private void deleteMessages() {
        final AtomicInteger workCounter = new AtomicInteger(0);
        List<MessageThread> toBeDeleted = new MessageThread().readAllFromDB(getContext(),
                "deleted = 1",
                null, null);

        for (final MessageThread message : toBeDeleted) {
            workCounter.incrementAndGet();
            message.httpDelete(new Callback<Object>() {
                @Override
                public void preExecute() {
                    // Empty
                }

                @Override
                public void success(Object o, Response response) {
                    try {
                        new MessageThread().deleteAllFromDB(getContext(),
                                "id = ?",
                                new String[]{message.getId()});
                        new Message().deleteAllFromDB(getContext(),
                                "thread_id = ?",
                                new String[]{message.getId()});
                    } finally {
                        synchronized (workCounter) {
                            workCounter.decrementAndGet();
                            workCounter.notifyAll();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    try {
                        assignRetrofitErrorToSyncResult(error);
                    } finally {
                        synchronized (workCounter) {
                            workCounter.decrementAndGet();
                            workCounter.notifyAll();
                        }
                    }
                }
            });
        }

        // wait for these to finish
        synchronized (workCounter) {
            while (workCounter.get() > 0) {
                try {
                    workCounter.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Fetches one page of thread heads for the inbox or sent box and reconciles it with the stored
     * threads. Page numbers start at 1: a start of 0 means page 1, and a size of 0 means 20. A
     * background call therefore asks for page 1 with 20 entries. The request is counted on
     * workItemsCounter, so onPerformSync waits for it.
     */
    private void syncMessageThreads(final long startPage, int numPages, final MessageThread.Type type) {
        // Background sync?
        final boolean backgroundSync = (startPage == 0 && numPages == 0);

        String sort = "updated_at DESC";
        final Pagination pagination = MessageThread.getPaginationPrototype(sort, type);

        int startPageNumber = (startPage > 0) ? (int) startPage : 1;
        final int pageNumber = startPageNumber;
        int pageSize = (numPages > 0) ? numPages : 20;

        Callback<Message.GenericMessageList> callback = new Callback<Message.GenericMessageList>() {
            @Override
            public void preExecute() {
            }

            @Override
            public void success(Message.GenericMessageList wrapper, Response response) {
                try {
                    List<Message> messages = wrapper.getMessages();
                    List<MessageThread> remoteMessageThreads = new ArrayList<>(messages != null ? messages.size() : 0);

                    if (messages != null && !messages.isEmpty()) {
                        for (Message message : messages) {
                            remoteMessageThreads.add(new MessageThread(message, type));
                        }
                    }

                    // Only an empty first page (start 0) deletes all of this box's stored threads.
                    // An empty later page leaves the database alone.
                    if (startPage == 0 && remoteMessageThreads.isEmpty()) {
                        // the user does not have any messages in their inbox or sentbox
                        MessageThread prototype = new MessageThread();
                        prototype.useBatch(messageThreadsSyncOperations);
                        prototype.deleteAllFromDB(getContext(), type.selection, null);
                    } else if (!remoteMessageThreads.isEmpty()) {
                        // sync local database
                        syncWithRemoteThreads(getContext(), type, 0, remoteMessageThreads, pagination.sortOrder);
                    }

                    // Pagination state is stored only for explicit page requests; background syncs
                    // leave it unchanged.
                    if (!backgroundSync) {
                        pagination.setData(new SyncMeta(wrapper.getMeta(), pageNumber));
                        pagination.useBatch(messageThreadsSyncOperations);
                        pagination.updateDB(getContext(), false, false);
                    }
                } finally {
                    decWorkItemsCounter();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                assignRetrofitErrorToSyncResult(error);
                decWorkItemsCounter();
            }
        };

        // Each case counts its own request. A type other than INBOX or SENT sends nothing and
        // counts nothing.
        switch (type) {
            case INBOX:
                incWorkItemsCounter();
                IxdadorServiceManager.secureServiceInstance.getInboxMessageHeads(startPageNumber, pageSize, callback);
                break;

            case SENT:
                incWorkItemsCounter();
                IxdadorServiceManager.secureServiceInstance.getSentMessageHeads(startPageNumber, pageSize, callback);
                break;
        }
    }

    /**
     * Reconciles a page of remote threads with the stored threads of this box in the same time
     * window. The first item's time is the upper bound and the last item's the lower bound, which
     * fits pages sorted newest first. Example: remote times 500, 300 and 100 select stored threads
     * with 100 <= updated_at <= 500. Stored threads absent from the page are deleted, threads
     * present in both are written again, and new remote threads are inserted. Callers here pass
     * startDate 0.
     */
    private synchronized void syncWithRemoteThreads(Context context, MessageThread.Type type, long startDate,
                                       List<MessageThread> remoteMessageThreads, String sortOrder) {
        long begin = (startDate != 0) ? startDate : remoteMessageThreads.get(0).getUpdatedAtDate().getTime();
        long end = remoteMessageThreads.get(remoteMessageThreads.size() - 1).getUpdatedAtDate().getTime();

        String whereClause = "(? <= updated_at)" +
                " AND (updated_at <= ?)" +
                " AND (" + type.selection + ")";
        String[] selectionArgs = new String[]{Long.toString(end), Long.toString(begin)};
        List<MessageThread> localMessageThreads = new MessageThread().readAllFromDB(context,
                whereClause, selectionArgs, sortOrder);

        // removeAll and retainAll below look items up in these collections built by
        // ArrayUtils.asHashedCollection. What counts as the same thread follows MessageThread's
        // own equality.
        Collection<MessageThread> localHead = ArrayUtils.asHashedCollection(localMessageThreads);
        Collection<MessageThread> remoteHead = ArrayUtils.asHashedCollection(remoteMessageThreads);

        Collection<MessageThread> toBeDeleted = new ArrayList<>(localMessageThreads);
        toBeDeleted.removeAll(remoteHead);

        Collection<MessageThread> toBeUpdated = new ArrayList<>(localMessageThreads);
        toBeUpdated.retainAll(remoteHead);

        Collection<MessageThread> toBeInserted = new ArrayList<>(remoteMessageThreads);
        toBeInserted.removeAll(localHead);

        // The inbox and the sent box answer into the same operations, written once the sync ends.
        if (messageThreadsSyncOperations == null) {
            messageThreadsSyncOperations = new ArrayList<>();
        }

        for (MessageThread messageThread : toBeDeleted) {
            messageThread.useBatch(messageThreadsSyncOperations);
            messageThread.deleteDB(context);
        }

        for (MessageThread messageThread : toBeUpdated) {
            messageThread.useBatch(messageThreadsSyncOperations);
            messageThread.updateDB(context, false, false);
        }

        for (MessageThread messageThread : toBeInserted) {
            messageThread.useBatch(messageThreadsSyncOperations);
            messageThread.updateDB(context, false, false);
        }
    }

    /**
     * Fetches one page of messages for a single thread and reconciles them with that thread's
     * stored messages. It always stores the pagination state. Paging defaults match
     * syncMessageThreads: page 1 and 20 entries when given 0.
     */
    private void syncMessages(final String messageThreadId, final long startPage, int numPages) {
        String sort = "updated_at DESC";
        final Pagination pagination = Message.getPaginationPrototype(sort);

        int startPageNumber = (startPage > 0) ? (int) startPage : 1;
        final int pageNumber = startPageNumber;
        int pageSize = (numPages > 0) ? numPages : 20;

        Callback<Message.GenericMessageList> callback = new Callback<Message.GenericMessageList>() {
            @Override
            public void preExecute() {
            }

            @Override
            public void success(Message.GenericMessageList wrapper, Response response) {
                try {
                    List<Message> remoteMessages = wrapper.getMessages() != null ? wrapper.getMessages() : new ArrayList<Message>();

                    // An empty first page deletes every stored message of this thread. An empty
                    // later page changes nothing.
                    if (startPage == 0 && remoteMessages.isEmpty()) {
                        // the user does not have any messages in this thread
                        Message prototype = new Message();
                        prototype.useBatch(messageThreadsSyncOperations);
                        prototype.deleteAllFromDB(getContext(), "thread_id = ?",
                                new String[]{messageThreadId});
                    } else if (!remoteMessages.isEmpty()) {
                        // sync local database
                        syncWithRemoteMessages(getContext(), messageThreadId, 0, remoteMessages, pagination.sortOrder);
                    }

                    pagination.setData(new SyncMeta(wrapper.getMeta(), pageNumber));
                    pagination.useBatch(messageThreadsSyncOperations);
                    pagination.updateDB(getContext(), false, false);
                } finally {
                    decWorkItemsCounter();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                assignRetrofitErrorToSyncResult(error);
                decWorkItemsCounter();
            }
        };

        incWorkItemsCounter();
        IxdadorServiceManager.secureServiceInstance.getMessages(messageThreadId, startPageNumber, pageSize, callback);
    }

    /**
     * Same window reconciliation as syncWithRemoteThreads, limited to one thread's messages. The
     * first remote item bounds the window from above and the last from below, and the thread id is
     * the third selection argument.
     */
    private synchronized void syncWithRemoteMessages(Context context, String messageThreadId, long startDate,
                                        List<Message> remoteMessages, String sortOrder) {
        long begin = (startDate != 0) ? startDate : remoteMessages.get(0).getUpdatedAtDate().getTime();
        long end = remoteMessages.get(remoteMessages.size() - 1).getUpdatedAtDate().getTime();

        String whereClause = "(? <= updated_at)" +
                " AND (updated_at <= ?)" +
                " AND (thread_id = ?)";
        String[] selectionArgs = new String[]{Long.toString(end), Long.toString(begin), messageThreadId};
        List<Message> localMessages = new Message().readAllFromDB(context,
                whereClause, selectionArgs, sortOrder);

        Collection<Message> localHead = ArrayUtils.asHashedCollection(localMessages);
        Collection<Message> remoteHead = ArrayUtils.asHashedCollection(remoteMessages);

        Collection<Message> toBeDeleted = new ArrayList<>(localMessages);
        toBeDeleted.removeAll(remoteHead);

        Collection<Message> toBeUpdated = new ArrayList<>(localMessages);
        toBeUpdated.retainAll(remoteHead);

        Collection<Message> toBeInserted = new ArrayList<>(remoteMessages);
        toBeInserted.removeAll(localHead);

        if (messageThreadsSyncOperations == null) {
            messageThreadsSyncOperations = new ArrayList<>();
        }

        for (Message message : toBeDeleted) {
            message.useBatch(messageThreadsSyncOperations);
            message.deleteDB(context);
        }

        for (Message message : toBeUpdated) {
            message.useBatch(messageThreadsSyncOperations);
            message.updateDB(context, false, false);
        }

        for (Message message : toBeInserted) {
            message.useBatch(messageThreadsSyncOperations);
            message.updateDB(context, false, false);
        }
    }

    /**
     * Either test is enough. A manual sync with only a connecting network passes the first test. A
     * periodic sync needs the active network fully connected, plus background data on API 13 and
     * below.
     */
    private boolean shouldSync(Bundle extras) {
        // Perform sync either if:
        // 1) it is a manual sync and we have any network connection
        // 2) if it is a normal (periodic) sync, the data and / or Wi-Fi need to be turned on

        return (isManualSync(extras) && hasAnyNetworkConnection(getContext()))
                || allowsBackgroundNetworkConnections(getContext());
    }

    /**
     * Reads the framework's manual-sync extra; if the extra is absent, the sync is not manual. It
     * is protected so subclasses can change what counts as manual.
     */
    protected boolean isManualSync(Bundle extras) {
        return extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
    }

    /**
     * No lock is needed to increment, because only a decrease can let a waiter go on. Call this
     * before the request is sent, so its callback never releases a count that was not yet added.
     */
    private void incWorkItemsCounter() {
        workItemsCounter.incrementAndGet();
    }

    /**
     * The decrement and notifyAll happen under the monitor the waiter holds. A waiter therefore
     * cannot miss the wake-up between checking the count and calling wait.
     */
    private void decWorkItemsCounter() {
        synchronized (workItemsCounter) {
            workItemsCounter.decrementAndGet();
            workItemsCounter.notifyAll();
        }
    }

    /**
     * Waits while requests are outstanding and rechecks the cancel flag after each wake-up. It
     * returns false when cancelled or interrupted, and true once the count reaches zero.
     */
    private boolean waitUntilAllWorkItemsFinished() {
        synchronized (workItemsCounter) {
            while (workItemsCounter.get() > 0) {
                if (isSyncCancelled()) {
                    break;
                }

                try {
                    workItemsCounter.wait();
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        return !isSyncCancelled();
    }

    /**
     * Adds counts to the run's SyncResult. numEntries grows by inserts, updates and deletions
     * together, so (0, 1, 0, 0) adds one entry and one update. Between runs, currentSyncResult is
     * null and nothing is recorded.
     */
    private synchronized void increaseSuccessfulEntrySyncResult(int inserts, int updates, int deletions, int skipped) {
        SyncResult syncResult = currentSyncResult;
        if (syncResult != null) {
            synchronized (syncResult) {
                syncResult.stats.numEntries += inserts + updates + deletions;
                syncResult.stats.numInserts += inserts;
                syncResult.stats.numUpdates += updates;
                syncResult.stats.numDeletes += deletions;
                syncResult.stats.numSkippedEntries += skipped;
            }
        }
    }

    /**
     * Maps a Retrofit error kind to SyncResult stats. NETWORK raises numIoExceptions, which the
     * framework treats as a soft error. CONVERSION, and HTTP statuses other than 401, raise
     * numParseExceptions. A 401 raises numAuthExceptions, and any other kind sets databaseError.
     * The framework treats those last three as hard errors.
     */
    private synchronized void assignRetrofitErrorToSyncResult(RetrofitError error) {
        SyncResult syncResult = currentSyncResult;
        if (syncResult != null) {
            synchronized (syncResult) {
                switch (error.getKind()) {
                    case NETWORK:
                        ++syncResult.stats.numIoExceptions;
                        break;
                    case CONVERSION:
                        ++syncResult.stats.numParseExceptions;
                        break;
                    case HTTP:
                        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                            ++syncResult.stats.numAuthExceptions;
                        } else {
                            ++syncResult.stats.numParseExceptions;
                        }
                        break;
                    default:
                        syncResult.databaseError = true;
                        break;
                }
            }
        }
    }

    /**
     * Callback shared by the praise, upvote and profile item uploads. It turns the response status
     * into insert or delete counts, writes the local outcome for its object, and always releases
     * one work item.
     */
    private class DBAccessPutResultHandler implements com.ixdador.android.net.service.Callback<Object> {
        final DBAccess dbObject;
        /**
         * True for PUT and POST, where success counts as an insertion; false for DELETE.
         */
        final boolean isAdded;
        final boolean deleteIfMarked;

        DBAccessPutResultHandler(DBAccess dbObject, boolean isAdded, boolean deleteIfMarked) {
            this.dbObject = dbObject;
            this.isAdded = isAdded;
            // Only DELETE handlers can delete the local row. Example: the arguments (true, true)
            // store false, while (false, true) store true.
            this.deleteIfMarked = !isAdded && deleteIfMarked;
        }

        @Override
        public void preExecute() {
            // Empty
        }

        @Override
        public void success(Object result, Response response) {
            handleHTTPStatus(response.getStatus(), result, null);
        }

        @Override
        public void failure(RetrofitError error) {
            Response response = error.getResponse();
            // A failure without an HTTP response gets status 1000. That matches no case below, so
            // it falls into the failure branch of the default case.
            int errorStatus = (response != null) ? response.getStatus() : 1000; // if this is a network error
            handleHTTPStatus(errorStatus, null, error);
        }

        /**
         * Hook for subclasses to copy response data into the object before it is written. The
         * profile item POST overrides it.
         */
        protected void updateNetObjectWithResult(NetObject prototype, Object result) {
            /* override if applicable */
        }

        /**
         * Decides success from the status. 200 and 204 succeed, counting an insertion when isAdded
         * and a deletion otherwise, so isUpdate stays false there. 404 fails for PUT or POST but
         * succeeds for DELETE. Any other status succeeds when no error came with it, as with a 201
         * passed to success, and fails otherwise.
         */
        private void handleHTTPStatus(int status, Object result, RetrofitError error) {
            boolean isInsertion = false;
            boolean isUpdate = false;
            boolean isDeletion = false;
            boolean successful;

            try {
                switch (status) {
                    case 200:
                    case 204: // No Content
                        isInsertion = isAdded;
                        isDeletion = !isAdded;
                        isUpdate = !isInsertion && !isDeletion;
                        successful = true;
                        break;

                    case 404: // Not Found
                        if (isAdded) {
                            isInsertion = false;
                            isUpdate = false;
                            successful = false;
                            assignRetrofitErrorToSyncResult(error);
                        } else {
                            isInsertion = false;
                            isUpdate = false;
                            successful = true;
                        }
                        break;

                    default:
                        if (error == null) {
                            // assume success:
                            isInsertion = isAdded;
                            isDeletion = !isAdded;
                            isUpdate = !isInsertion && !isDeletion;
                            successful = true;
                        } else {
                            isInsertion = false;
                            isUpdate = false;
                            successful = false;
                            assignRetrofitErrorToSyncResult(error);
                        }
                        break;
                }

                if (successful) {
                    // Only DELETE handlers built with deleteIfMarked reach this branch, so their
                    // local row is removed. Every other success keeps the row, marked clean and
                    // rewritten.
                    if (deleteIfMarked) {
                        dbObject.deleteDB(getContext());
                    } else {
                        if (dbObject instanceof NetObject) {
                            NetObject prototype = (NetObject) dbObject;
                            // Cleared before writing, so the stored row no longer counts as
                            // waiting for upload.
                            prototype.setIsDirty(false, false);

                            // we must copy over the data that was returned by the HTTP request:
                            updateNetObjectWithResult(prototype, result);
                        }

                        dbObject.updateDB(getContext(), true, false);
                    }
                    increaseSuccessfulEntrySyncResult(isInsertion ? 1 : 0, isUpdate ? 1 : 0, isDeletion ? 1 : 0, 0);
                }
            } finally {
                // Released in finally, so an exception in the database steps still lets
                // onPerformSync stop waiting for this request.
                decWorkItemsCounter();
            }
        }
    }

    /**
     * Callback for fetching the user's own profile. On success it stores the profile marked clean
     * and counts an update when the write returns an object. It then copies the display name and
     * id to the device account. Failures are counted, and both paths release one work item.
     */
    private com.ixdador.android.net.service.Callback<Profile> getMyUserCallback(boolean spinner) {
        ToggleProgress progress = spinner ? NON_BLOCKING : null;
        return new IxdadorCallback<Profile>(progress, POST_SUCCESS) {

            @Override
            public void onPreExecute() {
                // Empty
            }

            @Override
            public void onSuccess(Profile profile, Response response) {
                profile.setIsDirty(false, true);
                if (profile.updateDB(getContext(), false, false, true) != null) {
                    increaseSuccessfulEntrySyncResult(0, 1, 0, 0);
                }

                Context context = IxdadorApplication.getAppContext();
                Account account = AccountUtils.getAccount(context);
                AccountUtils.setUserName(context, account, FormattingUtils.getSingleLineName(profile));
                AccountUtils.setUserId(context, account, profile.getId());
                decWorkItemsCounter();
            }

            @Override
            public void onFailure(RetrofitError error) {
                assignRetrofitErrorToSyncResult(error);
                decWorkItemsCounter();
            }
        };
    }
}
