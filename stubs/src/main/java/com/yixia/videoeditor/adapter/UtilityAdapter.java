// Stand-in for the Yixia FFmpeg JNI adapter: runs each command with the system's ffmpeg, one
// process per tag; like the library it overwrites outputs and never asks on stdin.
package com.yixia.videoeditor.adapter;

import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilityAdapter {
    private static final Map<String, Process> sRunning = new HashMap<>();

    public static int FFmpegRun(String tag, String cmd) {
        List<String> args = split(cmd);
        if (args.isEmpty() || !args.get(0).equals("ffmpeg")) {
            args.add(0, "ffmpeg");
        }
        args.addAll(1, Arrays.asList("-y", "-nostdin"));
        Process process;
        try {
            process = new ProcessBuilder(args).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return -1;
        }
        synchronized (sRunning) {
            sRunning.put(tag, process);
        }
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return -1;
        } finally {
            synchronized (sRunning) {
                sRunning.remove(tag, process);
            }
        }
    }

    public static boolean FFmpegIsRunning(String tag) {
        synchronized (sRunning) {
            Process process = sRunning.get(tag);
            return process != null && process.isAlive();
        }
    }

    public static void FFmpegKill(String tag) {
        synchronized (sRunning) {
            Process process = sRunning.get(tag);
            if (process != null) {
                process.destroy();
            }
        }
    }

    // Splits the line as a shell does: spaces part words, quotes group them and are dropped.
    private static List<String> split(String cmd) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean inWord = false;
        char quote = 0;
        for (char ch : cmd.toCharArray()) {
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                } else {
                    word.append(ch);
                }
            } else if (ch == '"' || ch == '\'') {
                quote = ch;
                inWord = true;
            } else if (Character.isWhitespace(ch)) {
                if (inWord) {
                    words.add(word.toString());
                    word.setLength(0);
                    inWord = false;
                }
            } else {
                word.append(ch);
                inWord = true;
            }
        }
        if (inWord) {
            words.add(word.toString());
        }
        return words;
    }

    /**
     * This and freeFilterParser do nothing in this stub, while in the library both are native
     * calls.
     */
    public static void initFilterParser() {
    }

    public static void freeFilterParser() {
    }

    /**
     * This stub reads the rotation through the platform's MediaMetadataRetriever instead of the
     * library's native code, and gives 0 when it cannot be read.
     */
    public static int VideoGetMetadataRotate(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
