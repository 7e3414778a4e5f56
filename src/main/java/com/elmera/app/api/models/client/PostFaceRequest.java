/*
 * Request body pairing a name with a list of cids, each set through its setter.
 */
package com.elmera.app.api.models.client;

import java.util.List;

public class PostFaceRequest {
    private String name;
    private List<Long> cids;

    public void setName(String name) {
        this.name = name;
    }

    public void setCids(List<Long> cids) {
        this.cids = cids;
    }
}
