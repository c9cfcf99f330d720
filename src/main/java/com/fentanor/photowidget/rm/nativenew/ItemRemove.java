/*
 * Exclusion entry: for the host package pkg, the packages in app are never offered.
 */
package com.fentanor.photowidget.rm.nativenew;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemRemove {
    @SerializedName("pkg")
    public String pkg;
    @SerializedName("app")
    public ArrayList<String> app;
}
