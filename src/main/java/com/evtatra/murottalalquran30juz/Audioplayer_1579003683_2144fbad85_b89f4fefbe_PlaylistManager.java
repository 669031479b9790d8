/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * choosing the work by intent action, and reports each outcome as a local broadcast. Every step
 * records a PlaylistStatus in shared preferences through updateStatus, so the static
 * isLoading-style helpers can read progress from other components. The playlist being worked on
 * lives in a static field, which the loaded and expanded broadcasts set and which EXPAND and SAVE
 * read, so EXPAND needs an earlier LOAD or setCurrentPlaylist. CANCEL is handled in onStartCommand
 * on the main thread, which flags the active loader and expander while the worker is still busy.
 */
package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579003683_2144fbad85_b89f4fefbe_PlaylistManager extends IntentService
{
  /**
   * All action and broadcast strings below start with this prefix; the extra keys use a different,
   * shorter prefix.
   */
  public static String getActionPrefix() {
    return "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager.";
  }

  /**
   * Volatile because the worker thread replaces it on each load and save, while onStartCommand and
   * onDestroy read it on the main thread to cancel it.
   */
  private volatile Playlist.PlaylistLoader playlistStore;
  /**
   * Set only by EXPAND; like playlistStore it is read on the main thread to cancel a running
   * build.
   */
  private volatile Playlist.PlaylistExpander playlistBuilder;
  /**
   * Static, so other classes can read it without a service instance, and it keeps its value after
   * this IntentService stops.
   */
  private static Playlist currentPlaylist;
  /**
   * In-memory copy of the last status; broadcastError and broadcastPlaylistNotLoaded send its
   * name, so updateStatus must run before them.
   */
  private volatile PlaylistStatus status;
  /**
   * Set only by a CANCEL intent, and nothing in this class clears it.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;

  public Audioplayer_1579003683_2144fbad85_b89f4fefbe_PlaylistManager()
  {
    super("Audioplayer_1579003683_2144fbad85_b89f4fefbe_PlaylistManager");

    // Preferences are untouched until the first updateStatus, so readStatus still returns whatever
    // an earlier instance stored.
    this.status = PlaylistStatus.UNKNOWN;
  }

  /**
   * A max age of 0 turns off the staleness check, so the file loads whatever its age; without this
   * extra onHandleIntent would use one day.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager.action.LOAD", null, context, Audioplayer_1579003683_2144fbad85_b89f4fefbe_PlaylistManager.class);

    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

    return intent;
  }

  /**
   * Returns null when the load is cancelled, fails, is stale or throws. A cancelled or failed load
   * sets ERROR_LOADING here when it failed, and no status when cancelled.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;

    // The loader is stored in the field before load runs, so a CANCEL arriving mid-load can mark
    // this same object cancelled.
    this.playlistStore = new Playlist.PlaylistLoader();

    if (this.playlistStore != null) {
      try
      {
        // Age is measured from before the file I/O. Example: timestamp 5000 ms before now with max
        // age 86400000 gives age 5000, which is fresh; a timestamp after now gives a negative age
        // and counts as stale.
        long now = System.currentTimeMillis();

        this.playlistStore.load(this, filename);

        // A cancelled load sets no status here; onHandleIntent reports it as CANCELLED_LOADING.
        if (!this.playlistStore.isCancelled()) {
          if (!this.playlistStore.hasFailed()) {
            long fileAgeMillis = now - this.playlistStore.timestamp;

            // A non-positive max age disables the staleness check.
            if ((maxAgeMillis <= 0L) || ((fileAgeMillis >= 0L) && (fileAgeMillis <= maxAgeMillis))) {
              playlist = this.playlistStore.getPlaylist(this);

              updateStatus(PlaylistStatus.FRESH);

              // AudioService gets the playlist before currentPlaylist is set, which happens later
              // in broadcastPlaylistLoaded.
              AudioService.onPlaylistLoaded(playlist);
            }
            else
            {
              updateStatus(PlaylistStatus.STALE);
            }
          }
          else updateStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        // FileNotFoundException is a subclass of IOException, so it must be caught first to get
        // NOT_FOUND instead of ERROR_LOADING.
        updateStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();

        updateStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Reads the same private preferences file that saveStatus writes and returns UNKNOWN when no
   * status was ever stored; valueOf throws if the stored string is not a constant name.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = contextWrapper.getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager", 0);

    if ((prefs != null) &&
      (prefs.contains("STATUS")))
      result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

    return result;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Needs a non-null playlist and a non-empty filename; otherwise it skips straight to
   * ERROR_SAVING and an error broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    boolean saved = false;

    if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
      updateStatus(PlaylistStatus.SAVING);

      // Replaces any earlier loader; onDestroy leaves it alone while status is SAVING.
      this.playlistStore = new Playlist.PlaylistLoader(playlist);

      if (this.playlistStore == null) {
        return;
      }

      try {
        this.playlistStore.save(this, filename);

        updateStatus(PlaylistStatus.SAVED);

        broadcastPlaylistSaved(filename);

        saved = true;
      } catch (IOException e) {
        e.printStackTrace();
      }

    }

    // Covers both rejected input and an IOException thrown by save.
    if (!saved) {
      updateStatus(PlaylistStatus.ERROR_SAVING);

      broadcastError(filename, null);
    }
  }

  /**
   * The field is updated before the write, and commit writes synchronously, so readStatus sees the
   * new value once this returns.
   */
  private void updateStatus(PlaylistStatus status) {
    this.status = status;

    saveStatus("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();

    intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager.broadcast.PLAYLIST_SAVED");

    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);

    this.broadcastManager.sendBroadcast(intent);
  }

  /**
   * The key is always "STATUS" in this class.
   */
  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager", 0);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Filename and playlist id are added only when non-null: LOAD failures pass the filename, and
   * EXPAND failures pass the source playlist id.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();

    intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager.broadcast.ERROR");

    intent.addCategory("android.intent.category.DEFAULT");

    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());

    if (filename != null) intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);

    if (playlistId != null) intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlistId);

    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as loading too, so this is true during either step.
   */
  static boolean isLoading(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);

    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);

    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    // Every broadcast helper uses this manager, so they work only after onCreate, which runs
    // before any intent is handled.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // Stop unfinished work unless a save is in progress.
    if ((this.status != PlaylistStatus.SAVING) && 
      (this.playlistStore != null) && 
      ((this.playlistStore.isPending()) || (this.playlistStore.isRunning()))) {
      this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if ((this.playlistBuilder != null) && 
      ((this.playlistBuilder.isPending()) || (this.playlistBuilder.isRunning()))) {
      this.playlistBuilder.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // A null intent is ignored.
    if (intent != null) {
      String filename = null;
      String pluralPlaylistId = null;
      int filesResId = 0;
      int titlesResId = 0;
      int descriptionsResId = 0;
      int trackTypesResId = 0;
      boolean saveAfterExpanding = false;
      Playlist playlist = null;

      String action = intent.getAction();

      if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager.action.LOAD".equals(action)) {
        updateStatus(PlaylistStatus.LOADING);

        filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
        // Defaults to one day (86400000 ms) when the extra is absent.
        long maxAgeMillis = intent.getLongExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if ((filename != null) && (!"".equals(filename))) {
          playlist = loadPlaylist(filename, maxAgeMillis);

          // Cancellation is checked before the result, so a playlist that loaded but was cancelled
          // afterwards is reported as cancelled and never becomes current.
          if ((this.cancelled) || ((this.playlistStore != null) && (this.playlistStore.isCancelled())) || ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled()))) {
            updateStatus(PlaylistStatus.CANCELLED_LOADING);

            broadcastError(filename, null);
          } else if (playlist != null) {
            broadcastPlaylistLoaded(filename, playlist);
          }
          else {
            // A null result without cancellation means NOT_FOUND, STALE or ERROR_LOADING, and that
            // status goes out in the broadcast.
            broadcastPlaylistNotLoaded(filename);
          }
        }
        else {
          // A null or empty filename fails without touching the file system.
          updateStatus(PlaylistStatus.ERROR_LOADING);

          broadcastError(filename, null);
        }
      }
      else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager.action.EXPAND".equals(action)) {
        updateStatus(PlaylistStatus.EXPANDING);

        // The source is the static current playlist left by an earlier LOAD or EXPAND or by
        // setCurrentPlaylist.
        Playlist sourcePlaylist = getCurrentPlaylist();

        if (sourcePlaylist != null) {
          pluralPlaylistId = sourcePlaylist.id;
          // All four ids must name string-array resources; a missing extra leaves 0, and
          // getStringArray throws for it.
          filesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID", 0);
          titlesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID", 0);
          descriptionsResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          trackTypesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
          // A null filename passes this test because "".equals(null) is false, so the later
          // savePlaylist rejects it with ERROR_SAVING.
          saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

          playlist = null;

          // Checked once before building; a cancel during the build is caught by the builder's
          // isCancelled check below.
          if (this.cancelled) {
            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);

            broadcastError(null, sourcePlaylist.id);
            return;
          } else if (sourcePlaylist != null) {
            Resources res = getResources();

            if (res != null) {
              // The expander takes the source id and title; description, artwork, author and
              // category are copied onto it below.
              this.playlistBuilder = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);

              if (this.playlistBuilder != null)
              {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);

                this.playlistBuilder.description = sourcePlaylist.description;
                this.playlistBuilder.artwork = sourcePlaylist.artwork;
                this.playlistBuilder.author = sourcePlaylist.author;
                this.playlistBuilder.category = sourcePlaylist.category;

                // The four arrays are matched in the order files, titles, descriptions, track
                // types.
                playlist = this.playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }

          }

          // A cancelled builder is reported as cancelled even if build returned a playlist.
          if ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled())) {
            updateStatus(PlaylistStatus.CANCELLED_EXPANDING);

            broadcastError(null, pluralPlaylistId);
          } else if (playlist != null) {
            // The broadcast sets the expanded playlist as current before the optional save, so
            // status moves EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
            updateStatus(PlaylistStatus.EXPANDED);

            // AudioService is passed the expanded playlist.
            AudioService.onPlaylistExpanded(playlist);

            broadcastPlaylistExpanded(playlist);

            if (saveAfterExpanding) savePlaylist(playlist, filename);
          }
          else
          {
            updateStatus(PlaylistStatus.ERROR_EXPANDING);

            broadcastError(null, pluralPlaylistId);
          }
        }
        else
        {
          // With no current playlist the error broadcast carries neither a filename nor an id.
          updateStatus(PlaylistStatus.ERROR_EXPANDING);

          broadcastError(null, null);
        }
      }
      else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager.action.SAVE".equals(action)) {
        // savePlaylist sets SAVING again when its input is valid.
        updateStatus(PlaylistStatus.SAVING);

        filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");

        // Saves whatever the static current playlist holds; if it is null the result is
        // ERROR_SAVING.
        savePlaylist(getCurrentPlaylist(), filename);
      }
      else
      {
        // Cancellation is handled in onStartCommand.
        "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager.action.CANCEL".equals(action);
      }
    }
  }

  private void broadcastPlaylistLoaded(String filename, Playlist playlist)
  {
    if (playlist != null) {
      Intent intent = new Intent();

      intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager.broadcast.PLAYLIST_LOADED");

      intent.addCategory("android.intent.category.DEFAULT");

      // The current playlist is set before sending, so receivers that call getCurrentPlaylist see
      // the new one.
      setCurrentPlaylist(playlist);

      intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);

      intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

      this.broadcastManager.sendBroadcast(intent);
    }
  }

  private void broadcastPlaylistNotLoaded(String filename) {
    Intent intent = new Intent();

    intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

    intent.addCategory("android.intent.category.DEFAULT");

    // Carries the status left by loadPlaylist, which tells receivers why nothing was loaded.
    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());

    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);

    this.broadcastManager.sendBroadcast(intent);
  }

  private void broadcastPlaylistExpanded(Playlist playlist)
  {
    if (playlist != null) {
      Intent intent = new Intent();

      intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

      intent.addCategory("android.intent.category.DEFAULT");

      // The expanded playlist replaces the one it was built from.
      setCurrentPlaylist(playlist);

      intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

      this.broadcastManager.sendBroadcast(intent);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();

      if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_2144fbad85_b89f4fefbe.PlaylistManager.action.CANCEL".equals(action)) {
        this.cancelled = true;

        if (this.playlistStore != null) {
          this.playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (this.playlistBuilder != null) this.playlistBuilder.cancel();

        // Stopping the service leads to onDestroy, which also cancels any pending or running
        // loader and expander.
        stopSelf();
      }
    }

    // CANCEL is still passed on and queued, and it does nothing when onHandleIntent reaches it.
    return super.onStartCommand(intent, flags, startId);
  }
}
