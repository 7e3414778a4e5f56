package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Gets or Sets SettingValue
 */
public enum SettingValue {
  
  /**
   * Gets or Sets FALSE
   */
  @SerializedName("False")
  FALSE("False"),
  
  /**
   * Gets or Sets TRUE
   */
  @SerializedName("True")
  TRUE("True"),
  
  /**
   * Gets or Sets _720P
   */
  @SerializedName("720p")
  _720P("720p"),
  
  /**
   * Gets or Sets _1080P
   */
  @SerializedName("1080p")
  _1080P("1080p");

  /**
   * Wire string; toString returns it, e.g. _1080P gives "1080p".
   */
  private String value;

  SettingValue(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
