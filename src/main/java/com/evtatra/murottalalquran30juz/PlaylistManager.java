/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome as a local broadcast whose action starts with getPrefix(). A
 * static playlist field is shared with callers through getPlaylist and setPlaylist; load and
 * expand replace it, while expand and save read it. Each step records a PlaylistStatus in a
 * volatile field, whose name goes into broadcasts, and in shared preferences, which other
 * components query through getStatus and the is... helpers. A CANCEL intent is handled in
 * onStartCommand, which flags the service, the current loader and the current expander while work
 * is in progress.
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

public class PlaylistManager extends IntentService {
  /**
   * Prefix for the action and broadcast names, and also the name of the shared preferences file
   * that holds the stored status.
   */
  private static final String CLASSNAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003682_3df741b855_6d3d127ac7" + "." + "PlaylistManager";
  private static final String ACTION_CANCEL = CLASSNAME + ".action.CANCEL";
  private static final String ACTION_LOAD = CLASSNAME + ".action.LOAD";
  private static final String EXTRA_FILENAME = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String ACTION_EXPAND = CLASSNAME + ".action.EXPAND";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_FILES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String ACTION_SAVE = CLASSNAME + ".action.SAVE";
  private static final String STATUS_KEY = "STATUS";
  private static final String BROADCAST_ERROR = CLASSNAME + ".broadcast.ERROR";

  /**
   * Written on the worker thread without a lock and read from any thread through getPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Mirrors the stored status; broadcastError and the not-loaded broadcast copy its name, so
   * setStatus has to run before them.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because onStartCommand and onDestroy touch the loader and expander on the main thread
   * while onHandleIntent uses them on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Once a CANCEL intent sets this, it is never cleared for this instance, so any later load or
   * expand handled here reports cancellation.
   */
  private volatile boolean cancelled;

  public static String getPrefix() {
    return CLASSNAME + ".";
  }

  static void setPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * These helpers read the stored status rather than the field, so callers need no reference to a
   * running service and get the last state written.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isExpanding(ContextWrapper context) {
    return (getStatus(context) == PlaylistStatus.EXPANDING);
  }

  static Playlist getPlaylist() {
    return currentPlaylist;
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist, so a file loaded through this
   * intent is never reported STALE. The 86400000 ms default in onHandleIntent applies only when
   * the extra is absent.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  public PlaylistManager() {
    super("Audioplayer_1579003682_3df741b855_6d3d127ac7_PlaylistManager");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        final long maxAgeMilliseconds =
            intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        // A null or empty filename skips the read and reports ERROR_LOADING.
        if ((filename != null) && (!"".equals(filename))) {
          Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
          // This check runs after the read. A CANCEL that arrives during loadPlaylist sets
          // cancelled or the loader's state, and either one turns the outcome into
          // CANCELLED_LOADING with an error broadcast, even if a playlist was read. The expander
          // check also covers an expander left over from an earlier expand.
          if (!cancelled
              && ((loader == null) || (!loader.isCancelled()))
              && ((expander == null) || (!expander.isCancelled()))) {
            if (playlist != null) {
              Intent broadcast = new Intent();
              broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // The static playlist is replaced only by a non-null, uncancelled load, and the
              // status stays FRESH as loadPlaylist left it.
              PlaylistManager.currentPlaylist = playlist;
              broadcast.putExtra(EXTRA_FILENAME, filename);
              broadcast.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              broadcastManager.sendBroadcast(broadcast);
            } else {
              Intent broadcast = new Intent();
              broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
              // Carries the status left by loadPlaylist, such as STALE, NOT_FOUND or
              // ERROR_LOADING.
              broadcast.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", status.name());
              broadcast.putExtra(EXTRA_FILENAME, filename);
              broadcastManager.sendBroadcast(broadcast);
            }
          } else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion starts from the playlist left by an earlier load or setPlaylist call. With
        // none, ERROR_EXPANDING is broadcast without a playlist ID.
        final Playlist playlist = PlaylistManager.currentPlaylist;
        if (playlist != null) {
          String playlistId = playlist.id;
          final int descriptionsResId =
              intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes the empty check, so a save can still be requested; savePlaylist
          // then reports ERROR_SAVING.
          final boolean saveAfterExpanding =
              (!"".equals(filename))
                  && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
          Playlist expandedPlaylist = null;
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          } else if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) {
              // The expander is kept in the field before it is used, so a CANCEL in onStartCommand
              // can reach it through cancel().
              expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              if (expander != null) {
                // addTracks takes these arrays in the order files, titles, descriptions, track
                // types.
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] files = resources.getStringArray(filesResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                expander.description = playlist.description;
                expander.author = playlist.author;
                expandedPlaylist =
                    expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Cancellation during addTracks or build takes precedence over a built playlist. Nothing
          // is published, and the static playlist stays the unexpanded one.
          if ((expander != null) && (expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is told before the static playlist is replaced and before the broadcast
            // is sent.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            Intent broadcast = new Intent();
            broadcast.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            PlaylistManager.currentPlaylist = expandedPlaylist;
            broadcast.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            broadcastManager.sendBroadcast(broadcast);
            // Saving comes after the expanded broadcast and moves the status on from EXPANDED to
            // SAVING, then to SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        // Saves whatever the static playlist holds; a null playlist or a missing filename ends as
        // ERROR_SAVING.
        final Playlist playlist = PlaylistManager.currentPlaylist;
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancellation is handled in onStartCommand.
      }
    }
  }

  /**
   * Runs on the main thread as each intent arrives, before IntentService queues it, so a CANCEL
   * takes effect while onHandleIntent is still busy. The CANCEL intent is still passed on and
   * later reaches onHandleIntent, where it does nothing.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // A loader doing a save is left alone on destroy. Only a load that is still pending or running
    // is cancelled.
    if ((status != PlaylistStatus.SAVING)
        && (loader != null)
        && ((loader.isPending()) || (loader.isRunning()))) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Every status change goes through here, so the field and the stored preference stay in step.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    storeStatus(STATUS_KEY, status);
  }

  /**
   * Returns UNKNOWN when nothing is stored yet. A stored string that is not a PlaylistStatus
   * constant name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs =
        contextWrapper.getSharedPreferences(CLASSNAME, 0);
    if (prefs != null) {
      if (prefs.contains(STATUS_KEY)) {
        status =
            PlaylistStatus.valueOf(
                prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
      }
    }
    return status;
  }

  private void storeStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(CLASSNAME, 0);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        // commit writes synchronously, so the status is stored before the next step of
        // onHandleIntent runs.
        editor.commit();
      }
    }
  }

  /**
   * The filename and playlist ID are added only when non-null, so receivers must treat both as
   * optional; the status extra is always present.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }

  private void savePlaylist(Playlist playlist, String filename) {
    if ((playlist == null) || (filename == null) || ("".equals(filename))) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // Replacing the field lets a CANCEL reach this save's loader, while onDestroy leaves it
      // alone as long as the status is SAVING.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      } else {
        try {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastSaved(filename);
        } catch (IOException ioException) {
          ioException.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }

  private void broadcastSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Returns null when the file is stale, missing, failed, or cancelled. A cancelled read is set to
   * CANCELLED_LOADING afterwards by onHandleIntent.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // Taken before the read, so time spent loading does not count toward the file's age.
        long now = System.currentTimeMillis();
        loader.load(this, filename);
        if ((!loader.isCancelled()) && (!loader.hasFailed())) {
          // With a maximum of 86400000 ms, a file saved 90000000 ms ago is stale. A negative age,
          // meaning timestamp is later than now, is also stale.
          long age = (now - loader.timestamp);
          // A maximum age of zero or less disables the age check.
          boolean stale =
              (maxAgeMilliseconds > 0) && ((age < 0) || (age > maxAgeMilliseconds));
          if (stale) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService learns of the playlist here, before onHandleIntent checks for
            // cancellation and publishes it.
            AudioService.onPlaylistLoaded(playlist);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException fileNotFoundException) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioException) {
        ioException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }
}
