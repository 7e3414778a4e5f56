/*
 * Reads only the version field of the event dates file, for SWUApi.getVersion.
 */
package com.elmera.app.api.models.swu;

public class VersionResponse {
    public int version;
}
