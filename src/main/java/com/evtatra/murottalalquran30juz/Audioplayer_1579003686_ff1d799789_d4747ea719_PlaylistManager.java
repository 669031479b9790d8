/*
 * Runs playlist loading, expanding and saving as background work: callers send LOAD, EXPAND, SAVE
 * or CANCEL intents, and onHandleIntent handles them one at a time on the worker thread. Results
 * go out as local broadcasts whose extras carry the filename, playlist id or status. Each status
 * change is kept in a field and also written to shared preferences, so the static getStatus and
 * is… checks can read it from any context without a service instance. The playlist in use lives in
 * a static field shared with callers, and a successful load or expand replaces it just before its
 * success broadcast. CANCEL is acted on in onStartCommand, ahead of the queue: it marks the loader
 * and expander cancelled and sets a flag that onHandleIntent checks afterwards.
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

public class Audioplayer_1579003686_ff1d799789_d4747ea719_PlaylistManager extends IntentService {
  /**
   * Gives the same string as ACTION_PREFIX, so callers outside the class can build or match action
   * names.
   */
  public static String getActionPrefix() {
    return "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_ff1d799789_d4747ea719.PlaylistManager.";
  }

  private static final String ACTION_PREFIX = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_ff1d799789_d4747ea719.PlaylistManager.";
  /**
   * Extra keys use a shorter prefix than actions and broadcasts, so a receiver must read extras
   * with exactly these keys.
   */
  private static final String EXTRA_PREFIX = "com.evtatra.murottalalquran30juz.PlaylistManager.";
  private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  private static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
  private static final String BROADCAST_PREFIX = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_ff1d799789_d4747ea719.PlaylistManager.broadcast.";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
  private static final String PREFS_NAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_ff1d799789_d4747ea719.PlaylistManager";
  private static final String PREFS_KEY_STATUS = "STATUS";
  /**
   * Static, so it outlives each service instance and is shared through getCurrentPlaylist and
   * setCurrentPlaylist. Here it is replaced only by a successful load or expand.
   */
  private static Playlist currentPlaylist;
  /**
   * These are volatile because onStartCommand and onDestroy run on the main thread, while
   * onHandleIntent changes them on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Once CANCEL sets it, it stays true for this instance, so any later LOAD or EXPAND handled by
   * the same instance reports a cancellation.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager localBroadcastManager;

  public Audioplayer_1579003686_ff1d799789_d4747ea719_PlaylistManager() {
    super("Audioplayer_1579003686_ff1d799789_d4747ea719_PlaylistManager");
  }

  /**
   * The max age of 0 makes loadPlaylist accept a file of any age. A LOAD intent without this extra
   * falls back to one day in onHandleIntent.
   */
  static final Intent createLoadIntent(final Context calling_app_context, final String filename) {
    final Intent i = new Intent(ACTION_LOAD, null, calling_app_context, Audioplayer_1579003686_ff1d799789_d4747ea719_PlaylistManager.class);
    i.putExtra(EXTRA_FILENAME, filename);
    i.putExtra(EXTRA_MAX_AGE, 0L);
    return i;
  }

  /**
   * Returns a playlist only if the load was not cancelled, did not fail, and the file is young
   * enough. A cancelled or failed load with no exception sets ERROR_LOADING.
   */
  private Playlist loadPlaylist(final String filename, final long maxAge) {
    Playlist p = null;

    // Kept in the field so that onStartCommand and onDestroy can mark it cancelled while load is
    // running.
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // The time is read before loading, so a slow load does not add to the file's age.
        final long currentTime = System.currentTimeMillis();
        loader.load(this, filename);
        if (!loader.isCancelled() && !loader.hasFailed()) {
          // Example: saved at 1,000 and now 90,000,000 gives an age of 89,999,000 ms, which is
          // over 86,400,000, so STALE. A timestamp later than now gives a negative age, which is
          // STALE unless maxAge is 0 or less.
          final long fileAge = currentTime - loader.timestamp;
          // A maxAge of zero or less accepts a file of any age
          if (maxAge <= 0L || (fileAge >= 0L && fileAge <= maxAge)) {
            p = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // The service gets the playlist here, before broadcastPlaylistLoaded makes it current
            // and notifies receivers.
            AudioService.onPlaylistLoaded(p);
          } else {
            // The file is older than maxAge
            setStatus(PlaylistStatus.STALE);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (final FileNotFoundException e) {
        // A missing file is told apart from other read errors, and receivers see which one through
        // the status extra of the NOT_LOADED broadcast.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (final IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return p;
  }

  /**
   * Reads the status that setStatus persisted, so it works even when the service is not running.
   * With nothing stored it returns UNKNOWN, and valueOf throws IllegalArgumentException if the
   * stored text names no constant.
   */
  static final PlaylistStatus getStatus(final ContextWrapper calling_app_context) {
    PlaylistStatus ps = PlaylistStatus.UNKNOWN;

    final SharedPreferences prefs = calling_app_context.getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
      ps = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    return ps;
  }

  static final Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static final void setCurrentPlaylist(final Playlist p) {
    currentPlaylist = p;
  }

  /**
   * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING. Otherwise the
   * status moves from SAVING to SAVED or ERROR_SAVING, and each outcome is broadcast.
   */
  private void savePlaylist(final Playlist p, final String filename) {
    if (p == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // Replacing the loader field with a saving loader matters for onDestroy, which leaves the
      // loader alone while the status is SAVING.
      loader = new Playlist.PlaylistLoader(p);
      if (loader != null) {
        try {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastPlaylistSaved(filename);
        } catch (final IOException ioe) {
          ioe.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }

  /**
   * These checks read the persisted status rather than the field, so callers need only a context,
   * not the service.
   */
  static final boolean isExpanding(final ContextWrapper calling_app_context) {
    return getStatus(calling_app_context) == PlaylistStatus.EXPANDING;
  }

  static final boolean isLoadingOrExpanding(final ContextWrapper calling_app_context) {
    final PlaylistStatus ps = getStatus(calling_app_context);
    return (ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING);
  }

  static final boolean isSavingOrExpanding(final ContextWrapper calling_app_context) {
    final PlaylistStatus ps = getStatus(calling_app_context);
    return (ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Created here because every broadcast is sent from onHandleIntent, which runs only after
    // onCreate.
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A save in progress is left to finish so that the file write is not cut short. A pending or
    // running load is marked cancelled.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
      // Tell the loader to cancel itself!
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    if (expander != null && (expander.isPending() || expander.isRunning())) {
      // Tell the expander to cancel itself!
      expander.cancel();
    }

    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(final Intent i) {
    // IntentService hands intents here one at a time on its worker thread, so a LOAD, EXPAND and
    // SAVE never overlap within one instance.
    if (i != null) {
      final String action = i.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        final String filename = i.getStringExtra(EXTRA_FILENAME); 
        // A missing extra means one day (86,400,000 ms), but createLoadIntent always sets it to 0.
        final long maxAge = i.getLongExtra(EXTRA_MAX_AGE, 86400000L);
        if (filename != null && !"".equals(filename)) {
          final Playlist p = loadPlaylist(filename, maxAge);
          // Cancellation wins over the load result. No LOADED broadcast is sent and the current
          // playlist is not replaced, though loadPlaylist may already have passed a playlist to
          // AudioService.
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else {
            if (p == null) {
              // The status extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
              final Intent loadFailureIntent = new Intent();
              loadFailureIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              loadFailureIntent.addCategory(Intent.CATEGORY_DEFAULT);
              loadFailureIntent.putExtra(EXTRA_STATUS, status.name());
              loadFailureIntent.putExtra(EXTRA_FILENAME, filename);
              localBroadcastManager.sendBroadcast(loadFailureIntent);
            } else {
              broadcastPlaylistLoaded(p, filename);              
            }
          }
        } else {
          // A null or empty filename never reaches the loader and is reported as ERROR_LOADING.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expanding always starts from the current playlist. If there is none, ERROR_EXPANDING is
        // broadcast without an id.
        final Playlist base = Audioplayer_1579003686_ff1d799789_d4747ea719_PlaylistManager.getCurrentPlaylist();
        if (base != null) {
          // The id is captured now so that error broadcasts after expansion still carry the base
          // playlist's id.
          final String playlist_id = base.id;
          Playlist p = null;

          // A resource id missing from the intent defaults to 0, which names no resource, so
          // getStringArray below throws Resources.NotFoundException.
          final int filesResId = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descResId = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int typesResId = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = i.getStringExtra(EXTRA_FILENAME);
          // An empty filename turns saving off, but a null one does not. With a null filename,
          // savePlaylist reports ERROR_SAVING after the EXPANDED broadcast.
          final boolean saveAfterExpanding = "".equals(filename) ? false : i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          // A CANCEL that was already received stops the expansion before any resources are read.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, base.id);
            return;
          } else if (base != null) {
            final Resources res = this.getResources();
            if (res != null) {
              expander = new Playlist.PlaylistExpander(base.id, base.title);
              if (expander != null) {
                final String[] files = res.getStringArray(filesResId);
                final String[] titles = res.getStringArray(titlesResId);
                final String[] descriptions = res.getStringArray(descResId);
                final String[] trackTypes = res.getStringArray(typesResId);
                final Playlist.PlaylistExpander currentExpander = expander;
                // The tracks from the four arrays are added to a new expander named after the base
                // playlist, and build yields p.
                p = currentExpander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }

          // A cancel that arrived during addTracks or build reports CANCELLED_EXPANDING even if p
          // was built, and the base stays current.
          if ((expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist_id);
          } else if (p != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is given the expanded playlist; currentPlaylist becomes p inside
            // broadcastPlaylistExpanded.
            AudioService.onPlaylistExpanded(p);
            broadcastPlaylistExpanded(p);
            // Saving runs only after the EXPANDED broadcast, so receivers see the new playlist
            // before its SAVED or error broadcast.
            if (saveAfterExpanding) {
              savePlaylist(p, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlist_id);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // Saves whatever playlist is current. If there is none, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(Audioplayer_1579003686_ff1d799789_d4747ea719_PlaylistManager.getCurrentPlaylist(), i.getStringExtra(EXTRA_FILENAME));
      } else if (ACTION_CANCEL.equals(action)) {
        // Nothing to do since the cancel is handled beforehand (in onStartCommand)
      }
    }
  }
  
  @Override
  public int onStartCommand(final Intent i, final int flags, final int startId) {
    // This runs on the main thread before the intent is queued, so a cancel takes effect while an
    // earlier intent is still being handled rather than waiting behind it.
    if (i != null && ACTION_CANCEL.equals(i.getAction())) {
        cancelled = true;
        
        // Cancel any loader/expander!
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null) {
          expander.cancel();
        }
        
        // Stopping the service leads to onDestroy, which also cancels a pending or running
        // expander and any loader that is not saving.
        stopSelf();
    }
    
    // The CANCEL intent is still queued by the superclass and reaches onHandleIntent, where it
    // does nothing.
    return super.onStartCommand(i, flags, startId);
  }

  /**
   * Every status change goes to both the field, which the broadcasts read, and shared preferences,
   * which the static checks read.
   */
  private void setStatus(final PlaylistStatus ps) {
    status = ps;
    saveStatus(PREFS_KEY_STATUS, ps);
  }

  private void saveStatus(final String key, final PlaylistStatus value) {
    final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      final SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putString(key, value.name());
        // commit writes to storage before returning, unlike apply.
        prefsEditor.commit();
      }
    }
  }

  private void broadcastPlaylistLoaded(final Playlist p, final String filename) {
    final Intent loadSuccessIntent = new Intent();
    loadSuccessIntent.setAction(BROADCAST_PLAYLIST_LOADED);
    loadSuccessIntent.addCategory(Intent.CATEGORY_DEFAULT);

    if (p != null) {
      // The playlist is made current before sending, so receivers that call getCurrentPlaylist get
      // the new one. A null playlist sends nothing.
      Audioplayer_1579003686_ff1d799789_d4747ea719_PlaylistManager.setCurrentPlaylist(p);
      loadSuccessIntent.putExtra(EXTRA_FILENAME, filename);
      loadSuccessIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
      localBroadcastManager.sendBroadcast(loadSuccessIntent);
    }
  }

  private void broadcastPlaylistExpanded(final Playlist p) {
    final Intent expandSuccessIntent = new Intent();
    expandSuccessIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
    expandSuccessIntent.addCategory(Intent.CATEGORY_DEFAULT);

    if (p != null) {
      // As with loading, the playlist becomes current before receivers hear of it.
      Audioplayer_1579003686_ff1d799789_d4747ea719_PlaylistManager.setCurrentPlaylist(p);
      expandSuccessIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
      localBroadcastManager.sendBroadcast(expandSuccessIntent);
    }
  }

  private void broadcastPlaylistSaved(final String filename) {
    final Intent saveSuccessIntent = new Intent();
    saveSuccessIntent.setAction(BROADCAST_PLAYLIST_SAVED);
    saveSuccessIntent.addCategory(Intent.CATEGORY_DEFAULT);
    saveSuccessIntent.putExtra(EXTRA_FILENAME, filename);
    localBroadcastManager.sendBroadcast(saveSuccessIntent);
  }

  private void broadcastError(final String filename, final String playlist_id) {
    final Intent errorIntent = new Intent();
    errorIntent.setAction(BROADCAST_ERROR);
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Carries the status set just before the call, which tells receivers which step failed, for
    // example CANCELLED_LOADING or ERROR_SAVING.
    errorIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      errorIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlist_id != null) {
      errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
    }
    localBroadcastManager.sendBroadcast(errorIntent);
  } 
}
