package com.stickercamera.app.model;

import java.util.List;

/** A phone album: its folder and the photos in it. */
public class Album {
    private final String albumUri;
    private final List<PhotoItem> photos;

    public Album(String albumUri, List<PhotoItem> photos) {
        this.albumUri = albumUri;
        this.photos = photos;
    }

    public String getAlbumUri() {
        return albumUri;
    }

    public List<PhotoItem> getPhotos() {
        return photos;
    }
}
