/*
 * Serves playlist requests as an IntentService. LOAD reads a playlist file through
 * Playlist.PlaylistLoader and checks its age. EXPAND builds a fuller playlist from four
 * string-array resources through Playlist.PlaylistExpander. SAVE writes the shared playlist back
 * out. The static currentPlaylist carries data between requests: LOAD fills it, EXPAND reads and
 * replaces it, SAVE writes it, and AudioService is told of each load and expansion. Every outcome
 * goes through setStatus and then a LocalBroadcastManager broadcast carrying the filename,
 * playlist id or status. CANCEL is acted on in onStartCommand on the main thread, and onDestroy
 * stops unfinished work except a save.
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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. The status is also
 * written to SharedPreferences so other components can query it through the static helpers.
 */
public class Audioplayer_1579003686_55c27b8131_f77e600e31_PlaylistManager extends IntentService
{
	/**
	 * Preferences file holding only the PREF_STATUS key. readStatus and saveStatus must use this
	 * same name and mode 0, or static callers will not see what the service wrote.
	 */
	private final static String PREF_FILE = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_55c27b8131_f77e600e31.PlaylistManager";
	private final static String PREF_STATUS = "STATUS";
	
	/**
	 * Each broadcast also carries CATEGORY_DEFAULT. An IntentFilter matches only if it lists every
	 * category of the intent, so a receiver's filter needs that category as well as one of these
	 * actions.
	 */
	private final static String PLAYLIST_LOADED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_55c27b8131_f77e600e31.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private final static String PLAYLIST_EXPANDED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_55c27b8131_f77e600e31.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private final static String PLAYLIST_SAVED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_55c27b8131_f77e600e31.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private final static String EVENT_ERROR = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_55c27b8131_f77e600e31.PlaylistManager.broadcast.ERROR";
    private final static String PLAYLIST_NOT_LOADED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_55c27b8131_f77e600e31.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Request actions are built from this prefix. onStartCommand handles CANCEL and onHandleIntent
     * handles the rest. getActionPrefix returns it with its trailing dot, so prefix +
     * "action.LOAD" equals ACTION_LOAD.
     */
    private final static String ACTION_PREFIX = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_55c27b8131_f77e600e31.PlaylistManager.";
    private final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * These keys are shared by request intents and outgoing broadcasts. Receivers read the
     * filename, status and playlist id keys, while the resource-id and save-flag keys are read
     * only by the EXPAND handler.
     */
    private final static String EXTRA_PREFIX = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.";
    private final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day. It applies only when a LOAD intent
     * has no max-age extra.
     */
    private final static long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;
	/**
	 * A max age of 0 turns off the freshness check in loadPlaylist, so any playlist that is read
	 * is accepted.
	 */
	private final static long LOAD_EVERY_TIME = 0;
	
    /**
     * The one shared playlist. LOAD and EXPAND replace it before broadcasting, and SAVE writes it
     * out.
     */
    private static Playlist currentPlaylist;

	/**
	 * These are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds whichever loader was made last, since loadPlaylist and savePlaylist each replace it.
	 * CANCEL and onDestroy therefore act on the most recent read or write.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;

	/**
	 * Assigned in onCreate, so every broadcast helper relies on onCreate having run first.
	 */
	private LocalBroadcastManager manager;	
	
	public static String getActionPrefix()
	{
		return ACTION_PREFIX;
	}
	
	/**
	 * Lets other code install a playlist for a later EXPAND or SAVE without a LOAD. No status is
	 * set and nothing is broadcast.
	 */
	static void setCurrentPlaylist(Playlist p)
	{
		currentPlaylist = p;
	}

	static Playlist getCurrentPlaylist()
	{
        return currentPlaylist;
	}
	
	/**
	 * These checks read the stored status, so they reflect the last setStatus written by any
	 * instance, and that value stays after the service stops.
	 */
	static boolean isExpanding(ContextWrapper ctxt)
	{
		final PlaylistStatus status = readStatus(ctxt);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctxt)
	{
		final PlaylistStatus status = readStatus(ctxt);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxt)
	{
		final PlaylistStatus status = readStatus(ctxt);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	static Intent createLoadIntent(Context ctxt, String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, ctxt, Audioplayer_1579003686_55c27b8131_f77e600e31_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Always reload, whatever the playlist's age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, LOAD_EVERY_TIME);
        return intent;
    }
	
	/**
	 * The name passed to super becomes the name of the IntentService worker thread.
	 */
	public Audioplayer_1579003686_55c27b8131_f77e600e31_PlaylistManager()
	{
		super("Audioplayer_1579003686_55c27b8131_f77e600e31_PlaylistManager");
	}

	/**
	 * Returns null when the read is cancelled or aborted, stale, not found, or fails. A cancelled
	 * or aborted read sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String path, long maxage)
	{
		Playlist p = null;
		
		// A new loader is made for each read. It is stored in the field before load() runs, so
		// onStartCommand can mark it CANCELLED from the main thread during the read.
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// The time is taken before reading, so age is measured from the start of the read.
				long now = System.currentTimeMillis();
				loader.load(this, path);
				if (loader.isCancelled() || loader.hasFailed())
				{
					// The loader was stopped before it finished
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					// Worked example: with maxage 86,400,000 and a timestamp 25 hours old, age is
					// 90,000,000, so the playlist is STALE and null is returned. A negative age,
					// meaning a timestamp in the future, is also STALE.
					long age = now - loader.timestamp;
					
					// if maxage was supplied, then check that we have a fresh playlist from the loader

					if ((maxage > 0) && ((age < 0) || (age > maxage)))
					{

						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// getPlaylist builds the Playlist from what load() read. FRESH is stored
						// and AudioService is told before onHandleIntent broadcasts
						// PLAYLIST_LOADED.
						p = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// Keep the static object updated
						
						AudioService.onPlaylistLoaded(p);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return p;
	}
	
	static PlaylistStatus readStatus(ContextWrapper ctxt)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		// Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException
		// if the stored text no longer matches an enum constant name.
		SharedPreferences pref = ctxt.getSharedPreferences(PREF_FILE, 0);
		if (pref != null)
		{
			if (pref.contains(PREF_STATUS))
			{
				String statusstr = pref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusstr);
			}
		}
		
		return status;
	}
	
	private void setStatus(PlaylistStatus st)
	{
		this.status = st;
		saveStatus(PREF_STATUS, st);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		// Mode 0 is Context.MODE_PRIVATE, the same file and mode that readStatus opens.
		SharedPreferences pref = getSharedPreferences(PREF_FILE, 0);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				// commit() writes synchronously, so a readStatus call right after this sees the
				// new value.
				editor.commit();
			}
		}
	}
	
	private void broadcastPlaylistSaved(String path)
	{
		// Sent only after SAVED is stored, so a receiver that calls isSavingOrExpanding gets
		// false.
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, path);
		manager.sendBroadcast(intent);
	}
	
	/**
	 * The current status is sent with the error, so set it before calling. Path and id are added
	 * only when non-null.
	 */
	private void broadcastError(final String path, final String id)
	{
		Intent intent = new Intent();
        intent.setAction(EVENT_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (path != null)
		{
			intent.putExtra(EXTRA_FILENAME, path);
		}
		if (id != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		}
        manager.sendBroadcast(intent);
	}
	
	private void savePlaylist(Playlist irp, String path)
	{
		// Rejects the request before any write. A null path leaves the filename out of the error
		// broadcast, while an empty path is included. No playlist id is ever sent here.
		if ((irp == null) || (path == null) || "".equals(path))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(path, null);
		}
		else
		{
			// SAVING is stored before the write, which is also what makes onDestroy leave this
			// loader running.
			setStatus(PlaylistStatus.SAVING);
			
			// Create a loader that writes the playlist
			
			loader = new Playlist.PlaylistLoader(irp);
			if (loader != null)
			{
				try
				{
					// The new loader wrapping irp writes it to path. Any IOException becomes
					// ERROR_SAVING, with the path in the error broadcast.
					loader.save(this, path);
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(path);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(path, null);
				}
			}
		}
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Initialise the local event manager
		
		manager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int id)
	{
		// Runs on the main thread before the intent is queued. This lets CANCEL take effect while
		// a job is still running in onHandleIntent.
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// No code clears this flag, so it stays true for as long as this instance handles
				// intents. Any LOAD or EXPAND it then handles reports cancellation.
				cancelled = true;
				
				if (loader != null)
				{
					// The loader is stopped by setting its state field directly, while the
					// expander is stopped through cancel().
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which again stops any loader or expander that has
				// not finished.
				stopSelf();
			}
		}
		
		// CANCEL is still queued here, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, id);
	}
	
	@Override
	public void onDestroy()
	{
		// A loader that is saving is left running, so a write in progress is not cut short.
		if ((status != PlaylistStatus.SAVING) && (loader != null))
		{
			// If the playlist is not being saved then we need to cancel the loader
			
			if ((loader.isPending()) || (loader.isRunning()))
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null)
		{
			// The expander is cancelled whatever the status, as long as it is pending or running.
			// Only the loader is spared, and only during a save.
			if ((expander.isPending()) || (expander.isRunning()))
			{
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// Set first so isLoadingOrExpanding reports true for the whole read.
				setStatus(PlaylistStatus.LOADING);
				
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty filename ends the request with ERROR_LOADING. The error
                // broadcast carries the filename only when it is the empty string.
                if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					// After this call the status is FRESH, STALE, NOT_FOUND or ERROR_LOADING, and
					// the branches below rely on it.
					Playlist p = loadPlaylist(filename, maxage);
					
					// Cancellation takes precedence even if a playlist was read.
					if ((cancelled) || ((loader != null) && (loader.isCancelled())) || ((expander != null) && (expander.isCancelled())))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (p != null)
					{
						if (p != null)
						{
							// Broadcast the loaded information
							
							Intent i = new Intent();
							i.setAction(PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
					    	// Assigned before the broadcast so listeners find the new playlist
					    	// through getCurrentPlaylist.
					    	Audioplayer_1579003686_55c27b8131_f77e600e31_PlaylistManager.currentPlaylist = p;
					    	i.putExtra(EXTRA_FILENAME, filename);
					    	// Receivers get the filename and the playlist id, not the playlist
					    	// itself. They fetch the playlist through getCurrentPlaylist.
					    	i.putExtra(EXTRA_PLAYLIST_ID, p.id);
					    	manager.sendBroadcast(i);
						}
					}
					else
					{
                        Intent intent1 = new Intent();
                        intent1.setAction(PLAYLIST_NOT_LOADED);
                        intent1.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status sent here is STALE, NOT_FOUND or ERROR_LOADING.
                        intent1.putExtra(EXTRA_STATUS, status.name());
                        intent1.putExtra(EXTRA_FILENAME, filename);
                        manager.sendBroadcast(intent1);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

                // EXPAND works on whatever LOAD or setCurrentPlaylist last stored. With nothing
                // stored it reports ERROR_EXPANDING with no id.
                final Playlist p = Audioplayer_1579003686_55c27b8131_f77e600e31_PlaylistManager.currentPlaylist;
				
				if (p != null)
				{
					String pid = p.id;
					
					Resources resources = null;
					
					String[] files = null;
					String[] titles = null;
					String[] descriptions = null;
					String[] ttypes = null;
					
					Playlist trp = null;
					
					boolean save = false;
					
					// A missing extra gives 0, and getStringArray rejects 0 with
					// Resources.NotFoundException, so all four ids must be supplied.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int ttypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// Save only when requested and the filename isn't empty. A null filename is
					// rejected later by savePlaylist.
					if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
					{
						save = true;
					}
					
					// Checked before any resources are read, so a request already marked cancelled
					// skips the work and reports the source playlist's id.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.id);
						return;
					}
					else if (p != null)
					{
						resources = getResources();
						if (resources != null)
						{
							// Seeded with the source's id and title. It is stored in the field
							// before addTracks runs, so a CANCEL arriving during the build can
							// reach it.
							expander = new Playlist.PlaylistExpander(p.id, p.title);
							if (expander != null)
							{
								files = resources.getStringArray(filesResId);
								titles = resources.getStringArray(titlesResId);
								descriptions = resources.getStringArray(descResId);
								ttypes = resources.getStringArray(ttypesResId);
								
								// The expanded playlist keeps the source playlist's metadata.
								expander.artwork = p.artwork;
								
								trp = expander.addTracks(files, titles, descriptions, ttypes).build();
							}
						}
					}

					// A cancel during addTracks outweighs a built playlist. In that case nothing
					// is broadcast as EXPANDED, nothing is saved, and currentPlaylist stays
					// unchanged.
					if ((expander != null) && (expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pid);
					}
					else if (trp != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						// Keep the static object updated
						
						AudioService.onPlaylistExpanded(trp);
					    
						if (trp != null)
						{
							// Broadcast the expanded information
							
							Intent i = new Intent();
							i.setAction(PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
					    	// Replaced before broadcasting, as in LOAD, so listeners read the
					    	// expanded playlist.
					    	Audioplayer_1579003686_55c27b8131_f77e600e31_PlaylistManager.currentPlaylist = trp;
					    	// Unlike PLAYLIST_LOADED, this broadcast carries no filename, only the
					    	// new playlist's id.
					    	i.putExtra(EXTRA_PLAYLIST_ID, trp.id);
					    	manager.sendBroadcast(i);
						}
					    
						if (save)
						{
							// Status moves on from EXPANDED to SAVING and then SAVED or
							// ERROR_SAVING.
							savePlaylist(trp, filename);
						}
					}
					else
					{
						// Reached when no expanded playlist was built. The broadcast names the
						// source playlist's id.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, pid);
					}
				}
				else
				{
					// No current playlist exists, so the error broadcast has neither filename nor
					// id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// SAVE writes whatever currentPlaylist holds, whether it came from LOAD, EXPAND or
				// setCurrentPlaylist. savePlaylist stores SAVING again before the write.
				setStatus(PlaylistStatus.SAVING);				

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// currentPlaylist may be null, in which case savePlaylist reports ERROR_SAVING.
				savePlaylist(Audioplayer_1579003686_55c27b8131_f77e600e31_PlaylistManager.currentPlaylist, filename);	
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand
			}
		}
	}
}
