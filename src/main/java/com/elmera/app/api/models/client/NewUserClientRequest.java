package com.elmera.app.api.models.client;

/**
 * Fields are private with no getters, so only serialization reads them.
 */
public class NewUserClientRequest {
    private String newUserName;
    private Integer signatureTime;   // signatureTime is a timestamp in seconds
    private String signature;
}
