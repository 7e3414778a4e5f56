/*
 * Exercises RealmOperations on contents that come from sync() or are stored directly: photo lists
 * per selected user, event search, and the private moment helpers pickContentsFromGroups and
 * formatMomentDate, reached by reflection. pick stores contents at day offsets around noon on 15
 * June 2019. It queries them back as a before group sorted newest first and an after group sorted
 * oldest first, and turns the picked contents back into day offsets.
 */
package com.elmera.app.realm;

import com.elmera.app.AppTestCase;
import com.elmera.app.realm.models.CommemorativeDate;
import com.elmera.app.realm.models.Content;
import com.elmera.app.utils.Helper;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class RealmOperationsTest extends AppTestCase {
    private static final long DAY = 86400;
    /**
     * Each stored content gets the next id, so the in() queries in pick match only the rows that
     * call stored.
     */
    private long nextId = 1000;

    @Test
    public void photosAreFilteredByOneSeveralOrNoUsers() throws Exception {
        sync();
        assertEquals(asList("4"), RealmOperations.getPhotos(asList(2)).toArrayList());
        assertEquals(asList("4", "3", "2", "1", "6"), RealmOperations.getPhotos(asList(1, 2)).toArrayList());
        // An empty user list filters nothing and gives the same order as users 1 and 2 together.
        assertEquals(asList("4", "3", "2", "1", "6"), RealmOperations.getPhotos(new ArrayList<Integer>()).toArrayList());
    }

    private static long noon(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so only the given date at 12:00 is set; the
        // result is in seconds, like taken_at.
        calendar.clear();
        calendar.set(year, month, day, 12, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    private Long[] store(long anchor, List<Long> dayOffsets) {
        Realm realm = RealmOperations.getRealm();
        Long[] ids = new Long[dayOffsets.size()];
        realm.beginTransaction();
        for (int i = 0; i < ids.length; i++) {
            Content content = new Content();
            content.id = ids[i] = nextId++;
            // Offsets are whole days: offset -3 gives anchor - 3 × 86400 = anchor - 259200
            // seconds.
            content.taken_at = anchor + dayOffsets.get(i) * DAY;
            realm.insertOrUpdate(content);
        }
        realm.commitTransaction();
        return ids;
    }

    /** The day offsets, from 15 June 2019, of the moment picked from contents at these offsets before and after. */
    @SuppressWarnings("unchecked")
    private List<Long> pick(List<Long> before, List<Long> after) throws Exception {
        Calendar anchor = Calendar.getInstance();
        anchor.setTimeInMillis(noon(2019, Calendar.JUNE, 15) * 1000);
        long at = anchor.getTimeInMillis() / 1000;
        Realm realm = RealmOperations.getRealm();
        // Because of these sort orders, each group starts with the content nearest the anchor.
        RealmResults<Content> left = realm.where(Content.class).in("id", store(at, before)).findAllSorted("taken_at", Sort.DESCENDING);
        RealmResults<Content> right = realm.where(Content.class).in("id", store(at, after)).findAllSorted("taken_at", Sort.ASCENDING);
        Method method = RealmOperations.class.getDeclaredMethod("pickContentsFromGroups", Calendar.class, RealmResults.class, RealmResults.class);
        method.setAccessible(true);
        List<Long> offsets = new ArrayList<>();
        for (Content content : (List<Content>) method.invoke(null, anchor, left, right)) {
            offsets.add((content.taken_at - at) / DAY);
        }
        return offsets;
    }

    @Test
    public void aMomentTakesTheNearerSideWithinTwoDayStepsSevenDaysAndThirtyItems() throws Exception {
        // The nearer side wins (-3 against 1 picks 1) and a tie goes after (-2 against 2 picks 2).
        // -1 against 3 takes the before side with both its items. The three-day gap from -3 to -6
        // ends that run, the run 0 to 10 is cut after 8, and forty contents are capped at thirty.
        assertEquals(asList(1L), pick(asList(-3L), asList(1L)));
        assertEquals(asList(-1L, -2L), pick(asList(-1L, -2L), asList(3L)));
        assertEquals(asList(2L), pick(asList(-2L), asList(2L)));
        assertEquals(asList(-1L, -3L), pick(asList(-1L, -3L, -6L), new ArrayList<Long>()));
        assertEquals(asList(0L, 2L, 4L, 6L, 8L), pick(new ArrayList<Long>(), asList(0L, 2L, 4L, 6L, 8L, 10L)));
        assertEquals(30, pick(new ArrayList<Long>(), Collections.nCopies(40, 1L)).size());
    }

    /**
     * Builds unsaved contents that carry only taken_at and passes them straight to the private
     * formatMomentDate.
     */
    private static String dates(long... takenAt) throws Exception {
        List<Content> moment = new ArrayList<>();
        for (long t : takenAt) {
            Content content = new Content();
            content.taken_at = t;
            moment.add(content);
        }
        Method method = RealmOperations.class.getDeclaredMethod("formatMomentDate", List.class);
        method.setAccessible(true);
        return (String) method.invoke(null, moment);
    }

    @Test
    public void momentDatesNameTheDayTheDaysOrBothMonthsWithTheFirstYear() throws Exception {
        assertEquals("March 3, 2019", dates(noon(2019, Calendar.MARCH, 3)));
        // Contents may come in any order: the range runs from the earliest day to the latest, and
        // a month is named twice only when it changes. The year shown is the earliest one's, so 30
        // December 2018 to 2 January 2019 reads 2018.
        assertEquals("March 3 - 5, 2019", dates(noon(2019, Calendar.MARCH, 5), noon(2019, Calendar.MARCH, 3)));
        assertEquals("March 30 - April 2, 2019", dates(noon(2019, Calendar.MARCH, 30), noon(2019, Calendar.APRIL, 2)));
        assertEquals("December 30 - January 2, 2018", dates(noon(2019, Calendar.JANUARY, 2), noon(2018, Calendar.DECEMBER, 30)));
    }

    private List<Object> search(String text) {
        List<Object> found = new ArrayList<>();
        for (Object result : RealmOperations.searchTextInRealm(text, context).toArrayList()) {
            Map<?, ?> map = (Map<?, ?>) result;
            // Each result map is flattened to type, name and content ids, so a whole search can be
            // compared as one list.
            found.add(map.get("type") + " " + map.get("name") + " " + map.get("contentIds"));
        }
        return found;
    }

    @Test
    public void eventSearchKeepsToTheYearNamedAndToTheSelectedUsers() throws Exception {
        sync();
        // The search runs only once at least one commemorative date is in Realm.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RealmOperations.getRealm().where(CommemorativeDate.class).findAll().size() > 0;
            }
        });
        assertEquals(Arrays.<Object>asList("Event Christmas 2017 [3]"), search("christmas 2017"));
        assertEquals(new ArrayList<Object>(), search("Christmas 2016"));
        // With only user 2 selected, Christmas finds nothing, so event results follow the selected
        // users.
        Helper.writeString(context, "PHOTOS_SELECTED_USER_IDS", "[2]");
        assertEquals(new ArrayList<Object>(), search("Christmas"));
    }
}
