/*
 * Matches free text from a search against a fixed set of date patterns and reports which calendar
 * fields the matched pattern sets. The pattern table is built once per process on first use. It
 * takes month-first day patterns for the US locale and day-first ones otherwise, so a later locale
 * change does not rebuild it. Each pattern is tried on the text after capitalizeValue normalizes
 * it, and a match counts only when formatting the parsed date back gives exactly the normalized
 * text.
 */
package com.elmera.app.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchUtils {

    /**
     * Maps each SimpleDateFormat pattern to the Calendar field constants it fixes; stays null
     * until createFormatsIfNecessary first runs.
     */
    private static Map<String, Integer[]> formats = null;

    public static class SearchDate {
        public Calendar calendar;
        /**
         * Calendar field constants the text actually set, such as MONTH and YEAR for March 2020;
         * the other fields of calendar hold whatever the parser filled in by default.
         */
        public Integer[] fields;

        public SearchDate(Calendar calendar, Integer[] fields){
            this.calendar = calendar;
            this.fields = fields;
        }
    }

    private static void createFormatsIfNecessary(Context context){
        if(formats == null){
            formats = new HashMap<>();
            formats.put("EEEE", new Integer[]{ Calendar.DAY_OF_WEEK });
            formats.put("EEE",  new Integer[]{ Calendar.DAY_OF_WEEK });
            formats.put("MMMM", new Integer[]{ Calendar.MONTH });
            formats.put("MMM", new Integer[]{ Calendar.MONTH });
            formats.put("yyyy", new Integer[]{ Calendar.YEAR });
            formats.put("MMMM yyyy", new Integer[]{ Calendar.MONTH, Calendar.YEAR });
            formats.put("M/yyyy",   new Integer[]{ Calendar.MONTH, Calendar.YEAR });
            // The locale is compared exactly, so en_US gets month-first patterns and every other
            // locale, other English ones included, gets day-first.
            if(context.getResources().getConfiguration().locale.equals(Locale.US)) {
                formats.put("MM/dd",    new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH});
                formats.put("M/d",      new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH});
                formats.put("MM/dd/yyyy", new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.YEAR});
                formats.put("M/d/yyyy", new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.YEAR});
                formats.put("MMMM dd", new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH});
                formats.put("MMMM d", new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH});
                formats.put("MM dd yyyy", new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.YEAR});
                formats.put("MMMM dd yyyy", new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.YEAR});
            } else {
                formats.put("dd/MM",    new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH});
                formats.put("d/M",      new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH});
                formats.put("dd/MM/yyyy", new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.YEAR});
                formats.put("d/M/yyyy", new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.YEAR});
                formats.put("dd MMMM", new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH});
                formats.put("d MMMM", new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH});
                formats.put("dd MM yyyy", new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.YEAR});
                formats.put("dd MMMM yyyy", new Integer[]{Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.YEAR});
            }
        }
    }

    public static List<SearchDate> getValidDateFormats(String text, Context context){
        createFormatsIfNecessary(context);

        List<SearchDate> results = new ArrayList<>();

        // HashMap keys have no fixed order, and the loop stops at the first pattern that matches.
        // The list therefore holds at most one SearchDate, and when several patterns fit the text,
        // which one wins is not fixed.
        for(String format : formats.keySet()){
            Date d = parseWithFormat(format, text);
            if(d != null) {
                Calendar calendar =  Calendar.getInstance();
                calendar.setTime(d);

                results.add(new SearchDate(calendar,formats.get(format)));
                break;
            }
        }
        return results;
    }

    private static Date parseWithFormat(String format, String value){
        // Uses the default locale for month and day names.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            String s = capitalizeValue(value);
            date = sdf.parse(s);
            // The round trip rejects loose parses: with M/yyyy, 3/2020 formats back to 3/2020 and
            // is kept, while 03/2020 parses but formats as 3/2020 and is dropped.
            if(!s.equals(sdf.format(date))) {
                date = null;
            }
        } catch ( ParseException ex ){
            ex.printStackTrace();
        }
        return date;
    }

    /**
     * Lowercases the text and capitalizes the first letter of each space-separated word, dropping
     * repeated spaces, so "  MARCH   2020" becomes "March 2020", the form SimpleDateFormat prints
     * for English month names.
     */
    public static String capitalizeValue(String value){
        String[] arr = value.toLowerCase().split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].isEmpty()) continue;
            sb.append(Character.toUpperCase(arr[i].charAt(0)))
                    .append(arr[i].substring(1)).append(" ");
        }
        return sb.toString().trim();
    }
}
