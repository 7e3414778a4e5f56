package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Object model
 */
public class GetDeviceVersionResponse {

  // the firmware version, e.g. "2.1.0"
  @SerializedName("version")
  private String version = null;

  // the firmware build number
  @SerializedName("build")
  private Integer build = null;

  public String getVersion() {
    return version;
  }

  /**
   * Null when the reply lacks the key, so check it before unboxing.
   */
  public Integer getBuild() {
    return build;
  }
}
