/*
 * Holds one album's settings and photo list in a form Gson can write to and read from JSON, with
 * each field keyed by its SerializedName. The name-only constructor fills in display defaults, and
 * everything else changes through plain getters and setters. The photo list is the one field with
 * extra handling: it is created on first use and replaced by copying, so getArrPhoto never returns
 * null and the album keeps its own list.
 */
package com.fentanor.photowidget.item;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemAlbum {
    @SerializedName("idAlbum")
    private int idAlbum;
    @SerializedName("idWidget")
    private int idWidget;
    @SerializedName("name")
    private String name;
    @SerializedName("arrPhoto")
    private ArrayList<String> arrPhoto;
    @SerializedName("mask")
    private int mask;
    @SerializedName("ratioX")
    private int ratioX;
    @SerializedName("ratioY")
    private int ratioY;
    @SerializedName("round")
    private float round;
    @SerializedName("shadow")
    private boolean shadow;
    @SerializedName("shadowValue")
    private int shadowValue;
    @SerializedName("itemBorder")
    private ItemBorder itemBorder;
    @SerializedName("stepPhoto")
    private int stepPhoto;
    @SerializedName("border")
    private int border;

    /**
     * idAlbum, shadowValue, stepPhoto and border stay 0 and itemBorder stays null. The album
     * starts at ratio 1:1 with a round value of 6.5 and mask -1.
     */
    public ItemAlbum(String name) {
        this.name = name;
        idWidget = 0;
        mask = -1;
        ratioX = 1;
        ratioY = 1;
        round = 6.5f;
        shadow = false;
    }

    public int getIdAlbum() {
        return idAlbum;
    }

    public void setIdAlbum(int id) {
        this.idAlbum = id;
    }

    public int getIdWidget() {
        return idWidget;
    }

    public void setIdWidget(int idWidget) {
        this.idWidget = idWidget;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getArrPhoto() {
        // Created lazily, since a new album, or JSON without "arrPhoto", leaves the field null.
        if (arrPhoto == null) {
            arrPhoto = new ArrayList<>();
        }
        return arrPhoto;
    }

    public void setArrPhoto(ArrayList<String> arrPhoto) {
        if (this.arrPhoto == null) {
            this.arrPhoto = new ArrayList<>();
        }
        // Copies the entries into the album's own list instead of keeping the caller's list, so
        // later edits to the argument do not reach the album.
        this.arrPhoto.clear();
        this.arrPhoto.addAll(arrPhoto);
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    public int getRatioX() {
        return ratioX;
    }

    public int getRatioY() {
        return ratioY;
    }

    public void setRatioX(int ratioX) {
        this.ratioX = ratioX;
    }

    public void setRatioY(int ratioY) {
        this.ratioY = ratioY;
    }

    public float getRound() {
        return round;
    }

    public void setRound(float round) {
        this.round = round;
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public int getShadowValue() {
        return shadowValue;
    }

    public void setShadowValue(int shadowValue) {
        this.shadowValue = shadowValue;
    }

    public ItemBorder getItemBorder() {
        return itemBorder;
    }

    public void setItemBorder(ItemBorder itemBorder) {
        this.itemBorder = itemBorder;
    }

    public int getStepPhoto() {
        return stepPhoto;
    }

    public void setStepPhoto(int stepPhoto) {
        this.stepPhoto = stepPhoto;
    }

    public int getBorder() {
        return border;
    }

    public void setBorder(int border) {
        this.border = border;
    }
}
