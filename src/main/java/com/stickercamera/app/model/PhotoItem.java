package com.stickercamera.app.model;

/** A picture or video in a phone album; a video has a video path and a duration in ms. */
public class PhotoItem {
    private String imageUri;
    private String videoPath;
    private long duration;
    private boolean checked;

    public PhotoItem(String imageUri) {
        this.imageUri = imageUri;
    }

    public PhotoItem(String imageUri, String videoPath, long duration) {
        this.imageUri = imageUri;
        this.videoPath = videoPath;
        this.duration = duration;
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isVideo() {
        return videoPath != null && videoPath.length() > 0;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
