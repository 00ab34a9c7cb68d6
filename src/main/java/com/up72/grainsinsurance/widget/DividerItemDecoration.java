/*
 * Adds space below every RecyclerView item, the last one included, and no other offset.
 */
package com.up72.grainsinsurance.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表条目之间的间隔
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public DividerItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The other sides keep the values passed in; space is in pixels.
        outRect.bottom = space;
    }
}
