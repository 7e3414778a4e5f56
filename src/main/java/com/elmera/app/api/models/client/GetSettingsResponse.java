/*
 * Deserializes a bare JSON array of Setting objects directly into this list.
 */
package com.elmera.app.api.models.client;

import java.util.ArrayList;

public class GetSettingsResponse extends ArrayList<Setting> {}
