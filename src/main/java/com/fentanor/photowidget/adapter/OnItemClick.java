/*
 * Callback reporting the clicked item's position as a plain int.
 */
package com.fentanor.photowidget.adapter;

public interface OnItemClick {
    void onItemClick(int pos);
}
