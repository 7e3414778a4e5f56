/*
 * Carries an integer status serialized under "status"; the constructor takes it up front.
 */
package com.elmera.app.api.models.client;

import com.google.gson.annotations.SerializedName;

public class RemoteAccessStatus {
    @SerializedName("status")
    public int status;

    public RemoteAccessStatus(int status) {
        this.status = status;
    }
}
