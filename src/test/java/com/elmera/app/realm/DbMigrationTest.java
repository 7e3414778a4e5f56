/*
 * Checks that opening a store saved at an old schema version migrates it to
 * DbMigration.SCHEMA_VERSION. openSavedAt writes the store file and a last media store id, then
 * opens and closes the default Realm so the migration runs, then reads the rewritten file back.
 * The two tests compare a start at version 0, where every step runs, with a start at version 7,
 * where only the TagContent key changes.
 */
package com.elmera.app.realm;

import com.elmera.app.AppTestCase;
import com.elmera.app.R;
import com.elmera.app.monumentnative.LocalStorage;
import com.elmera.app.services.NewMediaReceiver;
import com.elmera.app.utils.Helper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.content.Context;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class DbMigrationTest extends AppTestCase {

    /** Saves a store of that version, as an older app left it, opens it, and gives back its tables as saved again. */
    private JSONObject openSavedAt(int version) throws Exception {
        // Seeded with 9 so the tests can see whether migration resets it: version 0 ends at 0,
        // version 7 keeps 9.
        NewMediaReceiver.writeLastMediaStoreId(context, 9L);
        File file = new File(context.getFilesDir(), "default.realm");
        String saved = "{\"schemaVersion\": " + version + ", \"tables\": {"
                + "\"Album\": [{\"id\": 1, \"name\": \"Paris Trip\", \"created_at\": 1467600000, \"suggested\": 0}],"
                + "\"TagContent\": [{\"id\": 42, \"tag_id\": 1, \"content_id\": 1}]}}";
        Files.write(file.toPath(), saved.getBytes(StandardCharsets.UTF_8));
        // Opening the default instance runs the migration and rewrites the file that the next line
        // reads.
        Realm.getDefaultInstance().close();
        JSONObject store = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(DbMigration.SCHEMA_VERSION, store.getInt("schemaVersion"));
        JSONObject tagContent = store.getJSONObject("tables").getJSONArray("TagContent").getJSONObject(0);
        // From either starting version, the numeric id 42 must come back as the string "42", with
        // no leftover new_id column.
        assertEquals("42", tagContent.get("id"));
        assertFalse(tagContent.has("new_id"));
        return store.getJSONObject("tables");
    }

    private long lastMediaStoreId() {
        return context.getSharedPreferences(context.getString(R.string.MONUMENT_PREFERENCES_KEY), Context.MODE_PRIVATE)
                .getLong("LAST_MEDIA_STORE_ID", -1);
    }

    @Test
    public void fromVersionZeroEveryStepRunsAndQueuesTheNewColumns() throws Exception {
        JSONObject tables = openSavedAt(0);
        assertEquals(0, tables.getJSONArray("Album").getJSONObject(0).getInt("user_id"));
        assertEquals(0, tables.getJSONArray("DateIndexedContent").length());
        // These are the column rules queued for the table migration, in the order their steps ran.
        assertEquals("[{\"Album\":\"user_id\"},{\"Volume\":\"uuid\"},{\"Content\":\"filename\"}]",
                Helper.readString(context, LocalStorage.TRANSACTION_MIGRATION_KEY));
        assertEquals(0L, lastMediaStoreId());
    }

    @Test
    public void fromVersionSevenOnlyTheTagContentKeyChanges() throws Exception {
        JSONObject tables = openSavedAt(7);
        assertFalse(tables.getJSONArray("Album").getJSONObject(0).has("user_id"));
        assertEquals("", Helper.readString(context, LocalStorage.TRANSACTION_MIGRATION_KEY));
        assertEquals(9L, lastMediaStoreId());
    }
}
