/*
 * Filled by Gson from the keys pkg, nam and img; it has no setters, so a key missing from the JSON
 * leaves its field null.
 */
package com.fentanor.photowidget.myads;

import com.google.gson.annotations.SerializedName;

/**
 * One advertised app of ActivityAds' remote list.
 */
public class ItemAds {
    @SerializedName("pkg")
    private String pkg;
    @SerializedName("nam")
    private String nam;
    @SerializedName("img")
    private String img;

    public String getPkg() {
        return pkg;
    }

    public String getNam() {
        return nam;
    }

    public String getImg() {
        return img;
    }
}
