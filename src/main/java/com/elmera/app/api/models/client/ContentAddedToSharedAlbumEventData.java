package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

/**
 * Object model
 */
public class ContentAddedToSharedAlbumEventData {

  // the id of the album that has been shared
  @SerializedName("albumId")
  private Integer albumId = null;

  /**
   * Fluent setter that returns this, so calls can be chained while building the event data.
   */
  public ContentAddedToSharedAlbumEventData albumId(Integer albumId) {
    this.albumId = albumId;
    return this;
  }

   /**
   * the id of the album that has been shared
   * @return albumId
  **/
  public Integer getAlbumId() {
    // May be null when the event omits albumId, since Integer fields default to null.
    return albumId;
  }

  public void setAlbumId(Integer albumId) {
    this.albumId = albumId;
  }
}
