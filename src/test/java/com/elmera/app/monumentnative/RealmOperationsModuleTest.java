/*
 * Checks the Realm bridge module's read queries against data brought in by sync: albums, photos,
 * favourites, users, faces, month groups, the year-by-year moments view, text search and place
 * names. Answers arrive as bridge arrays, which list unwraps into plain Java lists. Live queries
 * are tested by changing data, through network calls or direct Realm writes, and waiting for the
 * change events the module emits.
 */
package com.elmera.app.monumentnative;

import android.os.Looper;

import com.elmera.app.AppTestCase;
import com.elmera.app.realm.RealmOperations;
import com.elmera.app.realm.models.CommemorativeDate;
import com.elmera.app.realm.models.DateIndexedContent;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class RealmOperationsModuleTest extends AppTestCase {

    /**
     * Strings are pushed as strings and every other value is cast to Integer. Passing a type other
     * than String or Integer therefore throws ClassCastException.
     */
    private static ReadableArray array(Object... values) {
        WritableArray array = Arguments.createArray();
        for (Object value : values) {
            if (value instanceof String) {
                array.pushString((String) value);
            } else {
                array.pushInt((Integer) value);
            }
        }
        return array;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Answer answer) {
        return (List<T>) ((ReadableArray) answer.success[0]).toArrayList();
    }

    @Test
    public void libraryQueriesAnswerFromRealmAndStayLive() throws Exception {
        sync();
        RealmOperationsModule realm = module("RealmOperationsModule");
        Answer albums = new Answer();
        Answer photos = new Answer();
        Answer faves = new Answer();
        Answer users = new Answer();
        realm.getAlbums(0, albums.ok, albums.fail);
        realm.getPhotos(array(1), photos.ok, photos.fail);
        realm.getFavorites(faves.ok, faves.fail);
        realm.getUsers(users.ok, users.fail);
        Answer faces = new Answer();
        // Of contents 1, 2 and 4, face 1 is the only face found.
        realm.getFacesFromContents(array("1", "2", "4"), faces.ok, faces.fail);
        // Answers are read straight from success with no await, so each query must have answered
        // before it returned.
        assertEquals(Arrays.asList("1"), list(faces));
        assertEquals("Paris Trip", RealmOperationsModuleTest.<Map<String, Object>>list(albums).get(0).get("name"));
        // Photos of album 1 come back in the order 3, 2, 1, 6, not sorted by id.
        assertEquals(Arrays.asList("3", "2", "1", "6"), list(photos));
        assertEquals(Arrays.asList("3", "1"), list(faves));
        Map<String, Object> ana = RealmOperationsModuleTest.<Map<String, Object>>list(users).get(0);
        assertEquals("Ana", ana.get("name"));
        // Bridge maps hold numbers as Double, so the count is read through Number.
        assertEquals(4, ((Number) ana.get("contentCount")).intValue());

        NetworkOperationsModule network = module("NetworkOperationsModule");
        Answer rename = new Answer();
        Answer fave = new Answer();
        // Album 1 is renamed and content 2 is faved through the device. The sync that follows
        // brings both changes into Realm, where the live queries above should report them.
        network.modifyAlbum("1", "Lyon Trip", rename.ok, rename.fail);
        network.addFaves(array("2"), fave.ok, fave.fail);
        rename.await();
        fave.await();
        sync();
        // Waits for change events on both live queries. The album event name ends with the 0 that
        // was passed to getAlbums.
        await(() -> !eventsNamed("realmAlbumChanged-0").isEmpty() && !eventsNamed("realmFaveContentChanged").isEmpty());
        Object renamed = ((ReadableArray) eventsNamed("realmAlbumChanged-0").get(0)).toArrayList().get(0);
        assertEquals("Lyon Trip", ((Map<?, ?>) renamed).get("name"));
        // After the fave, the favourites list reads 3, 2, 1.
        assertEquals(Arrays.asList("3", "2", "1"), ((ReadableArray) eventsNamed("realmFaveContentChanged").get(0)).toArrayList());
    }

    @Test
    public void monthGroupingSendsOneEventForEachChange() throws Exception {
        sync();
        RealmOperationsModule realm = module("RealmOperationsModule");
        Answer answer = new Answer();
        realm.getPhotosGroupedByMonth(array(1), answer.ok, answer.fail);
        // Two listeners are registered for the same album. Each change must still produce exactly
        // one event, not one per listener.
        realm.getPhotosGroupedByMonth(array(1), (answer = new Answer()).ok, answer.fail);
        for (int change = 1; change <= 2; change++) {
            Realm db = RealmOperations.getRealm();
            db.beginTransaction();
            // Each pass inserts a new row, id 101 and then 102, with the same timestamp. Every
            // commit is therefore a fresh insert, not an update.
            db.insertOrUpdate(new DateIndexedContent(100L + change, 1514203200L, 1, 1));
            db.commitTransaction();
            // Idling the main looper delivers the Realm change notifications before the events are
            // counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(change, eventsNamed("realmGroupedPhotosChanged").size());
        }
    }

    @Test
    public void timeMachineGivesOneMomentForEachPastYearWithContents() throws Exception {
        sync();
        Answer answer = new Answer();
        this.<RealmOperationsModule>module("RealmOperationsModule").getTimeMachineData(answer.ok, answer.fail);
        List<Map<String, Object>> moments = list(answer);
        // Three past years have contents. Index 1 holds 2017 and index 2 holds 2016, so the list
        // runs from later years to earlier ones.
        assertEquals(3, moments.size());
        Map<String, Object> christmas = moments.get(1);
        assertEquals(2017, ((Number) christmas.get("year")).intValue());
        // A single-day moment's dates field is a string of month name, day and year.
        assertEquals("December 25, 2017", christmas.get("dates"));
        assertEquals(Arrays.asList("3"), christmas.get("contentIds"));
        assertEquals(4, ((Number) christmas.get("locationId")).intValue());
        assertEquals(false, christmas.get("hasMoreLocations"));
        assertEquals(2016, ((Number) moments.get(2).get("year")).intValue());
    }

    /** The content ids of each result, by its type and name. */
    private static Map<String, Object> search(RealmOperationsModule realm, String text) {
        Answer answer = new Answer();
        realm.searchWithText(text, answer.ok, answer.fail);
        Map<String, Object> found = new HashMap<>();
        for (Map<String, Object> result : RealmOperationsModuleTest.<Map<String, Object>>list(answer)) {
            // Keys join type and name with a space, as in "Tag city". A later result with the same
            // type and name replaces an earlier one.
            found.put(result.get("type") + " " + result.get("name"), result.get("contentIds"));
        }
        return found;
    }

    @Test
    public void searchFindsFacesCamerasAlbumsTagsPlacesZonesEventsAndDates() throws Exception {
        sync();
        // The search waits until commemorative dates exist, because the event match depends on
        // them.
        await(() -> RealmOperations.getRealm().where(CommemorativeDate.class).findAll().size() > 0);
        RealmOperationsModule realm = module("RealmOperationsModule");
        // Matching is by case-insensitive substring: "an", "eos" and "cit" are found inside longer
        // names.
        assertEquals(Arrays.asList("1"), search(realm, "an").get("Face Ana"));
        assertEquals(Arrays.asList("1", "2", "6"), search(realm, "eos").get("Camera Canon EOS 80D"));
        // Spaces around the text are ignored, and one text can match several result types at once.
        Map<String, Object> paris = search(realm, " pari ");
        assertEquals(Arrays.asList("1", "2"), paris.get("Album Paris Trip"));
        assertEquals(Arrays.asList("1", "2"), paris.get("Location Paris"));
        assertEquals(Arrays.asList("1", "4"), search(realm, "cit").get("Tag city"));
        assertEquals(Arrays.asList("3"), search(realm, "ital").get("Location Italy"));
        assertEquals(Arrays.asList("3"), search(realm, "chris").get("Event Christmas"));
        // A month-and-year text matches a Date result covering the contents from that month.
        assertEquals(Arrays.asList("1", "2"), search(realm, "july 2016").get("Date July 2016"));
        assertFalse(search(realm, "tok").containsKey("Location Tokyo"));
    }

    @Test
    public void placeNamesComeFromThePlacesDataWithTheirZone() {
        RealmOperationsModule realm = module("RealmOperationsModule");
        Answer place = new Answer();
        Answer withZone = new Answer();
        // Without the zone flag only the place name is returned. With it, the zone follows after a
        // comma and a space.
        realm.getLocationNameById(11, false, place.ok, place.fail);
        realm.getLocationNameById(4, true, withZone.ok, withZone.fail);
        // Read without await and with no sync or pairing beforehand, so these lookups answer from
        // the places data before returning.
        assertEquals("Istanbul", place.success[0]);
        assertEquals("Rome, Italy", withZone.success[0]);
    }
}
