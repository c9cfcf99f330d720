// Stand-in for the grzegorzojdana SpacingItemDecoration library's SpacingItemDecoration (not served
// here): item offsets for a vertical list or grid from a Spacing. Columns come from a
// GridLayoutManager's or StaggeredGridLayoutManager's span count (one column otherwise). The
// horizontal spacing goes between columns and the edges outside them, shared so that every column
// keeps the same width; the vertical spacing goes between rows, the top and bottom edges above the
// first row and below the last; the item rect is added to every item.
package com.grzegorzojdana.spacingitemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final Spacing spacing;

    public SpacingItemDecoration(Spacing spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = state.getItemCount();
        outRect.set(spacing.item);
        if (position == RecyclerView.NO_POSITION || itemCount == 0) {
            return;
        }

        int spanCount = 1;
        int column = 0;
        int columnSpan = 1;
        boolean firstRow = position == 0;
        boolean lastRow = position == itemCount - 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            spanCount = grid.getSpanCount();
            column = lookup.getSpanIndex(position, spanCount);
            columnSpan = lookup.getSpanSize(position);
            int row = lookup.getSpanGroupIndex(position, spanCount);
            firstRow = row == 0;
            lastRow = row == lookup.getSpanGroupIndex(itemCount - 1, spanCount);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            if (params.isFullSpan()) {
                columnSpan = spanCount;
            } else {
                column = Math.max(0, params.getSpanIndex());
            }
            // Staggered rows are not aligned: the first spanCount items make the first row and
            // the last spanCount items the last.
            firstRow = position < spanCount;
            lastRow = position >= itemCount - spanCount;
        }

        // A column of width W / spanCount holding an item that starts at edges.left plus
        // column * (item width + horizontal): every column keeps the same item width.
        Rect edges = spacing.edges;
        float step = (float) (spacing.horizontal - edges.left - edges.right) / spanCount;
        outRect.left += Math.round(edges.left + column * step);
        outRect.right += Math.round(spacing.horizontal - edges.left - (column + columnSpan) * step);
        outRect.top += firstRow ? edges.top : spacing.vertical;
        outRect.bottom += lastRow ? edges.bottom : 0;
    }
}
