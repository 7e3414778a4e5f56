package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Gets or Sets SettingName
 */
public enum SettingName {
  
  /**
   * Gets or Sets useEthernet
   */
  @SerializedName("UseEthernet")
  USEETHERNET("UseEthernet"),
  
  /**
   * Gets or Sets remoteAccess
   */
  @SerializedName("RemoteAccess")
  REMOTEACCESS("RemoteAccess"),
  
  /**
   * Gets or Sets tvResolution
   */
  @SerializedName("TvResolution")
  TVRESOLUTION("TvResolution");

  /**
   * Wire string, matching the SerializedName of each constant.
   */
  private String value;

  SettingName(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    // Returns the wire form, e.g. TVRESOLUTION gives "TvResolution".
    return String.valueOf(value);
  }
}
