/*
 * Request body naming the content to show, the ids before and after it, and a transition; Gson
 * serializes the public fields by name.
 */
package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Object model
 */
public class DisplayOnTVRequest {

  // Type of transition
  public enum Appear {
    /**
     * Gson writes each Appear constant as its camel-case string.
     */
    @SerializedName("fadeIn")
    FADE_IN("fadeIn"),
    @SerializedName("fromLeft")
    FROM_LEFT("fromLeft"),
    @SerializedName("fromRight")
    FROM_RIGHT("fromRight");

    private String value;

    Appear(String value) {
      this.value = value;
    }
  }

  public Long contentId;
  public Appear appear;
  public Long nextContentId;
  public Long previousContentId;
}
