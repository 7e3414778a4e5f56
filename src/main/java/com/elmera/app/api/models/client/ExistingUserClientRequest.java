package com.elmera.app.api.models.client;

/**
 * Fields are private with no accessors, so they are filled and read only by reflection.
 */
public class ExistingUserClientRequest {
    private Integer userId;
    private Integer signatureTime;   // signatureTime is a timestamp in seconds
    private String signature;
}
