package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Object model
 */
public class ContentProcessProgressUpdateEventData {

  // the remaining number of items
  @SerializedName("remainingItemCount")
  private Integer remainingItemCount = null;

  /**
   * Fluent setter returning this for chaining.
   */
  public ContentProcessProgressUpdateEventData remainingItemCount(Integer remainingItemCount) {
    this.remainingItemCount = remainingItemCount;
    return this;
  }

   /**
   * the remaining number of items
   * @return remainingItemCount
  **/
  public Integer getRemainingItemCount() {
    // Null when the field is absent, and unboxing it then throws a NullPointerException.
    return remainingItemCount;
  }

  public void setRemainingItemCount(Integer remainingItemCount) {
    this.remainingItemCount = remainingItemCount;
  }
}
