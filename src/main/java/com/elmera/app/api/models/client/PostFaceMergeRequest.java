/*
 * Request body carrying lists of fids and cids, filled through its setters.
 */
package com.elmera.app.api.models.client;

import java.util.List;

public class PostFaceMergeRequest {
    private List<Integer> fids;
    private List<Long> cids;

    public void setFids(List<Integer> fids) {
        this.fids = fids;
    }

    public void setCids(List<Long> cids) {
        this.cids = cids;
    }
}
