package com.elmera.app.ui.SwipeBack;

import android.app.Activity;

/**
 * An activity whose content sits in a SwipeBackLayout, so dragging it away towards the drag edge
 * finishes the activity.
 */
public class SwipeBackActivity extends Activity implements SwipeBackLayout.SwipeBackListener {
    private SwipeBackLayout swipeBackLayout;

    @Override
    public void setContentView(int layoutResID) {
        // Every call wraps the new layout in a fresh SwipeBackLayout; the edge and listener apply
        // to that one.
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setSwipeBackListener(this);
        getLayoutInflater().inflate(layoutResID, swipeBackLayout, true);
        super.setContentView(swipeBackLayout);
    }

    /**
     * Only valid after setContentView, which creates swipeBackLayout.
     */
    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }

    @Override
    public void onSwipeBack() {
        finish();
    }
}
