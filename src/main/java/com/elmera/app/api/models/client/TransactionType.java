package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Gets or Sets TransactionType
 */
public enum TransactionType {
  
  /**
   * Import Triggered
   */
  @SerializedName("10")
  _10(10),
  
  /**
   * Process Triggered
   */
  @SerializedName("20")
  _20(20),
  
  /**
   * Sync Triggered
   */
  @SerializedName("21")
  _21(21);

  /**
   * Numeric code, serialized as a quoted string through SerializedName.
   */
  private Integer value;

  TransactionType(Integer value) {
    this.value = value;
  }

  @Override
  public String toString() {
    // Gives the number as text, e.g. _21 gives "21".
    return String.valueOf(value);
  }
}
