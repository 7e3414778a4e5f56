/*
 * Enumerates content size codes; Gson reads and writes each constant by its @SerializedName
 * string.
 */
package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Gets or Sets ContentSize
 */
public enum ContentSize {
  
  /**
   * Thumbnail
   */
  @SerializedName("1xt")
  _1XT("1xt"),
  
  /**
   * Double thumbnail
   */
  @SerializedName("2xt")
  _2XT("2xt"),
  
  /**
   * Full size
   */
  @SerializedName("fs")
  FS("fs"),
  
  /**
   * Telephoto Thumbnail
   */
  @SerializedName("tn")
  TN("tn");

  private String value;

  ContentSize(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    // Returns the wire code, so FS prints as "fs" rather than its constant name.
    return String.valueOf(value);
  }
}
