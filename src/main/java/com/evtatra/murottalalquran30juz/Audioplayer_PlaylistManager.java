/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a CANCEL intent is acted on as soon as it reaches onStartCommand. Each step records a
 * PlaylistStatus both in a field and in SharedPreferences, so the static readStatus helpers can
 * report progress to callers that hold only a Context. Results go out as local broadcasts carrying
 * the filename, the playlist id or the status name. The static currentPlaylist links the actions:
 * a successful load or expand replaces it, and EXPAND and SAVE both start from it. The loader and
 * expander fields let CANCEL and onDestroy stop work that onHandleIntent started.
 */
package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_PlaylistManager
  extends IntentService
{
  /**
   * SharedPreferences file where writeStatus stores the status under KEY_STATUS and readStatus
   * reads it back.
   */
  private static final String PREFS_NAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_5a88133984_d2a369a79f.PlaylistManager";
  private static final String BROADCAST_PLAYLIST_LOADED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_5a88133984_d2a369a79f.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_5a88133984_d2a369a79f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_5a88133984_d2a369a79f.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_5a88133984_d2a369a79f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_ERROR = "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_5a88133984_d2a369a79f.PlaylistManager.broadcast.ERROR";
  private static final String ACTION_LOAD = "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_5a88133984_d2a369a79f.PlaylistManager.action.LOAD";
  private static final String KEY_STATUS = "STATUS";
  private static final String EXTRA_FILENAME = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME";
  private static Playlist currentPlaylist = null;
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
  /**
   * These are volatile fields because onStartCommand and onDestroy run on the main thread and must
   * see the loader, expander and flag that the worker thread set.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a CANCEL intent, and never cleared again within this instance; onHandleIntent
   * checks it after loading and before expanding.
   */
  private volatile boolean cancelled;
  private volatile PlaylistStatus status;
  private android.support.v4.content.LocalBroadcastManager broadcastManager;
  
  public Audioplayer_PlaylistManager()
  {
    super("Audioplayer_1579003683_5a88133984_d2a369a79f_PlaylistManager");
    status = PlaylistStatus.UNKNOWN;
  }
  
  /**
   * Puts a max age of 0 in the intent, which turns off the staleness check in loadPlaylist, so a
   * saved playlist of any age is accepted.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  /**
   * Returns null on cancel, failure, staleness or any exception. On cancel or failure the status
   * is set to ERROR_LOADING.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist loadedPlaylist = null;
    // The loader is stored in the field before loading, so a CANCEL or onDestroy that arrives
    // during the load can mark it CANCELLED, and the isCancelled check right after load sees that.
    this.loader = new Playlist.PlaylistLoader();
    if (this.loader != null)
    {
      try
      {
        // The time is taken before open, so the age includes none of the open time. Example: max
        // 86,400,000 and timestamp 25 h ago gives an age of 90,000,000, so the playlist is STALE.
        long now = System.currentTimeMillis();
        this.loader.load(this, filename);
        // A cancelled load is first recorded here as ERROR_LOADING; onHandleIntent then finds
        // loader.isCancelled true and overwrites it with CANCELLED_LOADING.
        if (this.loader.isCancelled() || this.loader.hasFailed()) {
        	setStatus(PlaylistStatus.ERROR_LOADING);
        	return loadedPlaylist;
        }
        
        long age = now - this.loader.timestamp;
        // A negative age means timestamp is later than now. This also counts as stale, but only when
        // a positive max age was given.
        if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
          setStatus(PlaylistStatus.STALE);
          return loadedPlaylist;
        }
        // On success AudioService is told about the playlist here, before onHandleIntent runs its
        // cancel checks, so it can hear of a playlist that is then reported as cancelled.
        loadedPlaylist = this.loader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.onPlaylistLoaded(loadedPlaylist);
      }
      catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return loadedPlaylist;
  }
  
  /**
   * Reads the status that any instance last stored, so it works without a running service, and
   * returns UNKNOWN when no entry exists; the stored text must be a PlaylistStatus name, as
   * writeStatus stores it.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
    if ((prefs != null) && 
      (prefs.contains(KEY_STATUS))) {
      status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, status.name()));
      
    }
    
    return status;
  }
  
  public static String getKeyPrefix()
  {
    return PREFS_NAME + ".";
  }
  
  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  
  private void savePlaylist(Playlist playlist, String filename)
  {
    // A null playlist, such as a SAVE with no current playlist, or a null or empty filename skips
    // saving and falls through to ERROR_SAVING plus an error broadcast.
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Replaces the loader field with a loader that saves; the SAVING status set just above is
      // what keeps onDestroy from cancelling it.
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null) {
        return;
      }
      try {
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  
  /**
   * Every status change goes through here, so the field used in broadcasts and the stored value
   * read by readStatus stay in step.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    writeStatus("STATUS", status);
  }
  
  private void broadcastSaved(String filename) {
    Intent i = new Intent();
    i.setAction(BROADCAST_PLAYLIST_SAVED);
    i.addCategory("android.intent.category.DEFAULT");
    
    i.putExtra(EXTRA_FILENAME, filename);
    this.broadcastManager.sendBroadcast(i);
  }
  
  private void writeStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
    if (prefs != null) {
      SharedPreferences.Editor edit = prefs.edit();
      if (edit != null) {
        edit.putString(key, status.name());
        // commit writes synchronously, so the new status is stored before the next step or
        // broadcast runs on this thread.
        edit.commit();
      }
    }
  }
  
  /**
   * The STATUS extra comes from the status field, so each caller sets the failing status first.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent i = new Intent();
    i.setAction(BROADCAST_ERROR);
    i.addCategory("android.intent.category.DEFAULT");
    i.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null) {
      i.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      i.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.broadcastManager.sendBroadcast(i);
  }
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper) {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }
  
  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }
  
  public void onCreate()
  {
    super.onCreate();
    // Every broadcast goes through this manager, so each send depends on onCreate having run
    // first.
    this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }
  
  public void onDestroy()
  {
    // Skipped while status is SAVING, because the loader field then holds the saving loader from
    // savePlaylist.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending()))) {
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    
    if (this.expander != null) {
      if ((this.expander.isRunning()) || (this.expander.isPending())) {
        this.expander.cancel();
      }
    }
    
    super.onDestroy();
  }
  
  /**
   * Runs on the worker thread, one queued intent at a time; an action that matches no branch, such
   * as a queued CANCEL, does nothing.
   */
  protected void onHandleIntent(Intent intent) {
	    if (intent == null)
	    return;
	    
	    String action = intent.getAction();
	    
	    if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_5a88133984_d2a369a79f.PlaylistManager.action.LOAD".equals(action)) {
	      // LOADING is written first, so isLoadingOrExpanding reports true for the whole load.
	      setStatus(PlaylistStatus.LOADING);
	      
	      String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
	      // The one-day default, 86,400,000 ms, applies only when the extra is absent.
	      long maxAgeMillis = intent.getLongExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
	      
	      if ((filename == null) || ("".equals(filename))) {
	        setStatus(PlaylistStatus.ERROR_LOADING);
	        broadcastError(filename, null);
	      } else {
	        Playlist playlist = loadPlaylist(filename, maxAgeMillis);
	        
	        // Cancellation is checked before the result, in this order: the CANCEL flag, the
	        // loader, then whatever expander this instance last made; any of them turns even a
	        // loaded playlist into CANCELLED_LOADING.
	        if (this.cancelled) {
	          setStatus(PlaylistStatus.CANCELLED_LOADING);
	          broadcastError(filename, null);
	        }
	        else if ((this.loader != null) && (this.loader.isCancelled())) {
	          setStatus(PlaylistStatus.CANCELLED_LOADING);
	          broadcastError(filename, null);
	        }
	        else if ((this.expander != null) && (this.expander.isCancelled())) {
	          setStatus(PlaylistStatus.CANCELLED_LOADING);
	          broadcastError(filename, null);
	        }
	        else if (playlist != null) {
	          if (playlist != null) {
	            Intent i = new Intent();
	            i.setAction(BROADCAST_PLAYLIST_LOADED);
	            i.addCategory("android.intent.category.DEFAULT");
	            currentPlaylist = playlist;
	            i.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
	            i.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
	            this.broadcastManager.sendBroadcast(i);
	          }
	        } else {
	          // The status name left by loadPlaylist, such as STALE or NOT_FOUND, tells receivers
	          // why no playlist came back.
	          Intent i = new Intent();
	          i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	          i.addCategory("android.intent.category.DEFAULT");
	          i.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
	          i.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
	          this.broadcastManager.sendBroadcast(i);
	        }
	      }
	    }
	    else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_5a88133984_d2a369a79f.PlaylistManager.action.EXPAND".equals(action)) {
	      setStatus(PlaylistStatus.EXPANDING);
	      Playlist sourcePlaylist = currentPlaylist;
	      if (sourcePlaylist == null) {
	        setStatus(PlaylistStatus.ERROR_EXPANDING);
	        broadcastError(null, null);
	        return;
	      }
	      Playlist expandedPlaylist = null;
	      String sourcePlaylistId = sourcePlaylist.id;
	      
	      Resources resources = null;
	      
	      // All four resource ids are needed: a missing extra stays 0, and getStringArray throws
	      // Resources.NotFoundException for id 0.
	      int charFilesId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID", 0);
	      int charTitlesId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID", 0);
	      int charDescriptionsId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	      int charTypesId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	      
	      String filenameToSaveAs = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
	      
	      // A null filename passes this test because "".equals(null) is false; with the flag set,
	      // savePlaylist then rejects it and reports ERROR_SAVING.
	      boolean shouldSaveAfterExpanding = (!"".equals(filenameToSaveAs)) && (intent.getBooleanExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
	      
	      if (this.cancelled) {
	        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        broadcastError(null, sourcePlaylistId);
	        return;
	      } else if (sourcePlaylist != null) {
	        resources = getResources();
	        if (resources != null) {
	          this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
	          if (this.expander != null) {
	            String[] files = resources.getStringArray(charFilesId);
	            String[] titles = resources.getStringArray(charTitlesId);
	            String[] descriptions = resources.getStringArray(charDescriptionsId);
	            String[] types = resources.getStringArray(charTypesId);
	            
	            // The expanded playlist takes its id and title through the constructor and copies
	            // author, description and artwork from the source.
	            this.expander.author = sourcePlaylist.author;
	            this.expander.description = sourcePlaylist.description;
	            this.expander.artwork = sourcePlaylist.artwork;
	            
	            expandedPlaylist = this.expander.addTracks(files, titles, descriptions, types).build();
	          }
	          
	        }
	      }
	      
	      // The expander is checked before the result, so a playlist built after a CANCEL still
	      // ends as CANCELLED_EXPANDING.
	      if ((this.expander != null) && (this.expander.isCancelled())) {
	        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        broadcastError(null, sourcePlaylistId);
	      }
	      else if (expandedPlaylist != null) {
	        setStatus(PlaylistStatus.EXPANDED);
	        
	        // AudioService receives the expanded playlist here, before currentPlaylist is replaced
	        // below.
	        AudioService.onPlaylistExpanded(expandedPlaylist);
	        if (expandedPlaylist != null) {
	          Intent i = new Intent();
	          i.setAction(BROADCAST_PLAYLIST_EXPANDED);
	          i.addCategory("android.intent.category.DEFAULT");
	          currentPlaylist = expandedPlaylist;
	          i.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
	          this.broadcastManager.sendBroadcast(i);
	        }
	        
	        // The save runs after the expanded broadcast and moves the status on to SAVING, then
	        // to SAVED or ERROR_SAVING.
	        if (shouldSaveAfterExpanding) {
	          savePlaylist(expandedPlaylist, filenameToSaveAs);
	        }
	      }
	      else {
	        setStatus(PlaylistStatus.ERROR_EXPANDING);
	        broadcastError(null, sourcePlaylistId);
	      }
	    }
	    else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_5a88133984_d2a369a79f.PlaylistManager.action.SAVE".equals(action)) {
	      // Saves whatever currentPlaylist holds at this moment, which is the result of the last
	      // successful load or expand, or null, which gives ERROR_SAVING.
	      setStatus(PlaylistStatus.SAVING);
	      Playlist sourcePlaylist = currentPlaylist;
	      String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
	      

	      savePlaylist(sourcePlaylist, filename);
	    }
	  }
  
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      
      // CANCEL is handled on arrival instead of being queued behind running work.
      if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_5a88133984_d2a369a79f.PlaylistManager.action.CANCEL".equals(action)) {
        // The flag, loader and expander are changed here on the main thread while onHandleIntent
        // may still be running on the worker thread.
        this.cancelled = true;
        if (this.loader != null) {
          this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null) {
          this.expander.cancel();
        }
        stopSelf();
      }
    }
    
    // CANCEL is still passed to super, so it is also queued and later reaches onHandleIntent,
    // where no branch matches it.
    return super.onStartCommand(intent, flags, startId);
  }
}
