/*
 * Drives SearchUtils.getValidDateFormats through parse(), which flattens each returned SearchDate
 * into "field value" pairs. One string then shows which calendar fields a phrase set and to what.
 * The default locale reads a/b as month/day, while en-GB reads it as day/month. The formats field
 * is cleared before and after each test, so each test's locale is the one used.
 */
package com.elmera.app.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchUtilsTest {

    /** The formats are chosen once per process, from the locale of the first search. */
    @Before
    @After
    public void forgetFormats() throws Exception {
        Field formats = SearchUtils.class.getDeclaredField("formats");
        formats.setAccessible(true);
        formats.set(null, null);
    }

    private static String parse(String text) {
        List<SearchUtils.SearchDate> dates = SearchUtils.getValidDateFormats(text, RuntimeEnvironment.getApplication());
        StringBuilder sb = new StringBuilder();
        for (SearchUtils.SearchDate date : dates) {
            for (int field : date.fields) {
                // Calendar months count from 0, so "july" shows as month 6 and "DECEMBER" as month
                // 11. DAY_OF_WEEK counts from Sunday = 1, so "monday" gives 2. Any other field
                // prints as "?".
                String name = field == Calendar.YEAR ? "year" : field == Calendar.MONTH ? "month"
                        : field == Calendar.DAY_OF_MONTH ? "day" : field == Calendar.DAY_OF_WEEK ? "weekday" : "?";
                sb.append(name).append(' ').append(date.calendar.get(field)).append(' ');
            }
        }
        // trim drops the trailing space, and a phrase that yields no dates gives the empty string.
        return sb.toString().trim();
    }

    @Test
    public void datePhrasesGiveTheirFieldsAndOthersNone() {
        assertEquals("month 6 year 2016", parse("july 2016"));
        assertEquals("month 6 year 2016", parse("7/2016"));
        assertEquals("year 2016", parse("2016"));
        assertEquals("month 11", parse("DECEMBER"));
        assertEquals("weekday 2", parse("monday"));
        assertEquals("month 11 day 25", parse("12/25"));
        // In the default locale 25 cannot be a month, so "25/12" matches nothing, and neither does
        // month 13 in "13/2016".
        assertEquals("", parse("25/12"));
        assertEquals("", parse("13/2016"));
        assertEquals("", parse("paris"));
        // capitalizeValue is expected to trim, collapse runs of spaces, and upper-case each word's
        // first letter while lower-casing the rest.
        assertEquals("June 2019", SearchUtils.capitalizeValue("  jUNE   2019 "));
        assertEquals("New York", SearchUtils.capitalizeValue("new YORK"));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void outsideTheUsTheDayComesFirst() {
        assertEquals("month 11 day 25", parse("25/12"));
        assertEquals("", parse("12/25"));
    }
}
