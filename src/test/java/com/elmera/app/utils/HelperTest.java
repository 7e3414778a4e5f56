/*
 * Checks that Helper's mapFaceContentIds, mapFaveContentIds and mapAlbumContentIds turn Realm
 * query results into lists of content ids after sync(). An empty result must give an empty list,
 * and a filled one must keep the order shown here.
 */
package com.elmera.app.utils;

import com.elmera.app.AppTestCase;
import com.elmera.app.realm.RealmOperations;
import com.elmera.app.realm.models.AlbumContent;
import com.elmera.app.realm.models.FaceContent;
import com.elmera.app.realm.models.Fave;

import org.junit.Test;

import io.realm.Realm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class HelperTest extends AppTestCase {

    @Test
    public void noFacesFavesOrAlbumContentsGiveNoIdsAndOneOrMoreGiveTheirContentsNewestFirst() throws Exception {
        sync();
        Realm realm = RealmOperations.getRealm();
        // Face 9, user 2's faves and album 9 have no rows in the synced data, so each mapping must
        // cope with an empty result and return size 0.
        assertEquals(0, Helper.mapFaceContentIds(realm.where(FaceContent.class).equalTo("face_id", 9).findAll()).size());
        assertEquals(0, Helper.mapFaveContentIds(realm.where(Fave.class).equalTo("user_id", 2).findAll()).size());
        assertEquals(0, Helper.mapAlbumContentIds(realm.where(AlbumContent.class).equalTo("album_id", 9).findAll()).size());
        assertEquals(asList("2"), Helper.mapFaceContentIds(realm.where(FaceContent.class).equalTo("face_id", 2).findAll()).toArrayList());
        // toArrayList() is compared with a plain List, so order counts: album 1 must give "2"
        // before "1".
        assertEquals(asList("2", "1"), Helper.mapAlbumContentIds(realm.where(AlbumContent.class).equalTo("album_id", 1).findAll()).toArrayList());
    }
}
