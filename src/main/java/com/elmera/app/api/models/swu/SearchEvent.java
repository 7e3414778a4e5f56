/*
 * Gson model for one named event and the day, month and year dates it falls on.
 */
package com.elmera.app.api.models.swu;

import java.util.List;

public class SearchEvent {

    public String name;
    public List<EventDate> dates;

    public class EventDate {
        public int month;
        public int year;
        public int day;
    }

}
