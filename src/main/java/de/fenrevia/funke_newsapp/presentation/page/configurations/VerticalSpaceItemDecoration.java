/*
 * RecyclerView asks getItemOffsets for each child during layout, and it returns the fixed height
 * set at construction as the bottom inset.
 */
package de.fenrevia.funke_newsapp.presentation.page.configurations;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the given space in pixels below every item of a list.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only bottom is set, so the last item gets the space too, while left, top and right stay
        // at zero.
        outRect.bottom = verticalSpaceHeight;
    }
}
