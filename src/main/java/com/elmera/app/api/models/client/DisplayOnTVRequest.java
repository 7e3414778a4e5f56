package com.elmera.app.api.models.client;

/**
 * Object model
 */
public class DisplayOnTVRequest {

  // Type of transition
  public enum Appear {
    /**
     * The string values are kept but no accessor or toString exposes them, so serialized names
     * come from the constant names.
     */
    FADE_IN("fadeIn"),
    FROM_LEFT("fromLeft"),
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
