/*
 * Gson-mapped ad candidate: its texts, the icon and cover image sources, the target package, and
 * num, its relative weight in ViewNative's random pick.
 */
package com.fentanor.photowidget.rm.nativenew;

import com.google.gson.annotations.SerializedName;

public class ItemNative {
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("icon")
    public String icon;
    @SerializedName("cover")
    public String cover;
    @SerializedName("pkg")
    public String pkg;
    @SerializedName("num")
    public int num;
}
