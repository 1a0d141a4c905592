/*
 * Checks how models are stored through the app's content provider. Each test builds model objects,
 * writes them with updateDB and reads them back with readFromDB or readAllFromDB. The checks cover
 * keys, flags, merges, batching, reads of mixed subtypes, paging rows and upvote rows. setUp gives
 * every test a fresh provider-backed store: it clears the DataSource singleton by reflection,
 * registers DataProvider, then installs the Gson and logger the models use. The helper stored
 * reads a Position again by id, so assertions see the stored row and not the object that was
 * written.
 */
package com.ixdador.android.data.models;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.Education;
import com.ixdador.android.data.models.generated.Position;
import com.ixdador.android.data.models.generated.ProfileItem;
import com.ixdador.android.db.DataProvider;
import com.ixdador.android.db.DataSource;
import com.ixdador.android.logging.Log;
import com.ixdador.android.logging.LoggerUtils;
import com.ixdador.android.net.dataservice.IxdadorGsonFactory;
import com.ixdador.android.net.dataservice.gson.POJOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Models stored through DataProvider (jobs 3, 4, 7: own profile and its items kept offline, edits
 * and deletions queued for the sync, optimistic upvotes).
 */
@RunWith(RobolectricTestRunner.class)
// Only the data layer runs here: a plain Application, with the provider, the logger and the Gson
// that IxdadorApplication.onCreate would set up.
@Config(application = Application.class)
public class NetObjectDbTest {
    /**
     * Application context from Robolectric, set again in setUp and passed to every database call.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // DataSource is a process-wide singleton; each test gets its own database.
        Field instance = DataSource.class.getDeclaredField("DATA_SOURCE");
        // setAccessible lets the reflective write go through whatever access modifier the field
        // has.
        instance.setAccessible(true);
        // A null target writes the static field, and a null value drops the cached instance, so
        // the next DataSource access builds a new one over an empty database.
        instance.set(null, null);
        // Registers the provider under the authority string from resources, so the models' content
        // Uris reach it.
        Robolectric.setupContentProvider(DataProvider.class, context.getString(R.string.content_authority));
        // The models turn their JSON into objects and back through POJOUtils, so its Gson must be
        // set before any write or read.
        POJOUtils.setGsonInstance(IxdadorGsonFactory.createGson());
        Log.setLoggingMechanism(LoggerUtils.androidLogger());
    }

    /**
     * Builds an unsaved Position with a fixed company and start year, so tests change only the id
     * and the title.
     */
    private static Position position(String id, String title) {
        Position position = new Position();
        position.setId(id);
        position.setTitle(title);
        position.setCompanyName("Acme");
        position.setStartYear(2010);
        return position;
    }

    /**
     * Looks a row up by id through a blank query object; it gives null when no row has that id,
     * which the delete checks rely on.
     */
    private Position stored(String id) {
        Position query = new Position();
        query.setId(id);
        return query.readFromDB(context);
    }

    @Test
    public void insertThenUpdateKeepsOneRowFoundByIdOrKey() {
        // The returned object carries the key the provider assigned; a key of zero or more shows
        // that a row was written.
        Position saved = position("p1", "Cook").updateDB(context, false, true);
        assertNotNull(saved);
        assertTrue(saved.getDBKey() >= 0);
        assertEquals("Cook", saved.getTitle());
        assertEquals(Integer.valueOf(2010), saved.getStartYear());

        // A fresh copy (no key, as after POJOUtils.copy or a server reply) finds the row by id.
        Position edited = position("p1", "Chef");
        assertNotNull(edited.updateDB(context, false, false));
        // The copy takes the existing row's key instead of a new one, so the update did not insert
        // a second row.
        assertEquals(saved.getDBKey(), edited.getDBKey());

        // Reading every Position row confirms there is still a single row, now with the new title.
        List<Position> all = new Position().readAllFromDB(context);
        assertEquals(1, all.size());
        assertEquals("Chef", all.get(0).getTitle());
        assertEquals(saved.getDBKey(), all.get(0).getDBKey());

        // deleteDB reports success, and afterwards a lookup by id finds nothing.
        assertTrue(all.get(0).deleteDB(context));
        assertNull(stored("p1"));
    }

    @Test
    public void dirtyAndDeletedFlagsSurviveTheProvider() {
        Position local = position("p1", "Cook");
        // A dirty flag set before writing is kept in the stored row.
        local.setIsDirty(true, false);
        local.updateDB(context, true, false);
        assertTrue(stored("p1").isDirty());

        // The provider marks every inserted row dirty; an object known clean stays clean.
        Position fromServer = position("p2", "Chef");
        fromServer.setIsDirty(false, false);
        fromServer.updateDB(context, false, false);
        // getIsDirty is compared with Boolean.FALSE, so a null flag fails here and does not pass
        // as clean.
        assertEquals(Boolean.FALSE, stored("p2").getIsDirty());

        // The sync sends a deletion only for rows that are dirty as well as deleted.
        assertTrue(stored("p2").markForDeletionDB(context));
        // markForDeletionDB sets both the deletion flag and the dirty flag on p2's row, and p1
        // stays unmarked.
        Position marked = stored("p2");
        assertEquals(Boolean.TRUE, marked.getIsMarkedForDeletion());
        assertTrue(marked.isDirty());
        assertFalse(stored("p1").isMarkedForDeletion());
    }

    @Test
    public void copyNullsDecidesWhetherNullsReplaceStoredValues() {
        Position first = position("p1", "Cook");
        // The first write stores a description that the partial update below leaves null.
        first.setDescription("Night shifts");
        first.updateDB(context, false, false);

        Position partial = new Position();
        partial.setId("p1");
        partial.setTitle("Chef");
        // With copyNulls false, the null description keeps its stored value, and the title that
        // was set overwrites the stored one.
        partial.updateDB(context, false, false, false);
        assertEquals("Night shifts", stored("p1").getDescription());
        assertEquals("Chef", stored("p1").getTitle());

        // The same object written with copyNulls true puts its null description over the stored
        // one.
        partial.updateDB(context, false, false, true);
        assertNull(stored("p1").getDescription());
    }

    @Test
    public void batchQueuesItemOperationsUntilApplied() {
        // p1 is written straight away, before batching, so it exists and has a key.
        Position saved = position("p1", "Cook").updateDB(context, false, true);

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        Position queued = position("p2", "Chef");
        // After useBatch, writes are added to ops as operations and leave the database untouched;
        // updateDB hands back the same object.
        queued.useBatch(ops);
        assertSame(queued, queued.updateDB(context, false, false));
        saved.useBatch(ops);
        // deleteDB on a batched object reports true even though nothing has been removed yet, as
        // the next two lookups show.
        assertTrue(saved.deleteDB(context));
        assertNotNull(stored("p1"));
        assertNull(stored("p2"));

        // The sync reads each row id back from the operation Uris.
        assertEquals(saved.getDBKey(), ContentUris.parseId(ops.get(ops.size() - 1).getUri()));
        // applyBatch runs the queued insert and delete; only now is p1 gone and p2 present.
        NetObject.applyBatch(context, ops);
        assertNull(stored("p1"));
        assertEquals("Chef", stored("p2").getTitle());
    }

    @Test
    public void prototypeReadsEveryRowAsItsOwnType() {
        // Two different ProfileItem subtypes are written: a Position first, then an Education.
        position("p1", "Cook").updateDB(context, false, false);
        Education education = new Education();
        education.setId("e1");
        education.setSchoolName("Night school");
        education.updateDB(context, false, false);

        // The Prototype reads across both subtypes and builds each row as its own subclass, in the
        // order they were written, with its fields filled in.
        List<ProfileItem> items = new ProfileItem.Prototype().readAllFromDB(context);
        assertEquals(2, items.size());
        assertTrue(items.get(0) instanceof Position);
        assertTrue(items.get(1) instanceof Education);
        assertEquals("Night school", ((Education) items.get(1)).getSchoolName());
    }

    @Test
    public void paginationKeepsPagingMetaPerPath() {
        // Meta is parsed from JSON through POJOUtils: 45 items over 3 pages.
        Meta meta = POJOUtils.fromSerializable("{\"total\":45,\"pages\":3}", Meta.class);
        assertEquals(45, meta.getTotal());
        assertEquals(3, meta.getPages());

        // Pagination rows are told apart by the prototype built from the sort and the thread type,
        // so the inbox and sent rows are kept separately.
        Pagination inbox = MessageThread.getPaginationPrototype("-created_at", MessageThread.Type.INBOX);
        inbox.setData(new SyncMeta(meta, 2));
        assertNotNull(inbox.updateDB(context, false, false));
        // Writing the inbox again with page 3 replaces the page-2 entry, as the later read shows.
        inbox.setData(new SyncMeta(meta, 3));
        assertNotNull(inbox.updateDB(context, false, false));
        Pagination sent = MessageThread.getPaginationPrototype("-created_at", MessageThread.Type.SENT);
        sent.setData(new SyncMeta(meta, 1));
        sent.updateDB(context, false, false);

        // Read back through a prototype built with a null sort; the data comes back as SyncMeta,
        // and page 3 of 3 is the last page.
        MetaForwardPagination<?> page = ((Pagination) MessageThread.getPaginationPrototype(null,
                MessageThread.Type.INBOX).readFromDB(context)).getData();
        assertTrue(page instanceof SyncMeta);
        assertTrue(page.isLastPage());
        // Sent stored page 1 of 3, so its next page is 2.
        assertEquals(2, ((Pagination) sent.readFromDB(context)).getData().nextPage());

        // Deleting keeps the row but forgets its paging.
        assertTrue(inbox.deleteDB(context));
        assertNull(((Pagination) inbox.readFromDB(context)).getData());
    }

    @Test
    public void upvoteRowsHoldNoJsonButKeepIdTypeAndFlags() {
        // An upvote with both the deletion and dirty flags set is stored and read back.
        Upvote upvote = new Upvote();
        upvote.setId("c1");
        upvote.setType(UpvotableItem.Type.COMMENT);
        upvote.setIsMarkedForDeletion(true);
        upvote.setIsDirty(true, false);
        Upvote saved = upvote.updateDB(context, true, true);

        assertEquals("c1", saved.getId());
        assertEquals(UpvotableItem.Type.COMMENT, saved.getType());
        // The deletion flag comes back and shows as isAdded false, while the id, type and dirty
        // flag are kept.
        assertFalse(saved.isAdded());
        assertTrue(saved.isDirty());
    }
}
