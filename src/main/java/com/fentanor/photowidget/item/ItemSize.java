/*
 * Holds a ratioX and ratioY pair in public fields.
 */
package com.fentanor.photowidget.item;

public class ItemSize {
    public int ratioX,ratioY;

    public ItemSize(int ratioX, int ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
    }
}
