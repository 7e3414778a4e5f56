package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Object model
 */
public class Transaction {

  @SerializedName("tid")
  private Long tid = null;

  // the Realm model the rows belong to, e.g. "Content"
  @SerializedName("table")
  private String table = null;

  @SerializedName("type")
  private TransactionType type = null;

  // each row is a hashmap of column to value
  @SerializedName("rows")
  private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

  public Long getTid() {
    return tid;
  }

  public String getTable() {
    return table;
  }

  public TransactionType getType() {
    return type;
  }

  /**
   * Gson gives Object values as Double for numbers and as maps for objects. An explicit null for
   * "rows" makes this list null.
   */
  public List<Map<String, Object>> getRows() {
    return rows;
  }
}
