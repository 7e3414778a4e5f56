package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Object model
 */
public class SdCardInsertedEventData {

  // the name of the SD card
  @SerializedName("sdCardName")
  private String sdCardName = null;

  // the capacity of the SD card
  @SerializedName("capacity")
  private Integer capacity = null;

  // the number of content items found on the SD card
  @SerializedName("numContent")
  private Integer numContent = null;

  /**
   * Fluent setter returning this so all three fields can be chained.
   */
  public SdCardInsertedEventData sdCardName(String sdCardName) {
    this.sdCardName = sdCardName;
    return this;
  }

   /**
   * the name of the SD card
   * @return sdCardName
  **/
  public String getSdCardName() {
    return sdCardName;
  }

  public void setSdCardName(String sdCardName) {
    this.sdCardName = sdCardName;
  }

  public SdCardInsertedEventData capacity(Integer capacity) {
    this.capacity = capacity;
    return this;
  }

   /**
   * the capacity of the SD card
   * @return capacity
  **/
  public Integer getCapacity() {
    // Integer, so capacities above 2147483647 cannot be held; the unit is not fixed here.
    return capacity;
  }

  public void setCapacity(Integer capacity) {
    this.capacity = capacity;
  }

  public SdCardInsertedEventData numContent(Integer numContent) {
    this.numContent = numContent;
    return this;
  }

   /**
   * the number of content items found on the SD card
   * @return numContent
  **/
  public Integer getNumContent() {
    // Null when the event omits numContent.
    return numContent;
  }

  public void setNumContent(Integer numContent) {
    this.numContent = numContent;
  }
}
