/*
 * Runs playlist work requested through intents: LOAD reads a playlist file through a
 * PlaylistLoader, EXPAND builds a new playlist from the current one plus four string-array
 * resources, and SAVE writes the current playlist to a file. Results leave as local broadcasts
 * (loaded, not loaded, expanded, saved, error), and AudioService is told of each loaded or
 * expanded playlist. The static currentPlaylist passes work between operations: LOAD and EXPAND
 * replace it, while EXPAND and SAVE read it. CANCEL is handled on the main thread in
 * onStartCommand, so loader, expander, cancelled and status are volatile fields shared with the
 * worker thread.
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

/**
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread. Every status
 * change is also written to shared preferences, so the static checks below work from any
 * component, even while the service is not running.
 */
public class Audioplayer_1579003687_beb8402599_68a6b2a880_PlaylistManager
  extends IntentService
{
  private static final String PREFIX = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.";
  /**
   * Static, so it outlives any one service instance. It is replaced only after a successful load
   * or expansion.
   */
  private static Playlist currentPlaylist = null;
  private LocalBroadcastManager broadcastManager;
  /**
   * Kept in a field so onStartCommand and onDestroy, on the main thread, can mark it CANCELLED
   * while the worker thread uses it; savePlaylist reuses this same field.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  /**
   * Mirrors the last value passed to setStatus. broadcastError reads it for its STATUS extra, so
   * the status must be set before an error is broadcast.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1579003687_beb8402599_68a6b2a880_PlaylistManager()
  {
    super("Audioplayer_1579003687_beb8402599_68a6b2a880_PlaylistManager");
  }

  /**
   * A maximum age of 0 disables the staleness check in loadPlaylist, because that check applies
   * only to a positive limit. An intent without this extra gets a one-day limit (86400000 ms)
   * instead.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.action.LOAD", null, context, Audioplayer_1579003687_beb8402599_68a6b2a880_PlaylistManager.class);
    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Returns the loaded playlist, or null when the file is stale, missing, unreadable, failed or
   * cancelled, having set the matching status in each case. It neither broadcasts nor touches
   * currentPlaylist; onHandleIntent does both.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist playlist = null;
    if (this.loader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        // A cancelled loader is reported here as ERROR_LOADING; onHandleIntent then overwrites
        // that with CANCELLED_LOADING.
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // a positive maximum age marks older (or future-dated) files as stale
          long age = now - this.loader.timestamp;
          // Example: with maxAgeMillis 86400000 and a timestamp 90000000 ms before now, age is
          // 90000000, above the limit, so the status becomes STALE and null is returned without
          // building the playlist.
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        else
          setStatus(PlaylistStatus.ERROR_LOADING);
        return playlist;
      }
      catch (FileNotFoundException e)
      {
        // FileNotFoundException is a subclass of IOException, so this catch must stay first or a
        // missing file would be reported as ERROR_LOADING.
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }

  /**
   * Reads the persisted status rather than the instance field, so it answers from any component
   * and gives UNKNOWN when nothing is stored yet. Enum.valueOf throws IllegalArgumentException if
   * the stored text is not a PlaylistStatus name.
   */
  static PlaylistStatus readStatus(ContextWrapper context)
  {
    SharedPreferences prefs;
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    prefs = context.getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager", 0);
    if ((prefs != null) && (prefs.contains("STATUS")))
    {
      return Enum.valueOf(PlaylistStatus.class, prefs.getString("STATUS", status.name()));
    }
    else
    {
      return status;
    }
  }

  public static String getPrefix()
  {
    return PREFIX;
  }

  /**
   * Lets another component provide the playlist that a later EXPAND or SAVE works on, without a
   * LOAD.
   */
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist, or a null or empty filename, ends in ERROR_SAVING and an error broadcast
   * before anything is written. The playlist is wrapped in a new loader held in this.loader; while
   * status is SAVING, onDestroy leaves that loader alone.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Updates the field and the persisted copy together. saveStatus uses commit, which writes
   * synchronously, so readStatus elsewhere sees the new value once this returns.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void broadcastSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(intent);
  }

  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences prefs = getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager", 0);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }

  /**
   * filename and playlistId are added only when non-null; the STATUS extra carries whatever
   * setStatus last stored.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * Each check does its own shared-preferences read through readStatus, so it reflects the last
   * persisted status even after the service has stopped.
   */
  static boolean isExpanding(ContextWrapper context)
  {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context)
  {
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // IntentService calls onCreate before delivering any intent, so broadcastManager is set before
    // onHandleIntent or a broadcast helper uses it.
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A pending or running loader is marked CANCELLED unless a save is under way; an active
    // expander is cancelled in every case.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isPending()) || (this.loader.isRunning())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isPending()) || (this.expander.isRunning())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
        long maxAgeMillis = intent.getLongExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);
          // Cancellation through the flag, the loader or a leftover expander overrides any result:
          // status becomes CANCELLED_LOADING and no playlist is published, even after a successful
          // load.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
          }
          if (playlist != null)
          {
            Intent loaded = new Intent();
            loaded.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.broadcast.PLAYLIST_LOADED");
            loaded.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = playlist;
            loaded.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
            loaded.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(loaded);
            return;
          }
          // No playlist and no cancellation: the STATUS extra gives the reason, for example STALE,
          // NOT_FOUND or ERROR_LOADING.
          Intent notLoaded = new Intent();
          notLoaded.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          notLoaded.addCategory("android.intent.category.DEFAULT");
          notLoaded.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
          notLoaded.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
          this.broadcastManager.sendBroadcast(notLoaded);
          return;
        }
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = currentPlaylist;
        if (playlist != null)
        {
          String playlistId = playlist.id;
          // Each ID defaults to 0, which is never a valid resource ID, and getStringArray throws
          // Resources.NotFoundException for an unknown ID, so callers must supply all four.
          int filesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
          // A null filename passes this test; savePlaylist then rejects it with ERROR_SAVING after
          // the expansion has been reported.
          boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
          Playlist expandedPlaylist = null;
          // The cancel flag is checked once, before building; a cancel during the build is caught
          // through the expander below.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else
          {
            if (playlist != null)
            {
              Resources resources = getResources();
              if (resources != null)
              {
                // The new playlist keeps the current one's id and title and copies its
                // description, artwork, author and category; only the tracks come from the
                // resource arrays.
                this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                if (this.expander != null)
                {
                  String[] files = resources.getStringArray(filesResId);
                  String[] titles = resources.getStringArray(titlesResId);
                  String[] descriptions = resources.getStringArray(descriptionsResId);
                  String[] trackTypes = resources.getStringArray(trackTypesResId);
                  this.expander.description = playlist.description;
                  this.expander.artwork = playlist.artwork;
                  this.expander.author = playlist.author;
                  this.expander.category = playlist.category;
                  expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                }
              }
            }
          }
          // A cancel during the build discards the result, even if build returned a playlist.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            // AudioService is notified, currentPlaylist replaced and EXPANDED broadcast before the
            // optional save, so a failed save sets ERROR_SAVING after success was already
            // announced.
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(expandedPlaylist);
            Intent expanded = new Intent();
            expanded.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            expanded.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = expandedPlaylist;
            expanded.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            this.broadcastManager.sendBroadcast(expanded);
            if (saveAfterExpanding) {
              savePlaylist(expandedPlaylist, filename);
            }
            return;
          }
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.action.SAVE".equals(action))
      {
        // savePlaylist sets SAVING again and ends in SAVED or ERROR_SAVING; a null currentPlaylist
        // gives ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME"));
        return;
      }
      "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.action.CANCEL".equals(action);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // cancel requests act at once instead of waiting in the worker queue
    if ((intent != null) && ("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      // stopSelf leads to onDestroy, which repeats the loader and expander cancellation.
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
