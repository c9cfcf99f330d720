// Stand-in for the grzegorzojdana SpacingItemDecoration library's Spacing (not served here): the
// space between columns (horizontal) and rows (vertical), the space on the outer sides of the
// list (edges), and the space added around every item (item).
package com.grzegorzojdana.spacingitemdecoration;

import android.graphics.Rect;

public class Spacing {
    final int horizontal;
    final int vertical;
    final Rect edges;
    final Rect item;

    public Spacing(int horizontal, int vertical, Rect edges, Rect item) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.edges = edges;
        this.item = item;
    }
}
