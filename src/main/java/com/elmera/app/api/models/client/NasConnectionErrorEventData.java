package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Object model
 */
public class NasConnectionErrorEventData {

  // the name of the NAS with which a connection could not be established
  @SerializedName("nasName")
  private String nasName = null;

  /**
   * Fluent setter returning this for chaining.
   */
  public NasConnectionErrorEventData nasName(String nasName) {
    this.nasName = nasName;
    return this;
  }

   /**
   * the name of the NAS with which a connection could not be established
   * @return nasName
  **/
  public String getNasName() {
    // Null when the event omits nasName.
    return nasName;
  }

  public void setNasName(String nasName) {
    this.nasName = nasName;
  }
}
