/*
 * Realm-persisted photo holding an int id and album id, an orientation code, the image as raw
 * bytes and a uri string. The uri field is the one added by the schema migration from version 1.
 */
package com.fentanor.photowidget.model;

import io.realm.RealmObject;

public class Photo extends RealmObject {
    int id;
    int albumId;
    int photoOrientCode;
    byte[] photoByteArr;
    String uri;

    public Photo() {
    }

    public int getId() {
        return id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public byte[] getPhotoByteArr() {
        return photoByteArr;
    }

    public int getPhotoOrientCode() {
        return photoOrientCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setPhotoByteArr(byte[] photoByteArr) {
        this.photoByteArr = photoByteArr;
    }

    public void setPhotoOrientCode(int photoOrientCode) {
        this.photoOrientCode = photoOrientCode;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
