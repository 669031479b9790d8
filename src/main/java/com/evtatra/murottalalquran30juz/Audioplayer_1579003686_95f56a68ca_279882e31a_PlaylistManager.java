/*
 * Runs a queued background service that loads, expands and saves one playlist at a time and
 * reports each outcome by local broadcast. LOAD, EXPAND and SAVE intents reach onHandleIntent on
 * the worker thread in arrival order. CANCEL is caught in onStartCommand on the main thread, so it
 * takes effect while a job is still running. The playlist from the latest successful load or
 * expansion lives in the static currentPlaylist, so EXPAND and SAVE depend on an earlier LOAD or
 * setCurrentPlaylist. Each status change is kept in a field for broadcasts and written to shared
 * preferences, where the static checks read it without a service instance.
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

public class Audioplayer_1579003686_95f56a68ca_279882e31a_PlaylistManager
  extends IntentService
{
  /**
   * Shared across service instances and with callers of the static accessors. Here it is replaced
   * only after a successful load or expansion, or by setCurrentPlaylist.
   */
  private static Playlist currentPlaylist = null;
  private LocalBroadcastManager broadcastManager;
  /**
   * Set only from onStartCommand on the main thread and read by the worker thread, hence volatile.
   * Nothing here clears it, so once set it holds for the rest of this instance's life.
   */
  private volatile boolean cancelled;
  /**
   * The expander and loader are written by the worker thread and read by onStartCommand and
   * onDestroy on the main thread, so those methods can cancel the job in progress.
   */
  private volatile Playlist.PlaylistExpander playlistExpander;
  private volatile Playlist.PlaylistLoader playlistLoader;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Audioplayer_1579003686_95f56a68ca_279882e31a_PlaylistManager()
  {
    super("Audioplayer_1579003686_95f56a68ca_279882e31a_PlaylistManager");
  }
  
  /**
   * Builds a LOAD request with a maximum age of 0, which turns off the staleness check in
   * loadPlaylist, so the loaded file is accepted whatever its timestamp.
   */
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager.action.LOAD", null, context, Audioplayer_1579003686_95f56a68ca_279882e31a_PlaylistManager.class);
    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }
  
  /**
   * Returns the loaded playlist, or null with the status set to STALE, NOT_FOUND or ERROR_LOADING;
   * only a fresh load is passed to AudioService.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    playlistLoader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader loader = playlistLoader;
    Playlist playlist = null;
    if (loader != null)
    {
      PlaylistStatus errorStatus;
      try
      {
        // Taken before loading, so age is measured from the start of the load. Example: with
        // maxAgeMillis 86400000 and a timestamp 90000000 ms before now, age is 90000000, which
        // exceeds the limit, so the status is STALE and null is returned.
        long now = System.currentTimeMillis();
        playlistLoader.load(this, fileName);
        if ((!playlistLoader.isCancelled()) && (!playlistLoader.hasFailed()))
        {
          long age = now - playlistLoader.timestamp;
          // A positive maximum age rejects playlists that are too old or dated in the future
          if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
          {
            setStatus(PlaylistStatus.STALE);
            return playlist;
          }
          playlist = playlistLoader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(playlist);
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
        // If the loader was cancelled or failed, this returns null and sets the status to
        // ERROR_LOADING.
        return playlist;
      }
      catch (FileNotFoundException notFoundException)
      {
        // A missing file maps to NOT_FOUND. This catch has to stay ahead of the IOException one,
        // since FileNotFoundException is a subclass and Java rejects a catch it can never reach.
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        errorStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(errorStatus);
    }
    return playlist;
  }
  
  /**
   * Reads the status last written by setStatus, giving UNKNOWN when nothing is stored yet. valueOf
   * throws on a string that names no constant, but putStatus only ever writes name().
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = wrapper.getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager", 0);
    if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS"))) {
      playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }
  
  public static String getActionPrefix()
  {
    return "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager.";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  /**
   * Writes the playlist through a new loader and broadcasts PLAYLIST_SAVED. A null playlist, a
   * null or empty file name, or an IOException all end in ERROR_SAVING and an error broadcast
   * carrying the file name.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      playlistLoader = new Playlist.PlaylistLoader(playlist);
      if (playlistLoader == null) {
        return;
      }
      try
      {
        playlistLoader.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * The field feeds the status extras of broadcasts, and the preferences feed the static checks.
   * broadcastError reads the field, so setStatus must run before it.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    putStatus("STATUS", newStatus);
  }
  
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoading(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSaving(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
  
  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
    broadcastManager.sendBroadcast(intent);
  }
  
  private void putStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences sharedPreferences = getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager", 0);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so a static status check made right afterwards sees the new
        // value.
        editor.commit();
      }
    }
  }
  
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", status.name());
    // File name and id are added only when known, so receivers must expect either extra to be
    // absent.
    if (fileName != null) {
      intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
  
  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast method uses this manager, and intents are handled only after onCreate has
    // run.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // The loader is marked cancelled only when the status is not SAVING, so a save running when
    // the service is destroyed is left alone. The expander is cancelled in either case.
    if ((status != PlaylistStatus.SAVING) && (playlistLoader != null) && ((playlistLoader.isRunning()) || (playlistLoader.isPending()))) {
      playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if ((playlistExpander != null) && ((playlistExpander.isRunning()) || (playlistExpander.isPending()))) {
      playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
        // When the extra is missing, the maximum age defaults to 86400000 ms (24 hours);
        // createLoadIntent always supplies 0 instead.
        long maxAgeMillis = intent.getLongExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName != null) && (!"".equals(fileName)))
        {
          Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
          // A cancel that arrived during the load replaces the status set by loadPlaylist with
          // CANCELLED_LOADING.
          if ((!cancelled) && ((playlistLoader == null) || (!playlistLoader.isCancelled())) && ((playlistExpander == null) || (!playlistExpander.isCancelled())))
          {
            if (playlist != null)
            {
              Intent loadedIntent = new Intent();
              loadedIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager.broadcast.PLAYLIST_LOADED");
              loadedIntent.addCategory("android.intent.category.DEFAULT");
              // The static playlist changes only on success, so a failed or stale load keeps the
              // previous one for EXPAND and SAVE.
              currentPlaylist = playlist;
              loadedIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
              loadedIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
              broadcastManager.sendBroadcast(loadedIntent);
              return;
            }
            // Not cancelled but null: the status extra tells receivers whether the file was STALE,
            // NOT_FOUND or failed to load.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
            notLoadedIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", status.name());
            notLoadedIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
            broadcastManager.sendBroadcast(notLoadedIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        // A null or empty file name is rejected before any loader is created.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }
      if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion builds on whatever the static playlist holds. Without one, the request ends in
        // ERROR_EXPANDING and an error broadcast with no id.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist != null)
        {
          String playlistId = sourcePlaylist.id;
          boolean saveAfterExpanding = false;
          int filesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
          // A null file name also passes the empty check. Example: SAVE_AFTER_EXPANDING true with
          // no FILENAME sets the flag, and savePlaylist then rejects the null name with
          // ERROR_SAVING after the expansion broadcast.
          if ((!"".equals(fileName)) && (intent.getBooleanExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))) {
            saveAfterExpanding = true;
          }
          Playlist expandedPlaylist = null;
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, sourcePlaylist.id);
            return;
          }
          else
          {
            Resources resources = getResources();
            if (resources != null)
            {
              // The expander takes the source id and title, and the lines below copy author,
              // artwork, description and category before the four resource arrays are passed to
              // addTracks.
              playlistExpander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
              if (playlistExpander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                Playlist.PlaylistExpander expander = playlistExpander;
                expander.author = sourcePlaylist.author;
                expander.artwork = sourcePlaylist.artwork;
                expander.description = sourcePlaylist.description;
                expander.category = sourcePlaylist.category;
                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // Checked after the build because a CANCEL can arrive on the main thread while addTracks
          // runs; a cancelled expander overrides any built result.
          if ((playlistExpander != null) && (playlistExpander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // Receives the expanded playlist, before currentPlaylist is replaced by the same
            // one.
            AudioService.onPlaylistExpanded(expandedPlaylist);
            Intent expandedIntent = new Intent();
            expandedIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            expandedIntent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = expandedPlaylist;
            expandedIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            broadcastManager.sendBroadcast(expandedIntent);
            // The save runs only after the expanded broadcast, so receivers get PLAYLIST_EXPANDED
            // before PLAYLIST_SAVED or the save error.
            if (saveAfterExpanding)
            {
              savePlaylist(expandedPlaylist, fileName);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager.action.SAVE".equals(action))
      {
        // SAVE writes whatever the static playlist holds; a null one ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME"));
      }
      // Cancel requests are handled in onStartCommand
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // The flags are set here, outside the queue, so they change at once while a job may still be
    // running on the worker thread.
    if ((intent != null) && ("com.evtatra.murottalalquran30juz.Audioplayer_1579003686_95f56a68ca_279882e31a.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      cancelled = true;
      if (playlistLoader != null) {
        playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }
      stopSelf();
    }
    // The CANCEL intent is still passed on and queued, but onHandleIntent matches no branch for
    // it.
    return super.onStartCommand(intent, flags, startId);
  }
}
