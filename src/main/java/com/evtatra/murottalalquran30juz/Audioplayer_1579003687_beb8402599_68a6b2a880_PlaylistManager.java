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
 * change is also written to shared preferences, so the static is... checks below work from any
 * component, even while the service is not running.
 */
public class Audioplayer_1579003687_beb8402599_68a6b2a880_PlaylistManager
  extends IntentService
{
  private static final String PREFIX = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.";
  /**
   * Static, so it outlives a single service instance. It is replaced only after a successful load
   * or expand, and SAVE writes whatever it holds.
   */
  private static Playlist currentPlaylist = null;
  private LocalBroadcastManager broadcastManager;
  /**
   * These four fields are volatile because onStartCommand and onDestroy run on the main thread
   * while onHandleIntent runs on the worker thread.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1579003687_beb8402599_68a6b2a880_PlaylistManager()
  {
    super("Audioplayer_1579003687_beb8402599_68a6b2a880_PlaylistManager");
  }

  /**
   * A maximum age of 0 turns off the staleness check, so a file of any age is read.
   */
  static Intent createLoadIntent(Context paramContext, String filename)
  {
    Intent localIntent = new Intent("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.action.LOAD", null, paramContext,Audioplayer_1579003687_beb8402599_68a6b2a880_PlaylistManager.class);
    localIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
    localIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }

  /**
   * Returns null when the file is stale, not found, unreadable, cancelled or failed. The caller
   * checks cancellation afterwards, and that check takes priority over the result.
   */
  private Playlist loadPlaylist(String filename, long paramLong)
  {
    this.loader = new Playlist.PlaylistLoader();
    Playlist.PlaylistLoader localLoader = this.loader;
    Playlist localPlaylist = null;
    if (localLoader != null)
    {
      PlaylistStatus localPlaylistStatus;
      try
      {
        // The clock is read before opening, so the age is measured from the start of the request.
        long l1 = System.currentTimeMillis();
        this.loader.load(this, filename);
        if ((!this.loader.isCancelled()) && (!this.loader.hasFailed()))
        {
          // a positive maximum age marks older (or future-dated) files as stale
          long l2 = l1 - this.loader.timestamp;
          // With a maximum age of 86400000 and a file stamped 90000000 ms ago, the age 90000000
          // exceeds the limit and the file is STALE. A timestamp in the future gives a negative
          // age and is also STALE.
          if ((paramLong > 0L) && ((l2 < 0L) || (l2 > paramLong)))
          {
            setStatus(PlaylistStatus.STALE);
            return localPlaylist;
          }
          localPlaylist = this.loader.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          AudioService.onPlaylistLoaded(localPlaylist);
        }
        else
          setStatus(PlaylistStatus.ERROR_LOADING);
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        localPlaylistStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localPlaylistStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(localPlaylistStatus);
    }
    return localPlaylist;
  }

  /**
   * A missing key gives UNKNOWN. The stored string must be an exact PlaylistStatus name, because
   * Enum.valueOf throws IllegalArgumentException otherwise. saveStatus always stores name().
   */
  static PlaylistStatus readStatus(ContextWrapper paramContextWrapper)
  {
    SharedPreferences localSharedPreferences;
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    localSharedPreferences = paramContextWrapper.getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
    {
      return (PlaylistStatus) Enum.valueOf(PlaylistStatus.class, localSharedPreferences.getString("STATUS", localPlaylistStatus.name()));
    }
    else
    {
      return localPlaylistStatus;
    }
  }

  public static String getPrefix()
  {
    return PREFIX;
  }

  static void setCurrentPlaylist(Playlist paramPlaylist)
  {
    currentPlaylist = paramPlaylist;
  }

  /**
   * A null playlist or a null or empty filename skips writing and ends in ERROR_SAVING. The error
   * broadcast then carries the filename only if it is non-null.
   */
  private void savePlaylist(Playlist paramPlaylist, String filename)
  {
    if ((paramPlaylist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(paramPlaylist);
      if (this.loader == null)
        return;
      try
      {
        if (false)
          throw (IOException) null;
        this.loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, (String)null);
  }

  /**
   * The field feeds broadcastError and onDestroy. The preference feeds readStatus in other
   * components. Both must change together.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    this.status = paramPlaylistStatus;
    saveStatus("STATUS", paramPlaylistStatus);
  }

  private void broadcastSaved(String filename)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  private void saveStatus(String key, PlaylistStatus paramPlaylistStatus)
  {
    SharedPreferences localSharedPreferences = getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(key, paramPlaylistStatus.name());
        // commit writes synchronously, so a readStatus call right after setStatus already sees the
        // new value.
        localEditor.commit();
      }
    }
  }

  private void broadcastError(String filename, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    // The status comes from the field, so setStatus has to run before every broadcastError call.
    localIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      localIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
    if (paramString2 != null)
      localIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    this.broadcastManager.sendBroadcast(localIntent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper paramContextWrapper)
  {
    return readStatus(paramContextWrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = readStatus(paramContextWrapper);
    return (localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A save in progress is left to finish. Only loading and expanding work is cancelled here.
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
        // LOADING is stored before the filename is checked. A missing or empty filename then falls
        // through to ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
        // Without the extra, files older than one day (86400000 ms) count as stale.
        long paramLong = intent.getLongExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist localPlaylist1 = loadPlaylist(filename, paramLong);
          // An expander left cancelled by an earlier EXPAND also makes this load report
          // CANCELLED_LOADING.
          if ((this.cancelled) || ((this.loader != null) && (this.loader.isCancelled())) || ((this.expander != null) && (this.expander.isCancelled())))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
          }
          if (localPlaylist1 != null)
          {
            Playlist localPlaylist2 = localPlaylist1;
            if (localPlaylist2 != null)
            {
              Intent localIntent5 = new Intent();
              localIntent5.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.broadcast.PLAYLIST_LOADED");
              localIntent5.addCategory("android.intent.category.DEFAULT");
              // The playlist is published before the broadcast is sent, so receivers calling
              // getCurrentPlaylist see the new one.
              currentPlaylist = localPlaylist2;
              localIntent5.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
              localIntent5.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", localPlaylist2.id);
              this.broadcastManager.sendBroadcast(localIntent5);
              return;
            }
            return;
          }
          Intent localIntent4 = new Intent();
          localIntent4.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          localIntent4.addCategory("android.intent.category.DEFAULT");
          // The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
          localIntent4.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
          localIntent4.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
          this.broadcastManager.sendBroadcast(localIntent4);
          return;
        }
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.action.EXPAND".equals(action))
      {
        // Expanding builds on currentPlaylist. Without one, the error broadcast carries neither a
        // filename nor a playlist id.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist localPlaylist3 = currentPlaylist;
        if (localPlaylist3 != null)
        {
          String str = localPlaylist3.id;
          // An absent extra stays 0, which is not a resource id that getStringArray can resolve.
          // All four ids must be supplied.
          int filesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
          // A null filename passes this test. savePlaylist then rejects it with ERROR_SAVING.
          boolean bool = (!"".equals(filename)) && (intent.getBooleanExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
          Playlist localPlaylist4;
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, localPlaylist3.id);
            localPlaylist4 = null;
            return;
          }
          else
          {
            localPlaylist4 = null;
            if (localPlaylist3 != null)
            {
              Resources localResources = getResources();
              localPlaylist4 = null;
              if (localResources != null)
              {
                Playlist.PlaylistExpander localPlaylistExpander = new Playlist.PlaylistExpander(localPlaylist3.id, localPlaylist3.title);
                this.expander = localPlaylistExpander;
                localPlaylist4 = null;
                if (this.expander != null)
                {
                  String[] files = localResources.getStringArray(filesResId);
                  String[] titles = localResources.getStringArray(titlesResId);
                  String[] descriptions = localResources.getStringArray(descriptionsResId);
                  String[] trackTypes = localResources.getStringArray(trackTypesResId);
                  Playlist.PlaylistExpander localPlaylistExpander2 = this.expander;
                  // Name, id and the other metadata come from the current playlist. Only the
                  // tracks come from the resource arrays.
                  localPlaylistExpander2.description = localPlaylist3.description;
                  localPlaylistExpander2.artwork = localPlaylist3.artwork;
                  localPlaylistExpander2.author = localPlaylist3.author;
                  localPlaylistExpander2.category = localPlaylist3.category;
                  Playlist localPlaylist5 = localPlaylistExpander2.addTracks(files, titles, descriptions, trackTypes).build();
                  localPlaylist4 = localPlaylist5;
                }
              }
            }
          }
          // A cancel that arrives while building discards the built playlist.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, str);
            return;
          }
          if (localPlaylist4 != null)
          {
            Playlist localPlaylist6 = localPlaylist4;
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(localPlaylist6);
            if (localPlaylist6 != null)
            {
              Intent  localIntent5 = new Intent();
              localIntent5.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              localIntent5.addCategory("android.intent.category.DEFAULT");
              // The expanded playlist replaces the current one before PLAYLIST_EXPANDED is sent.
              currentPlaylist = localPlaylist6;
              localIntent5.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", localPlaylist6.id);
              this.broadcastManager.sendBroadcast(localIntent5);
            }
            if (bool) {
              // Saving runs in the same worker call, so the status goes EXPANDED, then SAVING,
              // then SAVED or ERROR_SAVING.
              savePlaylist(localPlaylist6, filename);
            }
            return;
          }
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError((String) null, str);
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.action.SAVE".equals(action))
      {
        setStatus(PlaylistStatus.SAVING);
        // With no current playlist this ends in ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME"));
        return;
      }
      "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.action.CANCEL".equals(action);
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int oid, int paramInt2)
  {
    // cancel requests act at once instead of waiting in the worker queue
    if ((paramIntent != null) && ("com.evtatra.murottalalquran30juz.Audioplayer_1579003687_beb8402599_68a6b2a880.PlaylistManager.action.CANCEL".equals(paramIntent.getAction())))
    {
      // Nothing resets this flag. Every later LOAD or EXPAND handled by this instance reports as
      // cancelled.
      this.cancelled = true;
      if (this.loader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (this.expander != null)
        this.expander.cancel();
      stopSelf();
    }
    // The CANCEL intent is still queued. When it reaches onHandleIntent, no action is taken on it.
    return super.onStartCommand(paramIntent, oid, paramInt2);
  }
}
