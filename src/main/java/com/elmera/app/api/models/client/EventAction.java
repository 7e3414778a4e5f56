package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Gets or Sets EventAction
 */
public enum EventAction {
  
  /**
   * Declines
   */
  @SerializedName("Decline")
  DECLINE("Decline"),
  
  /**
   * Accept
   */
  @SerializedName("Accept")
  ACCEPT("Accept"),
  
  /**
   * OK
   */
  @SerializedName("OK")
  OK("OK"),
  
  /**
   * Use Existing Drive as a Monument Backup Drive
   */
  @SerializedName("UseAsBackup")
  USE_AS_BACKUP("UseAsBackup"),
  
  /**
   * Use Existing Drive as a Monument media Drive
   */
  @SerializedName("UseAsStorage")
  USE_AS_STORAGE("UseAsStorage"),
  
  /**
   * Import Content untill next card insert
   */
  @SerializedName("ImportOnce")
  IMPORT_ONCE("ImportOnce"),
  
  /**
   * Always import card
   */
  @SerializedName("ImportAlways")
  IMPORT_ALWAYS("ImportAlways"),
  
  /**
   * Ignore the inserted SD card
   */
  @SerializedName("Ignore")
  IGNORE("Ignore"),
  
  /**
   * Load instructions how to format SD card
   */
  @SerializedName("MoreInfo")
  MORE_INFO("MoreInfo"),
  
  /**
   * Discard the event
   */
  @SerializedName("Dismiss")
  DISMISS("Dismiss");

  /**
   * Wire string, kept identical to the SerializedName so Gson and toString agree.
   */
  private String value;

  EventAction(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    // Returns the wire form, e.g. USE_AS_BACKUP gives "UseAsBackup".
    return String.valueOf(value);
  }
}
