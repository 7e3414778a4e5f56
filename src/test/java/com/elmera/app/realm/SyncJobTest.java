/*
 * Runs a full sync from the test device and checks the result in Realm and storage. Content and
 * Album row counts must match the device's, five DateIndexedContent rows must exist and the saved
 * user id must be "1". The last massTransactionExecutionProgress event must report equal event and
 * local transaction ids, meaning local execution caught up.
 */
package com.elmera.app.realm;

import com.elmera.app.AppTestCase;
import com.elmera.app.monumentnative.SetupOperationsModule;
import com.elmera.app.realm.models.Album;
import com.elmera.app.realm.models.Content;
import com.elmera.app.realm.models.DateIndexedContent;
import com.elmera.app.utils.Helper;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;

public class SyncJobTest extends AppTestCase {

    @Test
    public void transactionsFromTheDeviceFillRealm() throws Exception {
        sync();
        Realm realm = RealmOperations.getRealm();
        assertEquals(device.rows("Content").size(), realm.where(Content.class).findAll().size());
        assertEquals(device.rows("Album").size(), realm.where(Album.class).findAll().size());
        assertEquals(5, realm.where(DateIndexedContent.class).findAll().size());
        assertEquals("1", Helper.readString(context, SetupOperationsModule.USER_ID_KEY));
        List<Object> progress = eventsNamed("massTransactionExecutionProgress");
        Map<String, Object> last = ((ReadableMap) progress.get(progress.size() - 1)).toHashMap();
        assertEquals(last.get("eventTransactionID"), last.get("localTransactionID"));
    }
}
