/*
 * Playlist is a plain holder whose tracks list object is fixed but whose contents and header
 * fields can change. PlaylistLoader writes it with a DataOutputStream in a fixed order, the save
 * time first, and reads it back in exactly that order, keeping its progress in a volatile state
 * field that another thread may set to CANCELLED mid-read. PlaylistExpander fills a new Playlist
 * from parallel string arrays and copies its header fields in only when build is called.
 */
package com.evtatra.murottalalquran30juz;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist and its tracks. PlaylistLoader reads and writes it in the app's private files, and
 * PlaylistExpander builds its tracks from string arrays.
 */
public class Playlist {
  public String id;
  public String title;
  public String description;
  public String author;
  public String artwork;
  public String category;
  public final List<Track> tracks = new ArrayList<>();

  public static class Track {
    public final String file;
    public final String title;
    public final String description;
    public final String type;

    public Track(String file, String title, String description, String type) {
      this.file = file;
      this.title = title;
      this.description = description;
      this.type = type;
    }
  }

  public Playlist(String id, String title) {
    this.id = id;
    this.title = title;
  }

  /**
   * Reads a playlist from, or writes one to, a private file that carries the time it was saved.
   */
  public static class PlaylistLoader {
    public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

    /**
     * Volatile, so a state written on one thread is seen by the loop in load running on another.
     */
    public volatile LoaderState state = LoaderState.PENDING;
    /** When the file was saved, in milliseconds since the epoch. */
    public long timestamp;
    /**
     * Stays null with the no-argument constructor until a load succeeds; save needs it set.
     */
    private Playlist playlist;

    public PlaylistLoader() {
    }

    public PlaylistLoader(Playlist playlist) {
      this.playlist = playlist;
    }

    /** Throws FileNotFoundException when the file is missing. */
    public void load(Context context, String filename) throws IOException {
      // Setting RUNNING overwrites a CANCELLED written before the call, so only a cancel that
      // arrives during the read takes effect.
      state = LoaderState.RUNNING;
      try (DataInputStream in = new DataInputStream(context.openFileInput(filename))) {
        // File layout: the save time as a long, six strings for id, title, description, author,
        // artwork and category, the track count as an int, then four strings per track, in the
        // order save writes them.
        long savedAt = in.readLong();
        Playlist read = new Playlist(in.readUTF(), in.readUTF());
        read.description = in.readUTF();
        read.author = in.readUTF();
        read.artwork = in.readUTF();
        read.category = in.readUTF();
        int count = in.readInt();
        // A cancel stops the loop between tracks; the loader's playlist and timestamp then keep
        // their old values, and the method returns without an exception.
        for (int i = 0; (i < count) && !isCancelled(); i++) {
          read.tracks.add(new Track(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
        }
        if (!isCancelled()) {
          timestamp = savedAt;
          playlist = read;
          state = LoaderState.DONE;
        }
      } catch (IOException e) {
        state = LoaderState.FAILED;
        throw e;
      }
    }

    public void save(Context context, String filename) throws IOException {
      state = LoaderState.RUNNING;
      // The same value goes into the field and the file, so a later load gives back the exact
      // timestamp.
      timestamp = System.currentTimeMillis();
      try (DataOutputStream out =
          new DataOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
        out.writeLong(timestamp);
        for (String s : new String[] {playlist.id, playlist.title, playlist.description,
            playlist.author, playlist.artwork, playlist.category}) {
          // Null header fields are written as empty strings, so a playlist that is saved and
          // loaded again has "" where it had null.
          out.writeUTF(s == null ? "" : s);
        }
        out.writeInt(playlist.tracks.size());
        // Track fields are written as they are, with no null substitution; any string longer than
        // 65535 bytes of modified UTF-8 throws UTFDataFormatException, which marks the loader
        // FAILED.
        for (Track track : playlist.tracks) {
          out.writeUTF(track.file);
          out.writeUTF(track.title);
          out.writeUTF(track.description);
          out.writeUTF(track.type);
        }
        state = LoaderState.DONE;
      } catch (IOException e) {
        state = LoaderState.FAILED;
        throw e;
      }
    }

    public boolean isCancelled() {
      return state == LoaderState.CANCELLED;
    }

    public boolean hasFailed() {
      return state == LoaderState.FAILED;
    }

    public boolean isPending() {
      return state == LoaderState.PENDING;
    }

    public boolean isRunning() {
      return state == LoaderState.RUNNING;
    }

    /**
     * The context is not used; before a successful load this returns whatever playlist the loader
     * was built with, or null.
     */
    public Playlist getPlaylist(Context context) {
      return playlist;
    }
  }

  /**
   * Builds a playlist's tracks from parallel arrays: one track a file. A cancel stops the build.
   */
  public static class PlaylistExpander {
    /**
     * Copied into the playlist only by build, so they may be set at any time before that call.
     */
    public String description;
    public String author;
    public String artwork;
    public String category;
    private final Playlist playlist;
    private volatile boolean started;
    private volatile boolean running;
    private volatile boolean cancelled;

    public PlaylistExpander(String id, String title) {
      playlist = new Playlist(id, title);
    }

    public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
        String[] trackTypes) {
      started = true;
      running = true;
      // One track per entry of files; shorter title, description or type arrays give "" for
      // missing positions, and their extra entries are ignored. For example, three files and two
      // titles give a third track titled "".
      for (int i = 0; (i < files.length) && !cancelled; i++) {
        // Tracks accumulate across calls, so calling addTracks twice appends the second batch
        // after the first.
        playlist.tracks.add(new Track(files[i], item(titles, i), item(descriptions, i),
            item(trackTypes, i)));
      }
      return this;
    }

    /** Returns null once cancelled. */
    public Playlist build() {
      // running stays true from addTracks until build, even after the loop has ended.
      running = false;
      // A cancel at any point before build discards the result, even when every track was added.
      if (cancelled) {
        return null;
      }
      playlist.description = description;
      playlist.author = author;
      playlist.artwork = artwork;
      playlist.category = category;
      // Returns the same instance on every call, so a second build also sees changes made to the
      // first result.
      return playlist;
    }

    public void cancel() {
      cancelled = true;
    }

    public boolean isCancelled() {
      return cancelled;
    }

    public boolean isPending() {
      // Pending only until addTracks starts or a cancel arrives, whichever comes first.
      return !started && !cancelled;
    }

    public boolean isRunning() {
      return running;
    }

    private static String item(String[] values, int i) {
      return (i < values.length) ? values[i] : "";
    }
  }
}
