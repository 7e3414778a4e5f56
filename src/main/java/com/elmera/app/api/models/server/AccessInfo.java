/*
 * Gson model for the device access info. MonumentClientApiProvider uses wanIP as the host only
 * when isAccessible equals 1.
 */
package com.elmera.app.api.models.server;

import com.google.gson.annotations.SerializedName;

public class AccessInfo {

    @SerializedName("wan_ip")
    public String wanIP;

    @SerializedName("local_ip")
    public String lanIP;

    @SerializedName("is_accessible")
    public int isAccessible;
}
