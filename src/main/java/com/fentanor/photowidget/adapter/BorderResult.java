/*
 * Callback through which a chosen ItemBorder is handed back to its listener.
 */
package com.fentanor.photowidget.adapter;

import com.fentanor.photowidget.item.ItemBorder;

public interface BorderResult {
    void onBorderResult(ItemBorder itemBorder);
}
