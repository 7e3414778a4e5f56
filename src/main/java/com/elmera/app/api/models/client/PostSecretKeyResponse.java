/*
 * Response holding a single secret key string in a public field.
 */
package com.elmera.app.api.models.client;

/**
 * Object model
 */
public class PostSecretKeyResponse {
    public String secretKey;
}
