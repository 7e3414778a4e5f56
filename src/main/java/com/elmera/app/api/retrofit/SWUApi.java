/*
 * Both methods fetch the same JSON file. getVersion maps it to VersionResponse and reads only the
 * version field, though the whole body is still downloaded.
 */
package com.elmera.app.api.retrofit;

import com.elmera.app.api.models.swu.SearchEventDatesResponse;
import com.elmera.app.api.models.swu.VersionResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SWUApi {

    @GET("data/search-event-dates.json")
    Call<SearchEventDatesResponse> getSearchEventDates();

    @GET("data/search-event-dates.json")
    Call<VersionResponse> getVersion();
}
