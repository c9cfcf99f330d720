/*
 * Gson-mapped root of the native-ad config: host packages that hide the view, candidate apps, and
 * exclusion lists for each host package.
 */
package com.fentanor.photowidget.rm.nativenew;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AdsNativeItem {
    @SerializedName("gone")
    public ArrayList<String> gone;
    @SerializedName("apps")
    public ArrayList<ItemNative> apps;
    @SerializedName("remove")
    public ArrayList<ItemRemove> remove;
}
