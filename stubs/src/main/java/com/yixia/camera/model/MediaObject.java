// Stand-in for the Yixia recording model: the parts of one take and its output paths.
package com.yixia.camera.model;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;

public class MediaObject implements Serializable {
    public static class MediaPart implements Serializable {
        public int index;
        public String mediaPath;
        public int cameraId;
        public long startTime;
        public long endTime;
        public boolean recording;

        public int getDuration() {
            return (int) ((recording ? System.currentTimeMillis() : endTime) - startTime);
        }
    }

    private final String mKey;
    private final String mOutputDirectory;
    private final LinkedList<MediaPart> mMediaList = new LinkedList<>();

    /**
     * The bitrate argument is dropped in this stub, while the library's MediaObject keeps it.
     */
    public MediaObject(String key, String path, int videoBitrate) {
        mKey = key;
        mOutputDirectory = path;
    }

    public MediaPart buildMediaPart(int cameraId) {
        MediaPart part = new MediaPart();
        part.index = mMediaList.isEmpty() ? 0 : mMediaList.getLast().index + 1;
        part.mediaPath = mOutputDirectory + File.separator + part.index + ".mp4";
        part.cameraId = cameraId;
        mMediaList.add(part);
        return part;
    }

    public void removePart(MediaPart part) {
        mMediaList.remove(part);
        new File(part.mediaPath).delete();
    }

    public LinkedList<MediaPart> getMedaParts() {
        return mMediaList;
    }

    public int getDuration() {
        int duration = 0;
        for (MediaPart part : mMediaList) {
            duration += part.getDuration();
        }
        return duration;
    }

    public String getOutputTempVideoPath() {
        return mOutputDirectory + File.separator + mKey + ".mp4";
    }

    public String getOutputVideoPath() {
        return mOutputDirectory + File.separator + mKey + "_out.mp4";
    }

    public void deleteAll() {
        for (MediaPart part : mMediaList) {
            new File(part.mediaPath).delete();
        }
        mMediaList.clear();
    }
}
