/*
 * Callback reporting which default color item the user clicked.
 */
package com.fentanor.photowidget.adapter;

import com.fentanor.photowidget.item.ItemColorDefault;

public interface OnColorResult {
    void onItemColorClick(ItemColorDefault ic);
}
