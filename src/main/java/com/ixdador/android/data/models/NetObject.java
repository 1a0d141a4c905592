package com.ixdador.android.data.models;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.ixdador.android.data.models.generated.Location;
import com.ixdador.android.data.models.generated.LocationPhoto;
import com.ixdador.android.data.models.generated.Organization;
import com.ixdador.android.data.models.review.Review;
import com.ixdador.android.db.DataProvider;
import com.ixdador.android.db.DataSource;
import com.ixdador.android.logging.Log;
import com.ixdador.android.net.dataservice.IxdadorGsonFactory;
import com.ixdador.android.net.dataservice.gson.POJOUtils;
import com.ixdador.android.utils.ISO8601Utils;
import com.ixdador.android.utils.Objects;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Root of the models: the server id and creation time read from JSON, plus the local row state
 * (row key, dirty and deletion flags). A model that names a DB path (getDBPath) is stored as one
 * row of that content path: id, its JSON, updated_at, is_dirty and deleted, and whatever columns
 * its copyIntoContentValues adds.
 */
public class NetObject implements Serializable, Cloneable {
    private static final String TAG = "NetObject";

    /**
     * Implemented by the objects of a response's "linked" list; the "type" field of each picks
     * the class.
     */
    @JsonAdapter(LinkedObjectTypeGSonAdapter.class)
    public interface LinkedObject {
        String getId();
    }

    /**
     * Shared by the constrained setters: true coerces an invalid value into its constraint, false
     * makes the setter throw ConstraintFailedException.
     */
    protected static boolean tryToConstrain = true;

    @SerializedName("id")
    private String id;
    @SerializedName("created_at")
    private String createdAt;
    /** Not read from JSON here: the models that get "updated_at" declare it themselves. */
    private transient String updatedAt;

    /** Local row key (_id); -1 while there is no row. */
    private transient long dbKey = -1;
    /** Null means "not known", and nothing is then written for the column. */
    private transient Boolean isDirty;
    private transient Boolean isMarkedForDeletion;

    /** While set (useBatch), writes and deletes are queued here instead of being run. */
    protected transient ArrayList<ContentProviderOperation> batch;

    public NetObject() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAtDate() {
        return parseDate(getCreatedAt());
    }

    public Date getUpdatedAtDate() {
        return parseDate(getUpdatedAt());
    }

    /** Null for null text; a malformed date is logged and also gives null. */
    private static Date parseDate(String text) {
        Date date = null;
        if (text != null) {
            try {
                date = ISO8601Utils.parse(text);
            } catch (ParseException e) {
                Log.w(TAG, "Unparseable date " + text, e);
            }
        }
        return date;
    }

    public long getDBKey() {
        return dbKey;
    }

    public void setDbKey(long dbKey) {
        this.dbKey = dbKey;
    }

    /** The content path of the model's rows (e.g. "profiles"); null for models not stored. */
    public String getDBPath() {
        return null;
    }

    public boolean isDirty() {
        return Objects.asBool(isDirty);
    }

    public Boolean getIsDirty() {
        return isDirty;
    }

    /** recursive is for models holding other stored models (Profile passes it on to its items). */
    public void setIsDirty(Boolean isDirty, boolean recursive) {
        this.isDirty = isDirty;
    }

    public boolean isMarkedForDeletion() {
        return Objects.asBool(isMarkedForDeletion);
    }

    public Boolean getIsMarkedForDeletion() {
        return isMarkedForDeletion;
    }

    public void setIsMarkedForDeletion(Boolean isMarkedForDeletion) {
        this.isMarkedForDeletion = isMarkedForDeletion;
    }

    public void constrainWheneverPossible(boolean constrain) {
        tryToConstrain = constrain;
    }

    /** Queues the following updateDB/deleteDB/deleteAllFromDB calls into ops; null runs them again. */
    public void useBatch(ArrayList<ContentProviderOperation> ops) {
        batch = ops;
    }

    /** Runs queued operations in one provider transaction; null when the batch failed. */
    public static ContentProviderResult[] applyBatch(Context context, ArrayList<ContentProviderOperation> ops) {
        try {
            return context.getContentResolver().applyBatch(DataSource.get(context).getAuthority(), ops);
        } catch (RemoteException | OperationApplicationException e) {
            Log.w(TAG, "applyBatch failed.", e);
            return null;
        }
    }

    protected Uri getListUri(Context context) {
        return Uri.withAppendedPath(DataSource.get(context).getBaseUri(), getDBPath());
    }

    /** How the row of this object is found when its key is unknown. */
    protected Pair<String, String[]> getIdSelection() {
        return new Pair<>("id = ?", new String[]{getId()});
    }

    /** The row key: the known one, else the key of the row matching getIdSelection, else -1. */
    private long findDBKey(Context context) {
        long key = getDBKey();
        if (key < 0 && getId() != null) {
            Pair<String, String[]> selection = getIdSelection();
            Cursor cursor = context.getContentResolver().query(getListUri(context),
                    new String[]{"_id"}, selection.first, selection.second, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    key = cursor.getLong(0);
                cursor.close();
            }
        }
        return key;
    }

    public <T extends NetObject> T readFromDB(Context context) {
        T result = null;
        long key = findDBKey(context);
        if (key >= 0) {
            Cursor cursor = context.getContentResolver().query(
                    ContentUris.withAppendedId(getListUri(context), key), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    result = readFromDB(cursor);
                cursor.close();
            }
        }
        return result;
    }

    /** Builds an object of this object's class from the cursor's current row. */
    public <T extends NetObject> T readFromDB(Cursor cursor) {
        return readFromDB(cursor, (Class<T>) getClass());
    }

    /** Builds a clazz from the row: from its json column when there is one, then the columns. */
    protected <T extends NetObject> T readFromDB(Cursor cursor, Class<T> clazz) {
        T result = null;
        int index = storeJSonInDB() ? cursor.getColumnIndex("json") : -1;
        if (index >= 0 && !TextUtils.isEmpty(cursor.getString(index)))
            result = POJOUtils.fromSerializable(cursor.getString(index), clazz);
        if (result == null) {
            try {
                result = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
            }
        }
        result.assignFields(cursor);
        return result;
    }

    public <T extends NetObject> List<T> readAllFromDB(Context context) {
        return readAllFromDB(context, null, null, null);
    }

    /** Every matching row, each built by this object's readFromDB(Cursor). */
    public <T extends NetObject> List<T> readAllFromDB(Context context, String selection, String[] selectionArgs,
                                                     String sortOrder) {
        List<T> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(getListUri(context), null, selection, selectionArgs,
                sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                T item = readFromDB(cursor);
                if (item != null)
                    result.add(item);
            }
            cursor.close();
        }
        return result;
    }

    /** Same as updateDB(context, notifySyncAdapter, readBack, true). */
    public <T extends NetObject> T updateDB(Context context, boolean notifySyncAdapter, boolean readBack) {
        return updateDB(context, notifySyncAdapter, readBack, true);
    }

    /**
     * Inserts the row, or updates it when one is found by key or id. copyNulls=false keeps the
     * stored JSON values where this object's are null. Returns this (or, with readBack, the row
     * read back), and null when the write failed. In a batch the operation is only queued.
     */
    public <T extends NetObject> T updateDB(Context context, boolean notifySyncAdapter, boolean readBack,
                                            boolean copyNulls) {
        ContentResolver cr = context.getContentResolver();
        Uri listUri = getListUri(context);
        long key = findDBKey(context);
        ContentValues cv = new ContentValues();
        copyIntoContentValues(cv);
        if (key >= 0 && !copyNulls && cv.containsKey("json"))
            mergeStoredJson(context, ContentUris.withAppendedId(listUri, key), cv);
        if (notifySyncAdapter)
            DataProvider.requestToNotifySyncAdapter(cv);
        // The provider marks inserted rows dirty; an object known to be clean is set back.
        ContentValues clean = null;
        if (key < 0 && Boolean.FALSE.equals(isDirty)) {
            clean = new ContentValues();
            clean.put("is_dirty", 0);
        }

        if (batch != null) {
            if (key < 0) {
                batch.add(ContentProviderOperation.newInsert(listUri).withValues(cv).build());
                if (clean != null)
                    batch.add(ContentProviderOperation.newUpdate(listUri).withValues(clean)
                            .withSelection("_id = ?", new String[1])
                            .withSelectionBackReference(0, batch.size() - 1).build());
            } else {
                batch.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(listUri, key))
                        .withValues(cv).build());
            }
            return (T) this;
        }

        if (key < 0) {
            Uri newUri = cr.insert(listUri, cv);
            if (newUri == null)
                return null;
            key = ContentUris.parseId(newUri);
            if (clean != null)
                cr.update(newUri, clean, null, null);
        } else if (cr.update(ContentUris.withAppendedId(listUri, key), cv, null, null) < 1) {
            return null;
        }
        setDbKey(key);
        return readBack ? this.<T>readFromDB(context) : (T) this;
    }

    /** Puts into cv the stored JSON overlaid with the non-null values of cv's JSON. */
    private void mergeStoredJson(Context context, Uri itemUri, ContentValues cv) {
        Cursor cursor = context.getContentResolver().query(itemUri, new String[]{"json"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                JsonObject stored = JsonParser.parseString(cursor.getString(0)).getAsJsonObject();
                JsonObject fresh = JsonParser.parseString(cv.getAsString("json")).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : fresh.entrySet()) {
                    if (!entry.getValue().isJsonNull())
                        stored.add(entry.getKey(), entry.getValue());
                }
                cv.put("json", stored.toString());
            }
            cursor.close();
        }
    }

    /**
     * Marks the row deleted and dirty, so that the sync sends the deletion and removes it. False
     * when there is no row.
     */
    public boolean markForDeletionDB(Context context) {
        setIsMarkedForDeletion(true);
        setIsDirty(true, false);
        long key = findDBKey(context);
        if (key < 0)
            return false;
        Uri itemUri = ContentUris.withAppendedId(getListUri(context), key);
        ContentValues deleted = new ContentValues();
        deleted.put("deleted", 1);
        // The provider clears is_dirty whenever it sets deleted; a second update sets it again.
        ContentValues dirty = new ContentValues();
        dirty.put("is_dirty", 1);
        if (batch != null) {
            batch.add(ContentProviderOperation.newUpdate(itemUri).withValues(deleted).build());
            batch.add(ContentProviderOperation.newUpdate(itemUri).withValues(dirty).build());
            return true;
        }
        ContentResolver cr = context.getContentResolver();
        return cr.update(itemUri, deleted, null, null) == 1 && cr.update(itemUri, dirty, null, null) == 1;
    }

    /** Deletes the row (by key, else by id); false when nothing was deleted. */
    public boolean deleteDB(Context context) {
        Uri uri = getListUri(context);
        Pair<String, String[]> selection = new Pair<>(null, null);
        if (getDBKey() >= 0)
            uri = ContentUris.withAppendedId(uri, getDBKey());
        else if (getId() != null)
            selection = getIdSelection();
        else
            return false;

        if (batch != null) {
            batch.add(ContentProviderOperation.newDelete(uri).withSelection(selection.first, selection.second)
                    .build());
            return true;
        }
        return context.getContentResolver().delete(uri, selection.first, selection.second) > 0;
    }

    /** Deletes every row of this path matching the selection; returns the count (0 when queued). */
    public int deleteAllFromDB(Context context, String selection, String[] selectionArgs) {
        Uri uri = getListUri(context);
        if (batch != null) {
            batch.add(ContentProviderOperation.newDelete(uri).withSelection(selection, selectionArgs).build());
            return 0;
        }
        return context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    /** Whether the row keeps the object's JSON in its json column. */
    protected boolean storeJSonInDB() {
        return true;
    }

    /** Writes the base columns; null values are left out, so tables without a column still work. */
    protected void copyIntoContentValues(ContentValues values) {
        if (getId() != null)
            values.put("id", getId());
        if (storeJSonInDB())
            values.put("json", POJOUtils.toSerializable(this));
        Date updated = getUpdatedAtDate();
        if (updated != null)
            values.put("updated_at", updated.getTime());
        if (isDirty != null)
            values.put("is_dirty", isDirty ? 1 : 0);
        if (isMarkedForDeletion != null)
            values.put("deleted", isMarkedForDeletion ? 1 : 0);
    }

    /** Reads the base columns present in the cursor. */
    protected void assignFields(Cursor cursor) {
        int index = cursor.getColumnIndex("_id");
        if (index >= 0)
            setDbKey(cursor.getLong(index));
        index = cursor.getColumnIndex("id");
        if (index >= 0)
            setId(cursor.getString(index));
        index = cursor.getColumnIndex("is_dirty");
        if (index >= 0)
            isDirty = cursor.getInt(index) != 0;
        index = cursor.getColumnIndex("deleted");
        if (index >= 0)
            isMarkedForDeletion = cursor.getInt(index) != 0;
    }

    /** Copies the fields src shares with this (by JSON name); the id and key too when copyIds. */
    public void copyFrom(NetObject src, boolean copyIds, boolean copyNulls) {
        IxdadorGsonFactory.copyTargetIntoSource(src, this, copyIds, copyNulls);
    }

    /** A shallow copy. */
    @Override
    public NetObject clone() {
        try {
            return (NetObject) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Objects of the same class with the same id are equal. */
    @Override
    public boolean equals(Object other) {
        return this == other || (other != null && getClass() == other.getClass()
                && Objects.equals(getId(), ((NetObject) other).getId()));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    /** equals for LinkedObjects: the same class and the same id. */
    protected static boolean isEqual(LinkedObject self, Object other) {
        return self == other || (other != null && self.getClass() == other.getClass()
                && Objects.equals(self.getId(), ((LinkedObject) other).getId()));
    }

    protected static int getHashCode(LinkedObject self) {
        return Objects.hash(self.getClass().getName(), self.getId());
    }

    /** The linked location cached for the window of the context, or null. */
    protected static Location.Linked getLinkedLocation(Context context, String locationId) {
        if (locationId == null)
            return null;
        Location.Linked query = new Location.Linked();
        query.setId(locationId);
        return LinkedObjectsManager.query(context, query);
    }

    protected static Location.Linked getLinkedLocation(Context context, Review review) {
        return review != null ? getLinkedLocation(context, review.getLocation()) : null;
    }

    protected static Review.Linked getLinkedReview(Context context, String reviewId) {
        if (reviewId == null)
            return null;
        Review.Linked query = new Review.Linked();
        query.setId(reviewId);
        return LinkedObjectsManager.query(context, query);
    }

    /** The cached organizations of the location's links; null without a location. */
    protected static List<Organization.Linked> getLinkedOrganizations(Context context, Location.Linked location) {
        if (location == null)
            return null;
        List<Organization.Linked> result = new ArrayList<>();
        if (location.links != null && location.links.organizations != null) {
            for (String organizationId : location.links.organizations) {
                Organization.Linked query = new Organization.Linked();
                query.setId(organizationId);
                Organization.Linked found = LinkedObjectsManager.query(context, query);
                if (found != null)
                    result.add(found);
            }
        }
        return result;
    }

    /** The cached photos of the location's links; null without a location. */
    protected static List<LocationPhoto.Linked> getLinkedPhotos(Context context, Location.Linked location) {
        if (location == null)
            return null;
        List<LocationPhoto.Linked> result = new ArrayList<>();
        if (location.links != null && location.links.photos != null) {
            for (String photoId : location.links.photos) {
                LocationPhoto.Linked query = new LocationPhoto.Linked();
                query.setId(photoId);
                LocationPhoto.Linked found = LinkedObjectsManager.query(context, query);
                if (found != null)
                    result.add(found);
            }
        }
        return result;
    }
}
