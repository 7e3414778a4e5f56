package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Object model
 */
public class GetEventsResponse {

  /**
   * Starts as an empty list, but Gson or setEvents may replace it, even with null.
   */
  @SerializedName("events")
  private List<Event> events = new ArrayList<Event>();

  // the id of the last progessed transaction; the very last event won't be returned if this is the value provided in the preceding request as `afterTransactionId
  @SerializedName("lastTransactionId")
  private Long lastTransactionId = null;

  /**
   * No setter exists; only deserialization or the default empty list fills it.
   */
  @SerializedName("availableVolumes")
  private List<Integer> availableVolumes = new ArrayList<Integer>();

  public GetEventsResponse events(List<Event> events) {
    this.events = events;
    return this;
  }

  public List<Event> getEvents() {
    return events;
  }

  public void setEvents(List<Event> events) {
    this.events = events;
  }

  /**
   * Store the returned id and send it as afterTransactionId next time so events already seen are
   * not fetched again.
   */
  public GetEventsResponse lastTransactionId(Long lastTransactionId) {
    this.lastTransactionId = lastTransactionId;
    return this;
  }

   /**
   * the id of the last progessed transaction; the very last event won't be returned if this is the value provided in the preceding request as &#x60;afterTransactionId
   * @return lastTransactionId
  **/
  public Long getLastTransactionId() {
    return lastTransactionId;
  }

  public void setLastTransactionId(Long lastTransactionId) {
    this.lastTransactionId = lastTransactionId;
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<Integer> getAvailableVolumes() {
    return availableVolumes;
  }

}
