package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Object model, filled from the JSON that JavaScript sends.
 */
public class AlbumShareRequest {

  /**
   * There are no accessors; these fields are reached only through Gson.
   */
  @SerializedName("albumId")
  private Long albumId = null;

  @SerializedName("userIds")
  private List<Integer> userIds = null;
}
