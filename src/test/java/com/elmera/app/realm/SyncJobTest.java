package com.elmera.app.realm;

import com.elmera.app.AppTestCase;
import com.elmera.app.realm.models.Album;
import com.elmera.app.realm.models.Content;

import org.junit.Test;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;

public class SyncJobTest extends AppTestCase {

    @Test
    public void transactionsFromTheDeviceFillRealm() throws Exception {
        sync();
        Realm realm = RealmOperations.getRealm();
        assertEquals(device.rows("Content").size(), realm.where(Content.class).findAll().size());
        assertEquals(device.rows("Album").size(), realm.where(Album.class).findAll().size());
    }
}
