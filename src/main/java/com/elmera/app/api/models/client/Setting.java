/*
 * Pairs a SettingName with a SettingValue; Gson maps both as enum strings, and the fluent name and
 * value methods return this so calls chain.
 */
package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Object model
 */
public class Setting {

  // Setting name
  @SerializedName("name")
  private SettingName name = null;

  // Setting value
  @SerializedName("value")
  private SettingValue value = null;

  /**
   * Returns this so a setting can be built in one expression, e.g. new
   * Setting().name(SettingName.TVRESOLUTION).value(SettingValue._1080P).
   */
  public Setting name(SettingName name) {
    this.name = name;
    return this;
  }

   /**
   * Setting name
   * @return name
  **/
  public SettingName getName() {
    return name;
  }

  public void setName(SettingName name) {
    this.name = name;
  }

  public Setting value(SettingValue value) {
    this.value = value;
    return this;
  }

   /**
   * Setting value
   * @return value
  **/
  public SettingValue getValue() {
    return value;
  }

  public void setValue(SettingValue value) {
    this.value = value;
  }
}
