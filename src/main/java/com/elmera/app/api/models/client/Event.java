/*
 * Event model mapped from JSON by Gson through SerializedName: an id, a type, a list of actions
 * and an untyped data payload.
 */
package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Object model
 */
public class Event {

  @SerializedName("id")
  private Long id = null;

  @SerializedName("type")
  private EventType type = null;

  @SerializedName("actions")
  private List<EventAction> actions = new ArrayList<EventAction>();

  // the event's payload; its shape depends on the type
  @SerializedName("data")
  private Object data = null;

  public EventType getType() {
    return type;
  }

  /**
   * Fluent setter that returns this; passing null replaces the default empty list, so getActions
   * can then return null.
   */
  public Event actions(List<EventAction> actions) {
    this.actions = actions;
    return this;
  }

  public List<EventAction> getActions() {
    return actions;
  }
}
