/*
 * Top-level payload of the event dates file: a version number, the events and a language string.
 */
package com.elmera.app.api.models.swu;

import java.util.List;

public class SearchEventDatesResponse {

    public int version;
    public List<SearchEvent> data;
    public String language;

}
