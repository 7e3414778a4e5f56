package com.elmera.app.api.models.client;

import java.util.List;
import java.util.Map;

/**
 * Object model
 */
public class GetTableResponse {

  /**
   * Defaults to 0 when the field is absent from the response.
   */
  public int nextId;   // the table's next id

  // each row is a hashmap of key to value
  public List<Map<String,Object>> rows;
}
