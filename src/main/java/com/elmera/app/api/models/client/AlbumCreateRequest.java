/*
 * Request body for creating an album: a name and a list of integer cids, filled through setters.
 */
package com.elmera.app.api.models.client;

import java.util.List;

public class AlbumCreateRequest {
    private String name;
    private List<Integer> cids;

    public void setName(String name) {
        this.name = name;
    }

    public void setCids(List<Integer> cids) {
        this.cids = cids;
    }
}
