/*
 * Looks up the artist, album and genre of a track file on a new thread for each start call, and
 * delivers the outcome on the main looper. load checks that the path is a file, reads the tags
 * with MediaMetadataRetriever, and posts one runnable. That runnable calls either onLoaded, or
 * onError followed by onFailure. cancel only suppresses that delivery; the background read still
 * runs to the end.
 */
package com.evtatra.murottalalquran30juz;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Reads the tags of a track's file off the main thread and hands the result to its listener on
 * the main thread. A failure also runs onFailure there.
 */
final class AudioInfoLoader {
    /** There is no file to read. */
    static final int ERROR_NO_FILE = -1;
    /** The file could not be read. */
    static final int ERROR_UNREADABLE = -3;

    interface LoadListener {
        void onLoaded(MediaInfo info);

        void onError(String message, int code);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String path;
    private final LoadListener listener;
    private final Runnable onFailure;
    private volatile boolean cancelled;

    AudioInfoLoader(String path, LoadListener listener, Runnable onFailure) {
        this.path = path;
        this.listener = listener;
        this.onFailure = onFailure;
    }

    void start() {
        new Thread(this::load, "AudioInfoLoader").start();
    }

    void cancel() {
        cancelled = true;
    }

    private void load() {
        MediaInfo info = null;
        String message;
        int code;
        // A null path, a missing path or a directory skips the retriever entirely.
        if (path == null || !new File(path).isFile()) {
            message = "No file to read: " + path;
            code = ERROR_NO_FILE;
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                // A readable file with none of the three tags still counts as loaded, with a
                // MediaInfo whose track info is null.
                boolean tagged = artist != null || album != null || genre != null;
                info = new MediaInfo(tagged ? new TrackInfo(blankIfNull(artist), blankIfNull(album), blankIfNull(genre)) : null);
            } catch (RuntimeException e) {
                // info stays null: the file could not be read.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            // These are set on the success path too, but they are used only when info is null.
            message = "Unable to read " + path;
            code = ERROR_UNREADABLE;
        }
        final MediaInfo result = info;
        // cancelled is checked on the main thread at delivery, so a cancel made on the main thread
        // before this runnable runs drops the result.
        handler.post(() -> {
            if (cancelled) return;
            if (result != null) {
                listener.onLoaded(result);
            } else {
                listener.onError(message, code);
                // onFailure runs after onError, on the main thread.
                onFailure.run();
            }
        });
    }

    private static String blankIfNull(String value) {
        return value == null ? "" : value;
    }
}
