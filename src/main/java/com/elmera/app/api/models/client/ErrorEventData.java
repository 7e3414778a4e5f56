package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Object model
 */
public class ErrorEventData {

  // the error code
  @SerializedName("code")
  private BigDecimal code = null;

  /**
   * Code is a BigDecimal so both integer and fractional JSON numbers parse without loss.
   */
  public ErrorEventData code(BigDecimal code) {
    this.code = code;
    return this;
  }

   /**
   * the error code
   * @return code
  **/
  public BigDecimal getCode() {
    // Null when the event carries no code.
    return code;
  }

  public void setCode(BigDecimal code) {
    this.code = code;
  }
}
