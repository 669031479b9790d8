/*
 * Keeps a size-bounded, in-memory index of cached tracks and serializes it to and from a stream.
 * Every setter goes through the private item helper, which creates missing entries and calls
 * makeRoom first, so setting a value on an unknown name can evict another entry. Lookups through
 * getItem never add entries: an unknown name yields a fresh empty item. write and read use the
 * same field order, so the two must change together. merge folds a loaded map into this one.
 */
package com.evtatra.murottalalquran30juz;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The index of one cache file: a CacheItem for each track, by its name (the track's address).
 * Its files live in one directory under the app's files. It holds at most size items: when full,
 * the oldest item without a file goes, or else the oldest downloaded one, whose file is deleted.
 * Items in the middle of a download are kept. Its methods are synchronized, as the saver reads
 * it on its own thread.
 */
public class AudioCacheMap {
    public interface FileDeleteListener {
        void onFileDeleted(String uri, String path, boolean success);
    }

    /** Stands for "no map". */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /** Told of every status change. */
    public AudioCacheManager.StatusListener statusListener;
    /** Told when a file of an item that had to go has been deleted. */
    public FileDeleteListener deleteListener;
    /**
     * This is the item count at which makeRoom removes one entry before the next is added. When
     * every entry is queued or downloading, nothing is removed and the map grows past it.
     */
    private final int size;
    /** In insertion order, oldest first. */
    private final Map<String, CacheItem> items = new LinkedHashMap<>();

    public AudioCacheMap(int size, FileDeleteListener deleteListener) {
        this.size = size;
        this.deleteListener = deleteListener;
    }

    public String getDirectory() {
        return new File(AudioplayerApplication.getContext().getFilesDir(), "audio_cache").getPath();
    }

    /** The name's hash keeps apart tracks of the same file name from different addresses. */
    public String createPath(String name) {
        // For example, an address ending in a segment track.mp3 gives a file named after the hex
        // of name.hashCode() followed by _track.mp3, inside audio_cache. An address with no path
        // segment gives the hex alone.
        String last = Uri.parse(name).getLastPathSegment();
        String file = Integer.toHexString(name.hashCode()) + (last != null ? "_" + last : "");
        return new File(getDirectory(), file).getPath();
    }

    public synchronized boolean contains(String name) {
        return items.containsKey(name);
    }

    public synchronized boolean isCached(String name) {
        CacheItem item = items.get(name);
        return item != null && item.downloaded;
    }

    public synchronized CacheItem getItem(String name) {
        CacheItem item = items.get(name);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized String getPath(String name) {
        return getItem(name).path;
    }

    public synchronized String getFileName(String name) {
        String path = getPath(name);
        // An item with no path holds an empty string, which gives an empty name here.
        return path.length() > 0 ? new File(path).getName() : "";
    }

    public synchronized CacheItem.Status getStatus(String name) {
        return getItem(name).status;
    }

    public synchronized void setPath(String name, String path) {
        item(name).path = path;
    }

    public synchronized void setDownloaded(String name, boolean downloaded) {
        item(name).downloaded = downloaded;
    }

    public synchronized void setPriority(String name, int priority) {
        item(name).priority = priority;
    }

    public synchronized void setStatus(String name, CacheItem.Status status) {
        CacheItem item = item(name);
        // The listener hears only real changes, so setting the same status again is silent.
        if (item.status != status) {
            item.status = status;
            // The listener runs while this map's lock is held.
            if (statusListener != null) statusListener.onStatusChanged(name, status);
        }
    }

    public synchronized void setPriorityStatus(String name, int priority, CacheItem.Status status) {
        setPriority(name, priority);
        setStatus(name, status);
    }

    /** Takes in the other map's items. An item of this map keeps its file unless the other's has one. */
    public synchronized void merge(AudioCacheMap other) {
        // This map's lock is taken first, then the other's.
        synchronized (other) {
            for (Map.Entry<String, CacheItem> entry : other.items.entrySet()) {
                CacheItem mine = items.get(entry.getKey());
                CacheItem theirs = entry.getValue();
                // Their item is copied unless mine is downloaded and theirs is not. If the name is
                // absent here, theirs is copied. If theirs is downloaded, it overwrites mine. If
                // neither is downloaded, theirs wins. If only mine is downloaded, mine is kept.
                if (mine == null || theirs.downloaded || !mine.downloaded) {
                    // item() may evict another entry through makeRoom when this map is already
                    // full.
                    CacheItem item = item(entry.getKey());
                    item.path = theirs.path;
                    item.status = theirs.status;
                    item.priority = theirs.priority;
                    item.downloaded = theirs.downloaded;
                }
            }
        }
    }

    synchronized void write(OutputStream stream) throws IOException {
        DataOutputStream out = new DataOutputStream(stream);
        // The format is the item count, then for each item, in insertion order: name, path, status
        // name, priority and downloaded flag. read depends on exactly this order.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.path);
            // Status is stored by name, so renaming a constant makes older files fail in valueOf.
            out.writeUTF(item.status.name());
            out.writeInt(item.priority);
            out.writeBoolean(item.downloaded);
        }
        out.flush();
    }

    static AudioCacheMap read(InputStream stream, int size) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        // The loaded map starts with neither a delete listener nor a status listener.
        AudioCacheMap map = new AudioCacheMap(size, null);
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // When the file holds more entries than size, item() evicts during the read. An
            // evicted downloaded entry has its file deleted, just as at runtime.
            CacheItem item = map.item(in.readUTF());
            item.path = in.readUTF();
            item.status = CacheItem.Status.valueOf(in.readUTF());
            item.priority = in.readInt();
            item.downloaded = in.readBoolean();
        }
        return map;
    }

    /** The name's item, added if missing. */
    private CacheItem item(String name) {
        CacheItem item = items.get(name);
        if (item == null) {
            makeRoom();
            item = CacheItem.empty();
            items.put(name, item);
        }
        return item;
    }

    /**
     * Picks the entry to remove in one pass, in insertion order. The first entry that is neither
     * queued nor downloading and is not downloaded wins at once; failing that, the first
     * downloaded one is taken. For example, with size 3 and items A downloaded, B downloading and
     * C not downloaded, C is removed. If all entries are queued or downloading, nothing is
     * removed.
     */
    private void makeRoom() {
        if (items.size() < size) return;
        Map.Entry<String, CacheItem> oldest = null;
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            if (item.status == CacheItem.Status.QUEUED || item.status == CacheItem.Status.DOWNLOADING) continue;
            if (!item.downloaded) {
                oldest = entry;
                break;
            }
            if (oldest == null) oldest = entry;
        }
        if (oldest == null) return;
        final String name = oldest.getKey();
        // The entry leaves the map at once. Its file is deleted later by FileDeleteTask, and
        // deleteListener hears the result with the name and path.
        final CacheItem item = items.remove(name);
        // An item that is not downloaded, or that has an empty path, is dropped without any file
        // deletion.
        if (item.downloaded && item.path.length() > 0) {
            new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                @Override
                public void onComplete(boolean success) {
                    if (deleteListener != null) deleteListener.onFileDeleted(name, item.path, success);
                }
            }).execute(item.path);
        }
    }
}
