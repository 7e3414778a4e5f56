/*
 * Breaks a content item's capture time into indexed day, dayOfWeek, month and year, stored with
 * its user_id and type. Each row is keyed by the content id, so there is one row per content item.
 * Rows can be built from raw values or from a Content. Both paths turn taken_at seconds into a
 * Date and hand it to setWithDate, which fills the calendar fields.
 */
package com.elmera.app.realm.models;

import io.realm.DateIndexedContentRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Calendar;
import java.util.Date;

public class DateIndexedContent extends RealmObject implements DateIndexedContentRealmProxyInterface {

    @Index
    private int day;
    @Index
    private int dayOfWeek;
    @Index
    public int month;
    @Index
    private int type;
    @Index
    public int year;
    @Index
    public int user_id;
    /**
     * Holds the content id, so primary key uniqueness allows only one date row per content item.
     */
    @PrimaryKey
    public long id;

    public DateIndexedContent() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public long getId() {
        return realmGet$id();
    }

    /**
     * The boxed Long parameters are unboxed, so a null content_id or taken_at throws
     * NullPointerException. taken_at is multiplied by 1000L to get milliseconds, for example 1500
     * becomes 1,500,000.
     */
    public DateIndexedContent(Long content_id, Long taken_at, int user_id, int type) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$id(content_id);
        this.realmSet$user_id(user_id);
        this.realmSet$type(type);
        // taken_at is in seconds
        this.setWithDate(new Date(taken_at * 1000L));
    }

    /**
     * Copies id, user_id and type from the given Content and converts its taken_at seconds the
     * same way. content must be non-null.
     */
    public DateIndexedContent(Content content) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$id(content.getId());
        this.realmSet$user_id(content.realmGet$user_id());
        this.realmSet$type(content.getType());
        this.setWithDate(new Date(content.realmGet$taken_at() * 1000L));
    }

    /**
     * Calendar.getInstance uses the device's default time zone, so the same instant can index to a
     * different day or month on another device. MONTH is zero-based, so the third month is stored
     * as 2. DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, and DAY_OF_MONTH starts at 1.
     */
    private void setWithDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        this.realmSet$day(c.get(Calendar.DAY_OF_MONTH));
        this.realmSet$dayOfWeek(c.get(Calendar.DAY_OF_WEEK));
        this.realmSet$month(c.get(Calendar.MONTH));
        this.realmSet$year(c.get(Calendar.YEAR));
    }

    @Override
    public int realmGet$day() {
        return this.day;
    }

    @Override
    public int realmGet$dayOfWeek() {
        return this.dayOfWeek;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public int realmGet$month() {
        return this.month;
    }

    @Override
    public int realmGet$type() {
        return this.type;
    }

    @Override
    public int realmGet$user_id() {
        return this.user_id;
    }

    @Override
    public int realmGet$year() {
        return this.year;
    }

    @Override
    public void realmSet$day(int value) {
        this.day = value;
    }

    @Override
    public void realmSet$dayOfWeek(int value) {
        this.dayOfWeek = value;
    }

    @Override
    public void realmSet$id(long value) {
        this.id = value;
    }

    @Override
    public void realmSet$month(int value) {
        this.month = value;
    }

    @Override
    public void realmSet$type(int value) {
        this.type = value;
    }

    @Override
    public void realmSet$user_id(int value) {
        this.user_id = value;
    }

    @Override
    public void realmSet$year(int value) {
        this.year = value;
    }
}
