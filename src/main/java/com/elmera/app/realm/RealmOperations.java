/*
 * Reads the app's Realm data and a local SQLite places database and turns the results into React
 * Native bridge arrays and maps. Most getters follow one pattern: run a query, keep the live
 * results in a static field, attach a change listener that sends the re-mapped result as a named
 * native event through Helper.sendNativeEvent, and return the first mapping. Other methods build
 * views from several queries: month groupings with previews, one yearly cluster of items near
 * today's calendar date in each past year, and a text search that merges Realm and SQLite matches.
 * All of them share the Realm handle cached by getRealm. openSQLiteDB must run before getSQLiteDB
 * can return a database.
 */
package com.elmera.app.realm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.elmera.app.ApplicationConfigs;
import com.elmera.app.R;
import com.elmera.app.monumentnative.SetupOperationsModule;
import com.elmera.app.realm.models.Album;
import com.elmera.app.realm.models.AlbumContent;
import com.elmera.app.realm.models.AlbumShare;
import com.elmera.app.realm.models.Camera;
import com.elmera.app.realm.models.CommemorativeDate;
import com.elmera.app.realm.models.Content;
import com.elmera.app.realm.models.DateIndexedContent;
import com.elmera.app.realm.models.Face;
import com.elmera.app.realm.models.FaceContent;
import com.elmera.app.realm.models.Fave;
import com.elmera.app.realm.models.MediaStoreContent;
import com.elmera.app.realm.models.Tag;
import com.elmera.app.realm.models.TagContent;
import com.elmera.app.realm.models.User;
import com.elmera.app.realm.models.UserShare;
import com.elmera.app.realm.models.Volume;
import com.elmera.app.utils.Helper;
import com.elmera.app.utils.SQLHelper;
import com.elmera.app.utils.SearchUtils;
import com.google.gson.Gson;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class RealmOperations {

    /**
     * Each field keeps a strong reference to the live results its getter listens to. Realm results
     * that are no longer referenced can be collected, and their listeners then stop firing. Each
     * listener also writes the updated results back into its own field, so the field always holds
     * the latest results object.
     */
    private static RealmResults<Content> photoResults;
    private static RealmResults<Content> videoResults;
    private static RealmResults<Content> takenAtZeroContentResults;
    private static RealmResults<DateIndexedContent> photosGroupedByMonthResults;
    private static RealmResults<DateIndexedContent> photosGroupByMonthDetailResults;
    private static RealmResults<Content> cameraContentResults;
    private static RealmResults<Album> albumResults;
    private static RealmResults<AlbumContent> albumContentResults;
    private static RealmResults<User> userResults;
    private static RealmResults<Camera> cameraResults;
    private static RealmResults<Fave> favesResults;
    private static RealmResults<FaceContent> faceContentResults;
    private static RealmResults<Face> suggestedFaceResults;
    private static RealmResults<Face> verifiedFaceResults;


    /**
     * The shared Realm is opened on first use by getRealm and cleared by closeRealm. The SQLite
     * handle is assigned only in openSQLiteDB; getSQLiteDB reads it.
     */
    private static Realm _realm = null;
    private static SQLiteDatabase _sqliteDB = null;

    /**
     * Limits used by pickContentsFromGroups. A cluster holds at most 30 items. It stops at the
     * first candidate more than 2 days from the last kept item, or once the kept items already
     * span more than 7 days.
     */
    static int MAX_CONTENTS_IN_A_MOMENT = 30;
    static int MAX_DAY_DIFFERENCE_IN_A_MOMENT = 2;
    static int MAX_DAY_COUNT_FOR_A_MOMENT = 7;

    /**
     * Watches photo-type DateIndexedContent rows for the given users. Each change rebuilds the
     * whole month grouping and sends it as "realmGroupedPhotosChanged". getPhotosGroupByMonth
     * calls this on every run, and each call replaces the results object and its listener.
     */
    static void listenGroupedPhotosChange(Integer[] userIds) {
        Realm realm = RealmOperations.getRealm();
        // A later call drops the previous listener before it replaces the results. Without this,
        // the old listener would also trigger a full rebuild on each change.
        if (photosGroupedByMonthResults != null) {
            photosGroupedByMonthResults.removeAllChangeListeners();
        }
        // This query covers every month at once: type 1 rows for these users, with no month or
        // year filter. An insert, delete or update in any month therefore rebuilds the whole
        // grouping.
        photosGroupedByMonthResults = realm.where(DateIndexedContent.class).equalTo("type", 1).in("user_id", userIds).findAll();

        // The listener captures the userIds of this call, so later rebuilds keep using the same
        // user filter.
        final RealmChangeListener<RealmResults<DateIndexedContent>> contentsListener = new RealmChangeListener<RealmResults<DateIndexedContent>>() {
            @Override
            public void onChange(RealmResults<DateIndexedContent> dateIndexedContents) {
                Log.d("LOGGER", "Grouped Photo Results Updated!");
                photosGroupedByMonthResults = dateIndexedContents;
                // This rebuilds from scratch through getPhotosGroupByMonth, which calls back into
                // this method; that replaces these results and this listener.
                Helper.sendNativeEvent("realmGroupedPhotosChanged", RealmOperations.getPhotosGroupByMonth(userIds));
            }
        };
        photosGroupedByMonthResults.addChangeListener(contentsListener);

    }

    /**
     * Returns the ids for one entry of the month grouping and keeps them live under the event
     * "realmGroupedPhotosChanged-<month>.<year>". month 0 with year 0 selects the bucket that
     * getPhotosGroupByMonth adds for items whose taken_at is 0. Its event name is
     * "realmGroupedPhotosChanged-0.0".
     */
    public static WritableArray getPhotosForMonth(Integer[] userIds, Integer month, Integer year) {
        Realm realm = RealmOperations.getRealm();
        WritableArray res;
        // The zero-date branch queries Content directly and has no type filter, unlike the dated
        // branch. Neither branch removes a listener registered by an earlier call.
        if (month == 0 && year == 0) {
            takenAtZeroContentResults = realm.where(Content.class).equalTo("taken_at", 0).in("user_id", userIds).findAll();
            final RealmChangeListener<RealmResults<Content>> contentListener = new RealmChangeListener<RealmResults<Content>>() {
                @Override
                public void onChange(RealmResults<Content> contents) {
                    Log.d("LOGGER", "Unknown Date results Updated!");
                    takenAtZeroContentResults = contents;
                    Helper.sendNativeEvent(String.format("realmGroupedPhotosChanged-%d.%d", month, year), Helper.mapContentIds(contents));
                }
            };
            takenAtZeroContentResults.addChangeListener(contentListener);
            res = Helper.mapContentIds(takenAtZeroContentResults);

        } else {
            // Dated entries come from DateIndexedContent and match month and year exactly, limited
            // to type 1 and the given users. These are the same conditions getPhotosGroupByMonth
            // uses to count the month.
            photosGroupByMonthDetailResults = realm.where(DateIndexedContent.class).equalTo("type", 1).in("user_id", userIds).equalTo("month", month).equalTo("year", year).findAll();
            final RealmChangeListener<RealmResults<DateIndexedContent>> dateIndexedContentListener = new RealmChangeListener<RealmResults<DateIndexedContent>>() {
                @Override
                public void onChange(RealmResults<DateIndexedContent> dateIndexedContents) {
                    Log.d("LOGGER", "Grouped Photo Results Updated!");
                    photosGroupByMonthDetailResults = dateIndexedContents;
                    Helper.sendNativeEvent(String.format("realmGroupedPhotosChanged-%d.%d", month, year), Helper.sortDateIndexedContentIds(dateIndexedContents));
                }
            };
            photosGroupByMonthDetailResults.addChangeListener(dateIndexedContentListener);
            res = Helper.sortDateIndexedContentIds(photosGroupByMonthDetailResults);
        }

        return res;
    }

    /**
     * Builds one map per non-empty month, with keys year, month, contentCount and contents.
     * contents holds up to seven id strings. Years and months are listed newest first. A final
     * year 0, month 0 map is added for undated items when any exist.
     */
    public static WritableArray getPhotosGroupByMonth(Integer[] userIds) {
        Realm realm = RealmOperations.getRealm();

        WritableArray res = Arguments.createArray();

        // The distinct years and months are taken from all DateIndexedContent rows, with no user
        // or type filter. A year or month can therefore appear here with no matching rows. The
        // size check below drops such months.
        RealmResults<DateIndexedContent> years = realm.where(DateIndexedContent.class).distinct("year").sort("year", Sort.DESCENDING);
        for (DateIndexedContent y : years) {
            // Runs one query per year for its months and one more per year-month pair for its
            // rows. The cost grows with the number of distinct months stored.
            RealmResults<DateIndexedContent> months = realm.where(DateIndexedContent.class).equalTo("year", y.realmGet$year()).distinct("month").sort("month", Sort.DESCENDING);
            for (DateIndexedContent m : months) {
                // The rows are sorted by day descending, so the preview ids below come from the
                // latest days of the month.
                RealmResults<DateIndexedContent> contentsForAMonth = realm.where(DateIndexedContent.class).equalTo("year", y.realmGet$year())
                        .equalTo("month", m.realmGet$month())
                        .in("user_id", userIds)
                        .equalTo("type", 1)
                        .findAllSorted("day", Sort.DESCENDING);

                if (contentsForAMonth.size() != 0) {
                    WritableMap groupedPhotosForMonth = Arguments.createMap();
                    groupedPhotosForMonth.putInt("year", y.realmGet$year());
                    groupedPhotosForMonth.putInt("month", m.realmGet$month());
                    groupedPhotosForMonth.putInt("contentCount", contentsForAMonth.size());

                    WritableArray cids = Arguments.createArray();
                    // Keeps at most seven preview ids while contentCount reports the full size. A
                    // month with 3 rows gives 3 ids; a month with 40 rows gives 7 ids and
                    // contentCount 40.
                    for (DateIndexedContent c : contentsForAMonth.subList(0, Math.min(contentsForAMonth.size(), 7))) {
                        cids.pushString(String.valueOf(c.realmGet$id()));
                    }
                    groupedPhotosForMonth.putArray("contents", cids);
                    res.pushMap(groupedPhotosForMonth);
                }
            }
        }

        // Undated items are read from Content, not DateIndexedContent, with no type filter. Their
        // map is pushed last, so it always follows every dated month.
        RealmResults<Content> takenAtZeroContents = realm.where(Content.class).equalTo("taken_at", 0).in("user_id", userIds).findAll();
        if (takenAtZeroContents.size() > 0) {
            WritableMap groupedPhotosForMonth = Arguments.createMap();
            groupedPhotosForMonth.putInt("year", 0);
            groupedPhotosForMonth.putInt("month", 0);
            groupedPhotosForMonth.putInt("contentCount", takenAtZeroContents.size());
            WritableArray cids = Arguments.createArray();
            for (Content c : takenAtZeroContents.subList(0, Math.min(takenAtZeroContents.size(), 7))) {
                cids.pushString(String.valueOf(c.realmGet$id()));
            }
            groupedPhotosForMonth.putArray("contents", cids);
            res.pushMap(groupedPhotosForMonth);
        }


        // Runs only after the array is complete. The listener it sets up reruns this method for
        // each change, so this method runs again and a new listener replaces the old one.
        RealmOperations.listenGroupedPhotosChange(userIds);

        return res;
    }


    /**
     * Counts MediaStoreContent rows per bucket value across all rows. For buckets A, A, B the
     * result is {A: 2, B: 1}. A HashMap accepts a null key, so rows with a null bucket are counted
     * under null.
     */
    public static Map<String, Integer> getMediaStoreBuckets() {
        // uses its own Realm instance, closed before returning
        Realm realm = Realm.getDefaultInstance();

        Map<String, Integer> buckets = new HashMap<>();

        RealmResults<MediaStoreContent> results = realm.where(MediaStoreContent.class).findAll();
        for (MediaStoreContent msc : results) {
            if (!buckets.containsKey(msc.realmGet$bucket())) {
                buckets.put(msc.realmGet$bucket(), 1);
            } else {
                int count = buckets.get(msc.realmGet$bucket());
                buckets.put(msc.realmGet$bucket(), count + 1);
            }
        }

        realm.close();
        return buckets;
    }


    /**
     * Returns the ids of verified faces found in the given content ids, as strings. A face met
     * again is moved to the front. For face rows 5, 6, 6 the list goes [5], then [5, 6], then [6,
     * 5]. With an empty cids array the query has no conditions, and Realm then matches every
     * FaceContent row.
     */
    public static WritableArray getFacesFromContents(ReadableArray cids) {
        Realm realm = RealmOperations.getRealm();

        List<String> fids = new ArrayList<>();
        RealmQuery<FaceContent> facesQuery = realm.where(FaceContent.class);

        for (int i = 0; i < cids.size(); i++) {
            // Builds content_id = a OR content_id = b ..., with or() only between ids. The ids
            // arrive as strings and must parse as longs, or parseLong throws.
            facesQuery = facesQuery.equalTo("content_id", Long.parseLong(cids.getString(i)));
            if (i < cids.size() - 1) {
                facesQuery = facesQuery.or();
            }
        }

        RealmResults<FaceContent> facesContents = facesQuery.findAll();

        for (FaceContent fc : facesContents) {
            // One lookup per FaceContent row. Rows whose face is missing or does not have verified
            // equal to 1 are skipped.
            Face f = realm.where(Face.class).equalTo("id", fc.realmGet$face_id()).equalTo("verified", 1).findFirst();
            if (f == null) {
                continue;
            }

            String fId = String.valueOf(fc.realmGet$face_id());
            // indexOf works on the string form of the id, so equal ids always match regardless of
            // boxing.
            int foundIndex = fids.indexOf(fId);
            if (foundIndex >= 0) {
                fids.remove(foundIndex);
                fids.add(0, fId);
            } else {
                fids.add(fId);
            }


        }

        return com.facebook.react.cxxbridge.Arguments.makeNativeArray(fids);
    }

    /**
     * For each past year, takes the same calendar moment one year earlier and looks for items in
     * that year on both sides of it. It then clusters the items on the closer side. Each non-empty
     * cluster becomes a map with year, a readable date range, the most frequent location id, a
     * hasMoreLocations flag and the content ids.
     */
    public static WritableArray getTimeMachineData() {

        Realm realm = RealmOperations.getRealm();

        Calendar firstContentDate = Calendar.getInstance();

        // taken_at holds seconds, which is why it is multiplied by 1000 below. Zero values are
        // excluded because they mark undated items. When no dated item exists, min returns null
        // and an empty array is returned.
        Number firstContentTS = realm.where(Content.class).notEqualTo("taken_at", 0).min("taken_at");

        if (firstContentTS == null) {
            return new WritableNativeArray();
        }
        firstContentDate.setTimeInMillis((Long) firstContentTS * 1000);
        Calendar currentSearchDate = Calendar.getInstance();


        WritableArray moments = Arguments.createArray();

        // The check comes before the one-year step back. The last pass can therefore search a year
        // earlier than the first item; that year has no items and adds nothing. Each pass moves
        // one whole year, so the loop runs about as many times as there are years between now and
        // the first item.
        while (currentSearchDate.compareTo(firstContentDate) >= 0) {
            currentSearchDate.add(Calendar.YEAR, -1);

            long currentMS = currentSearchDate.getTimeInMillis() / 1000L;

            // These calendars start from the current time and change only the year, month and day.
            // The range is therefore January 1 to December 31 of the searched year, both at the
            // current clock time rather than at midnight.
            Calendar beginDate = Calendar.getInstance();
            beginDate.set(Calendar.YEAR, currentSearchDate.get(Calendar.YEAR));
            beginDate.set(Calendar.MONTH, Calendar.JANUARY);
            beginDate.set(Calendar.DATE, 1);

            long beginMS = beginDate.getTimeInMillis() / 1000L;

            Calendar endDate = Calendar.getInstance();
            endDate.set(Calendar.YEAR, currentSearchDate.get(Calendar.YEAR));
            endDate.set(Calendar.MONTH, Calendar.DECEMBER);
            endDate.set(Calendar.DATE, 31);

            long endMS = endDate.getTimeInMillis() / 1000L;


            // The left side runs from the start of the year up to the search moment, newest first.
            // The right side runs from the search moment to the end of the year, oldest first.
            // Index 0 on each side is therefore the item nearest the moment. Realm's between is
            // inclusive, so an item taken exactly at the moment is in both.
            RealmResults<Content> leftContents = realm.where(Content.class)
                    .between("taken_at", beginMS, currentMS)
                    .findAllSorted("taken_at", Sort.DESCENDING);

            RealmResults<Content> rightContents = realm.where(Content.class)
                    .between("taken_at", currentMS, endMS)
                    .findAllSorted("taken_at", Sort.ASCENDING);

            List<Content> moment = RealmOperations.pickContentsFromGroups(currentSearchDate, leftContents, rightContents);

            if (moment.size() != 0) {
                WritableMap aMoment = new WritableNativeMap();
                aMoment.putInt("year", currentSearchDate.get(Calendar.YEAR));
                aMoment.putString("dates", RealmOperations.formatMomentDate(moment));

                WritableArray cids = new WritableNativeArray();
                List<Integer> locationIds = new ArrayList<>();
                for (Content c : moment) {
                    locationIds.add(c.realmGet$location_id());
                    cids.pushString(String.valueOf(c.realmGet$id()));
                }

                // Finds the location id that occurs most often. For ids [4, 4, 9], id 4 wins with
                // frequency 2, so hasMoreLocations is true. For [4, 4, 4] the first id covers the
                // whole list, so the loop stops at once with hasMoreLocations false. On a tie, the
                // id met first stays, because the comparison is strict.
                int mostOccuredLocationId = 0;
                int locationIdfrequency = 0;

                for (int lid : locationIds) {
                    int occurrences = Collections.frequency(locationIds, lid);
                    if (occurrences == locationIds.size()) {
                        // every photo has same location
                        mostOccuredLocationId = lid;
                        locationIdfrequency = locationIds.size();
                        break;
                    } else if (occurrences > locationIdfrequency) {
                        mostOccuredLocationId = lid;
                        locationIdfrequency = occurrences;
                    }
                }

                aMoment.putInt("locationId", mostOccuredLocationId);
                aMoment.putBoolean("hasMoreLocations", locationIdfrequency != locationIds.size());
                aMoment.putArray("contentIds", cids);

                moments.pushMap(aMoment);
            }

        }

        return moments;
    }

    /**
     * The list may be in either time order, depending on which side was chosen, so the two ends
     * are compared to find the earlier one. Possible outputs are "March 4, Y", "March 4 - 6, Y"
     * and "March 30 - April 2, Y". Y is the earlier item's year, and month names are always
     * English.
     */
    private static String formatMomentDate(List<Content> moment) {
        Content c1 = moment.get(moment.size() - 1);
        Content c2 = moment.get(0);

        Calendar firstCal = Calendar.getInstance();
        Calendar lastCal = Calendar.getInstance();

        if (c1.realmGet$taken_at() > c2.realmGet$taken_at()) {
            firstCal.setTimeInMillis(c2.realmGet$taken_at() * 1000L);
            lastCal.setTimeInMillis(c1.realmGet$taken_at() * 1000L);
        } else {
            firstCal.setTimeInMillis(c1.realmGet$taken_at() * 1000L);
            lastCal.setTimeInMillis(c2.realmGet$taken_at() * 1000L);
        }

        String month1 = firstCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);
        String month2 = lastCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH);

        int day1 = firstCal.get(Calendar.DAY_OF_MONTH);
        int day2 = lastCal.get(Calendar.DAY_OF_MONTH);

        String date;
        // Months are compared by name only. A range across a year end has different names and
        // falls to the last form.
        if (month1.equals(month2) && day1 == day2) {
            date = month1 + " " + day1;
        } else if (month1.equals(month2) && day1 != day2) {
            date = month1 + " " + day1 + " - " + day2;
        } else {
            date = month1 + " " + day1 + " - " + month2 + " " + day2;
        }

        return date + ", " + firstCal.get(Calendar.YEAR);
    }

    /**
     * Picks the side nearer the search moment and walks outward from it in time. If both sides are
     * empty, the empty right side is chosen and an empty list is returned.
     */
    private static List<Content> pickContentsFromGroups(final Calendar currentSearchDate, RealmResults<Content> leftContents, RealmResults<Content> rightContents) {
        RealmResults<Content> selectedGroup = null;
        final List<Content> contentsToCreateMoment = new ArrayList<>();

        if (leftContents.size() == 0 || rightContents.size() == 0) {
            if (leftContents.size() == 0) {
                selectedGroup = rightContents;
            } else {
                selectedGroup = leftContents;
            }
        } else {
            // Both distances are measured from the search moment to the nearest item on each side.
            // A tie goes to the right (later) side: with leftDiff 3 and rightDiff 3, the right
            // side is used.
            int leftDiff = Helper.dateDiffInDays(currentSearchDate.getTimeInMillis() / 1000L, leftContents.get(0).realmGet$taken_at());
            int rightDiff = Helper.dateDiffInDays(currentSearchDate.getTimeInMillis() / 1000L, rightContents.get(0).realmGet$taken_at());

            if (leftDiff >= rightDiff) {
                selectedGroup = rightContents;
            } else if (rightDiff > leftDiff) {
                selectedGroup = leftContents;
            }
        }

        // The candidate is tested against the items already kept. The item that pushes the span
        // past 7 days is therefore still added. For example, with the first item on day 0, the
        // last on day 7 and a candidate on day 9, the checks see 2 and 7, neither over its limit,
        // and the span becomes 9 days.
        for (Content c : selectedGroup) {
            if (contentsToCreateMoment.isEmpty()) {
                contentsToCreateMoment.add(c);
                continue;
            }
            // The size is checked before adding, so the list stops at exactly
            // MAX_CONTENTS_IN_A_MOMENT items.
            if (contentsToCreateMoment.size() >= MAX_CONTENTS_IN_A_MOMENT) {
                break;
            }

            Content firstContent = contentsToCreateMoment.get(0);
            Content lastContent = contentsToCreateMoment.get(contentsToCreateMoment.size() - 1);
            if (Helper.dateDiffInDays(lastContent.realmGet$taken_at(), c.realmGet$taken_at()) > MAX_DAY_DIFFERENCE_IN_A_MOMENT ||
                    Helper.dateDiffInDays(firstContent.realmGet$taken_at(), lastContent.realmGet$taken_at()) > MAX_DAY_COUNT_FOR_A_MOMENT) {
                break;
            }

            contentsToCreateMoment.add(c);
        }

        return contentsToCreateMoment;
    }

    /**
     * isOwner is true whenever no AlbumShare row links this user to the album. That includes a
     * user with no connection to the album at all. Only an owner gets the user ids of the album's
     * share rows; everyone else gets an empty sharedWith array.
     */
    public static WritableMap getAlbumShareState(final int userId, final long albumId) {
        Realm realm = RealmOperations.getRealm();

        boolean isOwner = realm.where(AlbumShare.class).equalTo("album_id", albumId).equalTo("user_id", userId).findAll().size() == 0;

        WritableArray sharedWithArray = Arguments.createArray();
        if (isOwner) {
            RealmResults<AlbumShare> shareRealmResults = realm.where(AlbumShare.class).equalTo("album_id", albumId).findAll();
            for (AlbumShare a : shareRealmResults) {
                sharedWithArray.pushInt(a.realmGet$user_id());
            }
        }

        WritableMap map = Arguments.createMap();
        map.putBoolean("isOwner", isOwner);
        map.putArray("sharedWith", sharedWithArray);

        return map;
    }

    public static Boolean getUserShareState(final int userId) {
        Realm realm = RealmOperations.getRealm();

        // True when at least one UserShare row has the stored current user as owner_id and the
        // given id as user_id.
        return realm.where(UserShare.class).equalTo("owner_id", RealmOperations.getUserId()).equalTo("user_id", userId).findAll().size() > 0;
    }

    /**
     * Users are sorted by id, ascending. Changes are sent as "realmUserChanged" with the same
     * mapping as the return value.
     */
    public static WritableArray getUsers() {
        Realm realm = RealmOperations.getRealm();

        RealmOperations.userResults = realm.where(User.class).findAllSorted("id");

        final RealmChangeListener<RealmResults<User>> usersListener = new RealmChangeListener<RealmResults<User>>() {
            @Override
            public void onChange(RealmResults<User> users) {
                Log.d("LOGGER", "Album Results Updated!");
                userResults = users;
                Helper.sendNativeEvent("realmUserChanged", Helper.mapUsers(users));
            }
        };
        RealmOperations.userResults.addChangeListener(usersListener);

        return Helper.mapUsers(userResults);
    }

    /**
     * An empty list applies no user filter and returns every type 1 row. One id adds a single
     * condition; several ids build an or-chain. The query is not reassigned, because RealmQuery
     * condition methods modify the query they are called on.
     */
    public static WritableArray getPhotos(List<Integer> userIds) {
        Realm realm = RealmOperations.getRealm();

        RealmQuery<Content> contentRealmQuery = realm.where(Content.class).equalTo("type", 1);
        if (userIds.size() > 1) {
            for (int i = 0; i < userIds.size(); i++) {
                // User ids are joined by or(). Each branch repeats the type condition, so every
                // branch stays limited to photos.
                contentRealmQuery.equalTo("user_id", userIds.get(i)).equalTo("type", 1);
                if (i < userIds.size() - 1) {
                    contentRealmQuery.or();
                }
            }
        } else if (userIds.size() == 1) {
            contentRealmQuery.equalTo("user_id", userIds.get(0));
        }

        // This method and the month grouping remove the old listeners before they replace their
        // results. The other getters do not.
        if (RealmOperations.photoResults != null) {
            RealmOperations.photoResults.removeAllChangeListeners();
        }
        RealmOperations.photoResults = contentRealmQuery.findAllSorted("taken_at", Sort.DESCENDING);

        final RealmChangeListener<RealmResults<Content>> contentsListener = new RealmChangeListener<RealmResults<Content>>() {
            @Override
            public void onChange(RealmResults<Content> contents) {
                Log.d("LOGGER", "Photo Results Updated!");
                photoResults = contents;
                Helper.sendNativeEvent("realmPhotosChanged", Helper.mapContentIds(contents));
            }
        };
        RealmOperations.photoResults.addChangeListener(contentsListener);

        return Helper.mapContentIds(RealmOperations.photoResults);
    }

    /**
     * Type 2 rows, newest taken_at first. An empty array applies no user filter; otherwise in()
     * matches any of the ids.
     */
    public static WritableArray getVideos(Integer[] userIds) {
        Realm realm = RealmOperations.getRealm();

        RealmQuery<Content> contentRealmQuery = realm.where(Content.class).equalTo("type", 2);
        if (userIds.length > 0) {
            contentRealmQuery = contentRealmQuery.in("user_id", userIds);
        }

        RealmOperations.videoResults = contentRealmQuery.findAllSorted("taken_at", Sort.DESCENDING);
        final RealmChangeListener<RealmResults<Content>> contentsListener = new RealmChangeListener<RealmResults<Content>>() {
            @Override
            public void onChange(RealmResults<Content> contents) {
                Log.d("LOGGER", "Video Results Updated!");
                videoResults = contents;
                Helper.sendNativeEvent("realmVideosChanged", Helper.mapContentIds(contents));
            }
        };

        RealmOperations.videoResults.addChangeListener(contentsListener);

        return Helper.mapContentIds(videoResults);
    }

    /**
     * A one-off snapshot with no listener. It uses the stored current user, which getUserId
     * reports as 0 when none is saved.
     */
    public static WritableArray getPickerContents() {
        Realm realm = RealmOperations.getRealm();

        RealmResults<Content> contentRealmResults = realm.where(Content.class).equalTo("type", 1)
                .equalTo("user_id", RealmOperations.getUserId()).findAllSorted("taken_at", Sort.DESCENDING);

        return Helper.mapContentIds(contentRealmResults);
    }

    /**
     * suggested is both the filter value and the event suffix, for example "realmAlbumChanged-1".
     * Both values share one field, so it holds only the results of the latest call.
     */
    public static WritableArray getAlbums(final int suggested) {

        Realm realm = RealmOperations.getRealm();

        RealmOperations.albumResults = realm.where(Album.class).equalTo("suggested", suggested).findAllSorted("created_at", Sort.DESCENDING);
        final RealmChangeListener<RealmResults<Album>> albumsListener = new RealmChangeListener<RealmResults<Album>>() {
            @Override
            public void onChange(RealmResults<Album> albums) {
                Log.d("LOGGER", "Album Results Updated!");
                RealmOperations.albumResults = albums;
                Helper.sendNativeEvent("realmAlbumChanged-" + suggested, Helper.mapAlbumResults(albums));
            }
        };

        RealmOperations.albumResults.addChangeListener(albumsListener);

        return Helper.mapAlbumResults(RealmOperations.albumResults);
    }

    /**
     * Album rows are returned in Realm's default order. Updates arrive as
     * "realmAlbumContentChanged-<albumId>".
     */
    public static WritableArray getContentsFromAlbum(final Long albumId) {
        Realm realm = RealmOperations.getRealm();

        RealmOperations.albumContentResults = realm.where(AlbumContent.class).equalTo("album_id", albumId).findAll();
        final RealmChangeListener<RealmResults<AlbumContent>> albumContentListener = new RealmChangeListener<RealmResults<AlbumContent>>() {
            @Override
            public void onChange(RealmResults<AlbumContent> albumContents) {
                Log.d("LOGGER", "Album Content Results Updated!");
                RealmOperations.albumContentResults = albumContents;
                Helper.sendNativeEvent("realmAlbumContentChanged-" + albumId, Helper.mapAlbumContentIds(albumContents));
            }
        };

        RealmOperations.albumContentResults.addChangeListener(albumContentListener);

        return Helper.mapAlbumContentIds(RealmOperations.albumContentResults);
    }

    /**
     * Cameras are sorted by id, descending. Each change resends the full mapped list.
     */
    public static WritableArray getCameras() {
        Realm realm = RealmOperations.getRealm();
        RealmOperations.cameraResults = realm.where(Camera.class).findAllSorted("id", Sort.DESCENDING);
        final RealmChangeListener<RealmResults<Camera>> camerasListener = new RealmChangeListener<RealmResults<Camera>>() {
            @Override
            public void onChange(RealmResults<Camera> cameras) {
                Log.d("LOGGER", "Camera Results Updated!");
                RealmOperations.cameraResults = cameras;
                Helper.sendNativeEvent("realmCameraChanged", Helper.mapCameraResults(cameras));
            }
        };

        RealmOperations.cameraResults.addChangeListener(camerasListener);

        return Helper.mapCameraResults(RealmOperations.cameraResults);
    }

    /**
     * Matches every Content row with this camera_id, with no user or type filter. The event name
     * ends with the camera id.
     */
    public static WritableArray getCameraContents(final int cameraId) {
        Realm realm = RealmOperations.getRealm();

        RealmOperations.cameraContentResults = realm.where(Content.class).equalTo("camera_id", cameraId).findAll();
        final RealmChangeListener<RealmResults<Content>> cameraContentsListener = new RealmChangeListener<RealmResults<Content>>() {
            @Override
            public void onChange(RealmResults<Content> contents) {
                Log.d("LOGGER", "Camera Content Results Updated!");
                RealmOperations.cameraContentResults = contents;
                Helper.sendNativeEvent("realmCameraContentChanged-" + cameraId, Helper.mapContentIds(contents));
            }
        };

        RealmOperations.cameraContentResults.addChangeListener(cameraContentsListener);

        return Helper.mapContentIds(RealmOperations.cameraContentResults);
    }

    /**
     * Limited to Fave rows of the stored current user, as read from preferences at call time.
     */
    public static WritableArray getFavorites() {
        Realm realm = RealmOperations.getRealm();

        RealmOperations.favesResults = realm.where(Fave.class).equalTo("user_id", RealmOperations.getUserId()).findAll();
        final RealmChangeListener<RealmResults<Fave>> favesListener = new RealmChangeListener<RealmResults<Fave>>() {
            @Override
            public void onChange(RealmResults<Fave> faves) {
                Log.d("LOGGER", "Fave Results Updated!");
                RealmOperations.favesResults = faves;
                Helper.sendNativeEvent("realmFaveContentChanged", Helper.mapFaveContentIds(faves));
            }
        };

        RealmOperations.favesResults.addChangeListener(favesListener);

        return Helper.mapFaveContentIds(RealmOperations.favesResults);
    }

    /**
     * findAllAsync returns results at once, but they stay empty until the background query
     * finishes. The callback can therefore receive an empty list. The loaded data then arrives
     * through the listener as "realmSuggestedFacesChanged". A React Native Callback can be invoked
     * only once, so every later update uses the event.
     */
    public static void getSuggestedFaces(final Callback successCb) {
        Realm realm = RealmOperations.getRealm();

        RealmOperations.suggestedFaceResults = realm.where(Face.class).equalTo("verified", 0).findAllAsync();
        final RealmChangeListener<RealmResults<Face>> faceListener = new RealmChangeListener<RealmResults<Face>>() {
            @Override
            public void onChange(RealmResults<Face> faces) {
                Log.d("LOGGER", "Suggested Face Results Updated!");
                RealmOperations.suggestedFaceResults = faces;
                Helper.sendNativeEvent("realmSuggestedFacesChanged", RealmOperations.mapFacesWithContentCounts(faces));
            }
        };

        RealmOperations.suggestedFaceResults.addChangeListener(faceListener);

        successCb.invoke(RealmOperations.mapFacesWithContentCounts(RealmOperations.suggestedFaceResults));
    }

    /**
     * Same async flow as getSuggestedFaces, for faces with verified equal to 1. The first callback
     * may carry unloaded, empty results.
     */
    public static void getVerifiedFaces(final Callback successCb) {
        Realm realm = RealmOperations.getRealm();

        RealmOperations.verifiedFaceResults = realm.where(Face.class).equalTo("verified", 1).findAllAsync();
        final RealmChangeListener<RealmResults<Face>> faceListener = new RealmChangeListener<RealmResults<Face>>() {
            @Override
            public void onChange(RealmResults<Face> faces) {
                Log.d("LOGGER", "Verified Face Results Updated!");
                RealmOperations.verifiedFaceResults = faces;
                Helper.sendNativeEvent("realmVerifiedFacesChanged", RealmOperations.mapFacesWithContentCounts(faces));
            }
        };

        RealmOperations.verifiedFaceResults.addChangeListener(faceListener);

        successCb.invoke(RealmOperations.mapFacesWithContentCounts(RealmOperations.verifiedFaceResults));
    }

    /**
     * Adds a contentCount key to each face's own map. It runs one FaceContent count query per
     * face, so the cost grows with the number of faces.
     */
    private static WritableArray mapFacesWithContentCounts(final RealmResults<Face> results) {
        Realm realm = RealmOperations.getRealm();

        WritableArray faceArray = new WritableNativeArray();
        for (Face f : results) {
            WritableMap map = f.toMap();
            map.putInt("contentCount", realm.where(FaceContent.class).equalTo("face_id", f.realmGet$id()).findAll().size());
            faceArray.pushMap(map);
        }

        return faceArray;
    }

    /**
     * Async like the face getters: the callback gets the current, possibly unloaded results.
     * Updates are sent as "realmFaceContentChanged-<faceId>".
     */
    public static void getFaceContents(final int faceId, final Callback successCb) {
        Realm realm = RealmOperations.getRealm();

        RealmOperations.faceContentResults = realm.where(FaceContent.class).equalTo("face_id", faceId).findAllAsync();
        final RealmChangeListener<RealmResults<FaceContent>> faceContentListener = new RealmChangeListener<RealmResults<FaceContent>>() {
            @Override
            public void onChange(RealmResults<FaceContent> faceContents) {
                Log.d("LOGGER", "Verified Face Content Results Updated!");
                RealmOperations.faceContentResults = faceContents;
                Helper.sendNativeEvent("realmFaceContentChanged-" + faceId, Helper.mapFaceContentIds(faceContents));
            }
        };

        RealmOperations.faceContentResults.addChangeListener(faceContentListener);

        successCb.invoke(Helper.mapFaceContentIds(RealmOperations.faceContentResults));
    }

    /**
     * A synchronous snapshot with no listener. Each FaceContent row is converted through its own
     * toMap.
     */
    public static WritableArray getFaceContentsWithDetail(final int faceId) {
        Realm realm = RealmOperations.getRealm();

        RealmResults<FaceContent> detailedFaceContents = realm.where(FaceContent.class).equalTo("face_id", faceId).findAll();

        WritableArray faceContents = new WritableNativeArray();
        for (FaceContent fc : detailedFaceContents) {
            faceContents.pushMap(fc.toMap());
        }

        return faceContents;
    }

    /**
     * Uses the user ids saved as JSON under PHOTOS_SELECTED_USER_IDS; the stored value "[3,7]"
     * gives {3, 7}. With nothing saved, it falls back to the current user alone. Faces, cameras,
     * tags and event names are matched for every user. Albums, places, zones and dates are limited
     * to these ids.
     */
    public static WritableArray searchTextInRealm(String searchText, ReactApplicationContext context) {

        SharedPreferences sharedPref = context.getSharedPreferences(context.getString(R.string.MONUMENT_PREFERENCES_KEY), Context.MODE_PRIVATE);
        String strSelectedUserIds = sharedPref.getString("PHOTOS_SELECTED_USER_IDS", "");
        Integer[] userIds;
        if (!strSelectedUserIds.equals("")) {
            Gson gson = new Gson();
            userIds = gson.fromJson(strSelectedUserIds, Integer[].class);
        } else {
            userIds = new Integer[]{RealmOperations.getUserId()};
        }

        Realm realm = RealmOperations.getRealm();
        SQLiteDatabase sqlite = RealmOperations.getSQLiteDB();

        searchText = searchText.trim();

        // Faces, albums and tags match by case-insensitive prefix, and cameras by substring. Event
        // names are de-duplicated by name before later expansion. Faces with an empty name are
        // left out.
        RealmResults<Face> faceRealmResults = realm.where(Face.class).beginsWith("name", searchText, Case.INSENSITIVE).notEqualTo("name", "").findAll();
        RealmResults<Camera> cameraRealmResults = realm.where(Camera.class).contains("display_name", searchText, Case.INSENSITIVE).findAll();
        RealmResults<Album> albumRealmResults = realm.where(Album.class).beginsWith("name", searchText, Case.INSENSITIVE).in("user_id", userIds).findAll();
        RealmResults<Tag> tagRealmResults = realm.where(Tag.class).beginsWith("name", searchText, Case.INSENSITIVE).findAll();
        RealmResults<CommemorativeDate> commemorativeResults = realm.where(CommemorativeDate.class).beginsWith("name", searchText, Case.INSENSITIVE).distinct("name");
        HashMap<Integer, String> placeResults = new HashMap<>();
        HashMap<String, List<Integer>> zoneResults = new HashMap<>();
        List<SearchUtils.SearchDate> validDateFormats = new ArrayList<>();

        // Date phrases, places and zones are looked up only for trimmed text of at least 3
        // characters. "ma" skips them; "mar" includes them. LIKE with a trailing % is a prefix
        // match, and any % or _ typed by the user also acts as a wildcard. SQLite's LIKE ignores
        // ASCII letter case.
        if (searchText.length() >= 3) {
            validDateFormats = SearchUtils.getValidDateFormats(searchText, context);
            Cursor placeCursor = sqlite.rawQuery("select id, name from places where name like ?", new String[]{searchText + "%"});
            if (placeCursor != null) {
                if (placeCursor.moveToFirst()) {
                    while (!placeCursor.isAfterLast()) {
                        placeResults.put(placeCursor.getInt(0), placeCursor.getString(1));
                        placeCursor.moveToNext();
                    }
                }
                placeCursor.close();
            }

            // Each row is a place whose parent is a matching zone. The rows are grouped by zone
            // name into lists of place ids, so one zone yields one result covering all its places.
            Cursor zoneCursor = sqlite.rawQuery("select p.id, z.name from zones as z inner join places as p on p.parent = z.id where z.name like ?", new String[]{searchText + "%"});
            if (zoneCursor != null) {
                if (zoneCursor.moveToFirst()) {
                    while (!zoneCursor.isAfterLast()) {
                        Integer placeId = zoneCursor.getInt(0);
                        String zoneName = zoneCursor.getString(1);
                        if (zoneResults.containsKey(zoneName)) {
                            zoneResults.get(zoneName).add(placeId);
                        } else {
                            List<Integer> list = new ArrayList<>();
                            list.add(placeId);
                            zoneResults.put(zoneName, list);
                        }
                        zoneCursor.moveToNext();
                    }
                }
                zoneCursor.close();
            }
        }

        WritableArray array;
        // With empty text, one random face, camera, album and tag is offered, and no events are
        // offered. Places, zones and dates are already empty, because the length check above
        // failed.
        if (searchText.isEmpty()) {
            List<Face> randomFaceList = getRandomFromRealmResult(faceRealmResults);
            List<Camera> randomCameraList = getRandomFromRealmResult(cameraRealmResults);
            List<Album> randomAlbumList = getRandomFromRealmResult(albumRealmResults);
            List<Tag> randomTagList = getRandomFromRealmResult(tagRealmResults);

            array = createSearchResultsFromRealmQueries(userIds, searchText, randomFaceList, randomCameraList, randomAlbumList, randomTagList, placeResults, zoneResults, new ArrayList<CommemorativeDate>(), validDateFormats);
        } else {
            array = createSearchResultsFromRealmQueries(userIds, searchText, faceRealmResults, cameraRealmResults, albumRealmResults, tagRealmResults, placeResults, zoneResults, commemorativeResults, validDateFormats);
        }

        return array;
    }

    /**
     * Returns a one-element view of a random entry, or an empty list. n is in [0, size), so
     * subList(n, n + 1) always stays in range.
     */
    private static List getRandomFromRealmResult(RealmResults results) {
        List list;
        if (results.size() == 0) {
            list = new ArrayList<>();
        } else {
            Random rand = new Random();
            int n = rand.nextInt(results.size());
            list = results.subList(n, n + 1);
        }
        return list;
    }

    /**
     * Builds result maps in a fixed order: faces, cameras, albums, tags, places, zones, events,
     * then dates. Each map holds type, name, contentCount and contentIds. Entries that resolve to
     * no content are skipped. Face, album and tag contents are not limited to userIds; all other
     * kinds are.
     */
    private static WritableArray createSearchResultsFromRealmQueries(Integer[] userIds, String searchText, Iterable<Face> faceRealmResults, Iterable<Camera> cameraRealmResults, Iterable<Album> albumRealmResults, Iterable<Tag> tagRealmResults, HashMap<Integer, String> locationResults, HashMap<String, List<Integer>> zoneResults, Iterable<CommemorativeDate> commemorativeResults, List<SearchUtils.SearchDate> validDateFormats) {
        Realm realm = RealmOperations.getRealm();

        WritableArray searchResults = Arguments.createArray();

        for (Face f : faceRealmResults) {
            RealmResults<FaceContent> contentResults = realm.where(FaceContent.class).equalTo("face_id", f.realmGet$id()).findAll();
            if (contentResults.size() == 0) {
                continue;
            }

            WritableMap result = Arguments.createMap();
            result.putString("type", "Face");
            result.putString("name", f.realmGet$name());

            WritableArray cids = Arguments.createArray();
            for (FaceContent fc : contentResults) {
                cids.pushString(String.valueOf(fc.realmGet$content_id()));
            }
            result.putInt("contentCount", cids.size());
            result.putArray("contentIds", cids);

            searchResults.pushMap(result);
        }

        for (Camera cam : cameraRealmResults) {
            RealmResults<Content> contentResults = realm.where(Content.class).equalTo("camera_id", cam.realmGet$id()).in("user_id", userIds).findAll();
            if (contentResults.size() == 0) {
                continue;
            }

            WritableMap result = Arguments.createMap();
            result.putString("type", "Camera");
            result.putString("name", cam.realmGet$display_name());

            WritableArray cids = Arguments.createArray();
            for (Content c : contentResults) {
                cids.pushString(String.valueOf(c.realmGet$id()));
            }
            result.putInt("contentCount", cids.size());
            result.putArray("contentIds", cids);

            searchResults.pushMap(result);
        }

        for (Album a : albumRealmResults) {
            RealmResults<AlbumContent> contentResults = realm.where(AlbumContent.class).equalTo("album_id", a.realmGet$id()).findAll();
            if (contentResults.size() == 0) {
                continue;
            }

            WritableMap result = Arguments.createMap();
            result.putString("type", "Album");
            result.putString("name", a.realmGet$name());

            WritableArray cids = Arguments.createArray();
            for (AlbumContent ac : contentResults) {
                cids.pushString(String.valueOf(ac.realmGet$content_id()));
            }
            result.putInt("contentCount", cids.size());
            result.putArray("contentIds", cids);

            searchResults.pushMap(result);
        }

        for (Tag t : tagRealmResults) {
            RealmResults<TagContent> tagContentResults = realm.where(TagContent.class).equalTo("tag_id", t.realmGet$id()).findAll();
            if (tagContentResults.size() == 0) {
                continue;
            }

            WritableMap result = Arguments.createMap();
            result.putString("type", "Tag");
            result.putString("name", t.realmGet$name());

            WritableArray cids = Arguments.createArray();
            for (TagContent tc : tagContentResults) {
                cids.pushString(String.valueOf(tc.realmGet$content_id()));
            }
            result.putInt("contentCount", cids.size());
            result.putArray("contentIds", cids);

            searchResults.pushMap(result);
        }

        if (locationResults.size() > 0) {
            // One Content row per distinct location id among the matched places that these users
            // have content at. Each is then expanded to all its items. The display name comes from
            // the SQLite place map.
            RealmResults<Content> locationContents = realm.where(Content.class).in("location_id", locationResults.keySet().toArray(new Integer[locationResults.size()])).in("user_id", userIds).distinct("location_id");
            for (Content lc : locationContents) {
                RealmResults<Content> contentResults = realm.where(Content.class).equalTo("location_id", lc.realmGet$location_id()).in("user_id", userIds).findAll();
                if (contentResults.size() == 0) {
                    continue;
                }

                WritableMap result = Arguments.createMap();
                result.putString("type", "Location");
                result.putString("name", locationResults.get(lc.realmGet$location_id()));

                WritableArray cids = Arguments.createArray();
                for (Content c : contentResults) {
                    cids.pushString(String.valueOf(c.realmGet$id()));
                }
                result.putInt("contentCount", cids.size());
                result.putArray("contentIds", cids);


                searchResults.pushMap(result);
            }
        }

        // Zone results also use the type "Location". An item can therefore appear both under its
        // place and under that place's zone.
        if (zoneResults.size() > 0) {
            for (String zoneName : zoneResults.keySet()) {
                List<Integer> pids = zoneResults.get(zoneName);
                RealmResults<Content> contentResults = realm.where(Content.class).in("location_id", pids.toArray(new Integer[pids.size()])).in("user_id", userIds).findAll();
                if (contentResults.size() == 0) {
                    continue;
                }

                WritableMap result = Arguments.createMap();
                result.putString("type", "Location");
                result.putString("name", zoneName);

                WritableArray cids = Arguments.createArray();
                for (Content c : contentResults) {
                    cids.pushString(String.valueOf(c.realmGet$id()));
                }
                result.putInt("contentCount", cids.size());
                result.putArray("contentIds", cids);

                searchResults.pushMap(result);
            }
        }

        boolean isYearFilteredCommemorativeDateSearch = false;
        String year = null;
        // Matches a name of letters, dots, apostrophes and spaces, followed by whitespace and four
        // digits. For "Harvest Day 1234", year is "1234" and name is "Harvest Day". The results
        // passed in are then replaced by a prefix search limited to that year. Only letters can
        // precede the digits, so replace removes only the trailing year.
        if (searchText.matches("[a-zA-Z.' ]+\\s[0-9]{4}")) {
            isYearFilteredCommemorativeDateSearch = true;
            year = searchText.substring(searchText.length() - 4);
            String name = searchText.replace(year, "").trim();
            commemorativeResults = realm.where(CommemorativeDate.class).beginsWith("name", name, Case.INSENSITIVE).equalTo("year", Integer.valueOf(year)).distinct("name");

        }
        // For each distinct event name, every CommemorativeDate row with exactly that name is
        // collected and turned into an or-chain of day, month, year and user conditions. The
        // stored month is decreased by one before comparison, so a stored 12 matches
        // DateIndexedContent month 11.
        for (CommemorativeDate resultDate : commemorativeResults) {
            RealmQuery<CommemorativeDate> allDatesQuery = realm.where(CommemorativeDate.class).equalTo("name", resultDate.realmGet$name());
            if (isYearFilteredCommemorativeDateSearch) {
                allDatesQuery = allDatesQuery.equalTo("year", Integer.valueOf(year));
            }
            RealmResults<CommemorativeDate> allDates = allDatesQuery.findAll();

            RealmQuery<DateIndexedContent> query = realm.where(DateIndexedContent.class);
            for (int i = 0; i < allDates.size(); i++) {
                CommemorativeDate d = allDates.get(i);
                query = query.equalTo("day", d.realmGet$day()).equalTo("month", d.realmGet$month() - 1).equalTo("year", d.realmGet$year()).in("user_id", userIds);
                if (i < allDates.size() - 1) {
                    query = query.or();
                }
            }
            RealmResults<DateIndexedContent> contentResults = query.findAll();
            if (contentResults.size() == 0) {
                continue;
            }

            String eventName = resultDate.realmGet$name();
            // A year-filtered search appends the year, so the label reads like the typed text, for
            // example "Harvest Day 1234".
            if (isYearFilteredCommemorativeDateSearch) {
                eventName = eventName + " " + year;
            }

            WritableMap result = Arguments.createMap();
            result.putString("type", "Event");
            result.putString("name", eventName);

            WritableArray cids = Arguments.createArray();
            for (DateIndexedContent dc : contentResults) {
                cids.pushString(String.valueOf(dc.realmGet$id()));
            }
            result.putInt("contentCount", cids.size());
            result.putArray("contentIds", cids);

            searchResults.pushMap(result);
        }

        // Each SearchDate lists the Calendar fields the phrase fixed. Each field becomes an
        // equality on the matching DateIndexedContent column, with the value read from
        // date.calendar. Fields {MONTH, YEAR} give month = calendar month AND year = calendar
        // year.
        for (SearchUtils.SearchDate date : validDateFormats) {
            RealmQuery<DateIndexedContent> query = realm.where(DateIndexedContent.class).in("user_id", userIds);
            for (Integer field : date.fields) {
                String dateRequestName = null;
                switch (field) {
                    case Calendar.DATE:
                        dateRequestName = "day";
                        break;
                    case Calendar.MONTH:
                        dateRequestName = "month";
                        break;
                    case Calendar.YEAR:
                        dateRequestName = "year";
                        break;
                    case Calendar.DAY_OF_WEEK:
                        dateRequestName = "dayOfWeek";
                        break;
                }
                query = query.equalTo(dateRequestName, date.calendar.get(field));
            }
            // When the phrase names only a month or a weekday, the result is labeled with its full
            // US-English name; other results keep the search text.
            String dateName = searchText;
            if (date.fields.length == 1) {
                if (date.fields[0] == Calendar.MONTH || date.fields[0] == Calendar.DAY_OF_WEEK) {
                    dateName = date.calendar.getDisplayName(date.fields[0], Calendar.LONG, Locale.US);
                }
            }
            RealmResults<DateIndexedContent> contentResults = query.findAll();
            if (contentResults.size() == 0) {
                continue;
            }

            WritableMap result = Arguments.createMap();
            result.putString("type", "Date");
            // The label passes through SearchUtils.capitalizeValue, whether it is the search text
            // or a month or weekday name.
            result.putString("name", SearchUtils.capitalizeValue(dateName));

            WritableArray cids = Arguments.createArray();
            for (DateIndexedContent dc : contentResults) {
                cids.pushString(String.valueOf(dc.realmGet$id()));
            }
            result.putInt("contentCount", cids.size());
            result.putArray("contentIds", cids);

            searchResults.pushMap(result);
        }

        return searchResults;
    }

    public static boolean checkIfThereIsAnyVolume() {
        Realm realm = RealmOperations.getRealm();
        // Counts every Volume row. Any row at all gives true.
        return realm.where(Volume.class).findAll().size() > 0;
    }

    /**
     * Opens the default Realm on first use and returns the same instance afterwards. A Realm
     * instance can be used only on the thread that opened it, so every caller must run on that
     * thread. After closeRealm, the next call opens a fresh instance.
     */
    public static Realm getRealm() {
        if (RealmOperations._realm == null) {
            RealmOperations._realm = Realm.getDefaultInstance();
        }

        return RealmOperations._realm;
    }


    /**
     * Reopens only when a handle exists but is closed. If openSQLiteDB has never run, this returns
     * null; searchTextInRealm uses the handle once the text reaches 3 characters.
     */
    public static SQLiteDatabase getSQLiteDB() {
        if (RealmOperations._sqliteDB != null && !RealmOperations._sqliteDB.isOpen()) {
            openSQLiteDB(ApplicationConfigs.reactContext);
        }
        return RealmOperations._sqliteDB;
    }

    /**
     * Replaces the shared handle with the readable database from a new SQLHelper. openDataBase
     * runs first, before that database is requested.
     */
    public static void openSQLiteDB(Context context) {
        SQLHelper helper = new SQLHelper(context);
        helper.openDataBase();
        RealmOperations._sqliteDB = helper.getReadableDatabase();
    }

    /**
     * Clearing the field lets getRealm open a new instance on its next call.
     */
    public static void closeRealm() {
        if (RealmOperations._realm != null) {
            RealmOperations._realm.close();
            RealmOperations._realm = null;
        }
    }

    public static int getUserId() {
        String userId = Helper.readString(ApplicationConfigs.reactContext, SetupOperationsModule.USER_ID_KEY);
        // An empty stored value maps to 0, which other methods treat as "no user". Any other value
        // must parse as an int, or parseInt throws NumberFormatException.
        return userId.equals("") ? 0 : Integer.parseInt(userId);
    }

    /**
     * Returns 0 when there is no current user, no matching User row, or a null guser_id. Otherwise
     * it returns the user's guser_id.
     */
    public static long getGlobalUserId() {
        long globalUserId = 0;

        int userId = RealmOperations.getUserId();
        if (userId != 0) {
            Realm realm = RealmOperations.getRealm();

            User user = realm.where(User.class).equalTo("id", userId).findFirst();
            if (user != null && user.realmGet$guser_id() != null) {
                globalUserId = user.realmGet$guser_id();
            }
        }

        return globalUserId;
    }
}
