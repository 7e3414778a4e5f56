/*
 * Gson model for the cloudapikey response, which carries a single key string.
 */
package com.elmera.app.api.models.server;

import com.google.gson.annotations.SerializedName;

public class CloudApiKeyResponse {

    @SerializedName("cloudApiKey")
    public String cloudApiKey;
}
