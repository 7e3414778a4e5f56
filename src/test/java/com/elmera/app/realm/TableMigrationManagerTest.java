/*
 * Checks that TableMigrationManager fetches each saved table-and-column rule from the device page
 * by page, fills those columns into Realm and drops only the rules that succeed. restarted clears
 * the static singleton, so getInstance builds a manager from the stored rules as a new process
 * would.
 */
package com.elmera.app.realm;

import com.elmera.app.AppTestCase;
import com.elmera.app.monumentnative.LocalStorage;
import com.elmera.app.realm.models.Content;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.MonumentStatics;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TableMigrationManagerTest extends AppTestCase {

    /** As a new process would: the manager is made again from the saved rules. */
    private TableMigrationManager restarted() throws Exception {
        Field self = TableMigrationManager.class.getDeclaredField("self");
        self.setAccessible(true);
        self.set(null, null);
        return TableMigrationManager.getInstance(context);
    }

    /** Ends when the foreground worker, started again after the run, has heard from the device. */
    @Test
    public void pagesEachSavedRuleAndKeepsTheFailedOneForTheNextRun() throws Exception {
        sync();
        Realm realm = RealmOperations.getRealm();
        realm.beginTransaction();
        // All Content rows are removed, so any rows seen afterwards can only come from the
        // migration's table requests.
        realm.where(Content.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        Helper.writeString(context, LocalStorage.TRANSACTION_MIGRATION_KEY, "[{\"Content\":\"filename\"},{\"Nothing\":\"x\"}]");

        TableMigrationManager manager = restarted();
        manager.startMigration();
        await(() -> !manager.areThereAnyFieldsToMigrate());

        List<String> tableRequests = new ArrayList<>();
        for (String request : device.requests()) {
            if (request.startsWith("GET /v1/table/")) {
                tableRequests.add(request);
            }
        }
        // Content is paged with since=0 and then since=4, and the rule for the Nothing table is
        // requested once.
        assertEquals(asList("GET /v1/table/Content?fields=filename&since=0", "GET /v1/table/Content?fields=filename&since=4",
                "GET /v1/table/Nothing?fields=x&since=0"), tableRequests);
        assertEquals(6, realm.where(Content.class).findAll().size());
        Content blue = realm.where(Content.class).equalTo("id", 5).findFirst();
        assertEquals("blue.png", blue.realmGet$filename());
        // Only the requested column is filled; taken_at stays 0 on the rebuilt row.
        assertEquals(0L, blue.realmGet$taken_at());
        assertEquals("[{\"Nothing\":\"x\"}]", Helper.readString(context, LocalStorage.TRANSACTION_MIGRATION_KEY));
        // The running manager reports nothing left, yet a manager built from storage finds the
        // kept rule again.
        assertTrue(restarted().areThereAnyFieldsToMigrate());
        await(() -> MonumentStatics.isResponding != null);
    }
}
