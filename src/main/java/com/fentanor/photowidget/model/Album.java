/*
 * Realm-persisted album record holding a name, a photo count, a thumbnail Photo and integers for
 * widget type, widget id and current photo id, read and written through plain getters and setters.
 */
package com.fentanor.photowidget.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Album extends RealmObject {
    @PrimaryKey
    int id;
    String albumName;
    int numberPhoto;
    Photo thumbnail;
    int widgetType;
    int widgetId;
    int currentPhotoId;

    /**
     * widgetId and currentPhotoId start at -1 rather than Java's default 0, so an unset value
     * differs from a real id of 0. Realm also needs this public no-argument constructor.
     */
    public Album() {
        widgetId = -1;
        currentPhotoId = -1;
    }

    public int getId() {
        return id;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getNumberPhoto() {
        return numberPhoto;
    }

    public Photo getThumbnail() {
        return thumbnail;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setNumberPhoto(int numberPhoto) {
        this.numberPhoto = numberPhoto;
    }

    public void setThumbnail(Photo thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setCurrentPhotoId(int currentPhotoId) {
        this.currentPhotoId = currentPhotoId;
    }

    public int getCurrentPhotoId() {
        return currentPhotoId;
    }

}
