package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Object model
 */
public class DriveUnpluggedEventData {

  // the name of the drive that has been unplugged
  @SerializedName("driveName")
  private String driveName = null;

  /**
   * Fluent setter returning this for chaining.
   */
  public DriveUnpluggedEventData driveName(String driveName) {
    this.driveName = driveName;
    return this;
  }

   /**
   * the name of the drive that has been unplugged
   * @return driveName
  **/
  public String getDriveName() {
    // Null when the event omits driveName.
    return driveName;
  }

  public void setDriveName(String driveName) {
    this.driveName = driveName;
  }
}
