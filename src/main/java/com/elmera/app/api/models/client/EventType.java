package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Gets or Sets EventType
 */
public enum EventType {
  
  /**
   * Decline EventAction
   * eventData: null
   * Accept EventAction
   */
  @SerializedName("UnknownVolumePlugged")
  UNKNOWN_VOLUME_PLUGGED("UnknownVolumePlugged"),
  
  /**
   * eventAction: null
   */
  @SerializedName("VolumeUnplugged")
  VOLUME_UNPLUGGED("VolumeUnplugged"),
  
  /**
   * Decline EventAction
   * eventData: null
   * Accept EventAction
   */
  @SerializedName("UnknownSDCardInserted")
  UNKNOWN_SDCARD_INSERTED("UnknownSDCardInserted"),
  
  /**
   * eventAction: null
   */
  @SerializedName("ContentImportProgressUpdate")
  CONTENT_IMPORT_PROGRESS_UPDATE("ContentImportProgressUpdate"),
  
  /**
   * eventAction: null
   */
  @SerializedName("ContentProcessProgressUpdate")
  CONTENT_PROCESS_PROGRESS_UPDATE("ContentProcessProgressUpdate"),
  
  /**
   * Accept EventAction
   * Decline EventAction.
   */
  @SerializedName("FirmwareUpdate")
  FIRMWARE_UPDATE("FirmwareUpdate"),
  
  /**
   * Accept EventAction
   */
  @SerializedName("FirmwareUpdateDownloading")
  FIRMWARE_UPDATE_DOWNLOADING("FirmwareUpdateDownloading"),
  
  /**
   * OK EventAction
   */
  @SerializedName("FirmwareUpdateCompleted")
  FIRMWARE_UPDATE_COMPLETED("FirmwareUpdateCompleted"),
  
  /**
   * OK EventAction
   * Ignore EventAction; See eventData
   * MoreInfo EventAction; See eventData
   */
  @SerializedName("SDCardReadError")
  SD_CARD_READ_ERROR("SDCardReadError"),
  
  /**
   * eventAction: null
   */
  @SerializedName("VolumeReadError")
  VOLUME_READ_ERROR("VolumeReadError"),
  
  /**
   * OK eventAction
   */
  @SerializedName("GenericMessage")
  GENERIC_MESSAGE("GenericMessage"),
  
  /**
   * OK eventAction
   */
  @SerializedName("Error")
  ERROR("Error"),
  
  /**
   * eventData: null
   * Dismiss eventAction
   */
  @SerializedName("ExFATWarning")
  EX_FAT_WARNING("ExFATWarning"),
  
  /**
   * ok EventAction;
   */
  @SerializedName("BackupVolumeError")
  BACKUP_VOLUME_ERROR("BackupVolumeError");

  /**
   * Wire string used in JSON; each constant's SerializedName must match it.
   */
  private String value;

  EventType(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    // Returns the wire form, e.g. EX_FAT_WARNING gives "ExFATWarning", so it can be sent or
    // compared as the server spells it.
    return String.valueOf(value);
  }
}
