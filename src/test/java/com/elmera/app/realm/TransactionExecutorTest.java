/*
 * Feeds TransactionExecutor batches written as the device's transaction JSON, then checks Realm
 * and the saved last transaction id. execute parses the batch with Gson, which accepts the
 * unquoted keys and single quotes, runs it, and waits until the executor stops working. Each test
 * starts from the synced data and numbers its transactions after
 * TransactionExecutor.localTransactionID.
 */
package com.elmera.app.realm;

import com.elmera.app.AppTestCase;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.api.models.client.Transaction;
import com.elmera.app.realm.models.AlbumContent;
import com.elmera.app.realm.models.Content;
import com.elmera.app.realm.models.DateIndexedContent;
import com.elmera.app.realm.models.FaceContent;
import com.elmera.app.realm.models.Tag;
import com.elmera.app.realm.models.TagContent;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TransactionExecutorTest extends AppTestCase {

    /** Runs transactions, in the JSON the device sends, as the worker hands them on. */
    private void execute(boolean mass, String json) throws Exception {
        List<Transaction> transactions = new Gson().fromJson(json, new TypeToken<List<Transaction>>() { }.getType());
        new TransactionExecutor(context).execute(transactions, mass);
        await(() -> !TransactionExecutor.isWorking);
    }

    @Test
    public void upsertsDeletesWithTheirLinksClearsAndPartialContentRows() throws Exception {
        sync();
        int tid = TransactionExecutor.localTransactionID;
        execute(false, "[{tid: " + (tid + 1) + ", table: 'Content', type: 20, rows: [{id: 1}]},"
                + "{tid: " + (tid + 2) + ", table: 'Content', type: 10, rows: [{id: 2, taken_at: 1582977600}, {id: 7, taken_at: 0, user_id: 2, type: 1}]},"
                + "{tid: " + (tid + 3) + ", table: 'Tag', type: 21, rows: []},"
                + "{tid: " + (tid + 4) + ", table: 'TagContent', type: 20, rows: [{id: '2'}]},"
                // a delete with no rows deletes no content and none of its links
                + "{tid: " + (tid + 5) + ", table: 'Content', type: 20, rows: []}]");
        Realm realm = RealmOperations.getRealm();
        // Removing content 1 also removes its DateIndexedContent row; the album and face link
        // counts below are the ones left after that.
        assertNull(realm.where(Content.class).equalTo("id", 1).findFirst());
        assertEquals(1, realm.where(AlbumContent.class).equalTo("album_id", 1).findAll().size());
        assertEquals(2, realm.where(FaceContent.class).findAll().size());
        assertNull(realm.where(DateIndexedContent.class).equalTo("id", 1).findFirst());
        // Removing TagContent "2" leaves only row "3", which points at content 4, and the Tag
        // transaction with no rows empties Tag.
        assertEquals(1, realm.where(TagContent.class).findAll().size());
        assertEquals(4, realm.where(TagContent.class).equalTo("id", "3").findFirst().realmGet$content_id());
        assertEquals(0, realm.where(Tag.class).findAll().size());
        DateIndexedContent moved = realm.where(DateIndexedContent.class).equalTo("id", 2).findFirst();
        assertEquals(2020, moved.realmGet$year());
        // Content 2's row carried only taken_at, so its date index moves to 2020 while user_id and
        // type keep their earlier value of 1.
        assertEquals(1, moved.realmGet$user_id());
        assertEquals(1, moved.realmGet$type());
        assertEquals(1582977600L, realm.where(Content.class).equalTo("id", 2).findFirst().realmGet$taken_at());
        // Content 7, with taken_at 0, gets no DateIndexedContent row.
        assertNull(realm.where(DateIndexedContent.class).equalTo("id", 7).findFirst());
        assertEquals(tid + 5, TransactionExecutor.readLastTransactionID(context));

        // A transaction numbered below the saved id is skipped, so the late Tag is never written.
        execute(false, "[{tid: " + tid + ", table: 'Tag', type: 10, rows: [{id: 5, name: 'late'}]}]");
        assertEquals(0, realm.where(Tag.class).findAll().size());
    }

    @Test
    public void massExecutionFetchesThumbnailsAndMoreTransactionsUntilCaughtUp() throws Exception {
        sync();
        int tid = TransactionExecutor.localTransactionID;
        // With the event id set five ahead, the mass run is still behind after executing tid+1, so
        // it asks for transactions since tid+2.
        TransactionExecutor.eventsTransactionID = tid + 5L;
        execute(true, "[{tid: " + (tid + 1) + ", table: 'Content', type: 10, rows: [{id: 3, taken_at: 1514203200, user_id: 1, type: 1}]}]");
        // The mass run also fetched content 3's thumbnail.
        assertTrue(new File(ApplicationConfigs.thumbnailFolder, "3.jpg").exists());
        await(() -> device.requests().contains("GET /v1/transactions?since=" + (tid + 2)));
        List<Object> progress = eventsNamed("massTransactionExecutionProgress");
        Map<String, Object> last = ((ReadableMap) progress.get(progress.size() - 1)).toHashMap();
        // The last progress event still shows the gap: event id tid+5 against local id tid+1.
        assertEquals(tid + 5, ((Number) last.get("eventTransactionID")).intValue());
        assertEquals(tid + 1, ((Number) last.get("localTransactionID")).intValue());
    }
}
