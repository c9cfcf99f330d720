/*
 * Describes an album border either as a color list with a radian flag and angle or as a path
 * string, stored in public fields that Gson maps by name.
 */
package com.fentanor.photowidget.item;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemBorder {
    @SerializedName("arrColor")
    public ArrayList<Integer> arrColor;
    @SerializedName("radian")
    public boolean radian;
    @SerializedName("angle")
    public int angle;
    @SerializedName("path")
    public String path;

    public ItemBorder() {
    }

    public ItemBorder(String path) {
        this.path = path;
    }

    public ItemBorder(int color) {
        // During construction arrColor is always null, so this builds a new one-color list.
        if (arrColor == null) {
            arrColor = new ArrayList<>();
        } else {
            arrColor.clear();
        }
        arrColor.add(color);
    }

    /**
     * Replaces any existing colors with the given ones, in order. Calling it with no arguments
     * leaves an empty list.
     */
    public void addColor(int... color) {
        if (arrColor == null) {
            arrColor = new ArrayList<>();
        } else {
            arrColor.clear();
        }
        for (int c : color) {
            arrColor.add(c);
        }
    }

    public void setRadian(boolean radian) {
        this.radian = radian;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }
}
