package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Object model
 */
public class ContentImportProgressUpdateEventData {

  // the total number of items to be imported
  @SerializedName("totalItemCount")
  private Integer totalItemCount = null;

  // the total number of items that have been completely imported so far
  @SerializedName("completedItemCount")
  private Integer completedItemCount = null;

  /**
   * Fluent setter that returns this so both counts can be chained in one expression.
   */
  public ContentImportProgressUpdateEventData totalItemCount(Integer totalItemCount) {
    this.totalItemCount = totalItemCount;
    return this;
  }

   /**
   * the total number of items to be imported
   * @return totalItemCount
  **/
  public Integer getTotalItemCount() {
    // Null when the event omits it; callers computing progress must check before unboxing.
    return totalItemCount;
  }

  public void setTotalItemCount(Integer totalItemCount) {
    this.totalItemCount = totalItemCount;
  }

  /**
   * No check ties this to totalItemCount, so completed may exceed total if sent that way.
   */
  public ContentImportProgressUpdateEventData completedItemCount(Integer completedItemCount) {
    this.completedItemCount = completedItemCount;
    return this;
  }

   /**
   * the total number of items that have been completely imported so far
   * @return completedItemCount
  **/
  public Integer getCompletedItemCount() {
    // For a fraction, divide completed by total, e.g. 3 of 12 gives 0.25; guard against a null or
    // zero total.
    return completedItemCount;
  }

  public void setCompletedItemCount(Integer completedItemCount) {
    this.completedItemCount = completedItemCount;
  }
}
