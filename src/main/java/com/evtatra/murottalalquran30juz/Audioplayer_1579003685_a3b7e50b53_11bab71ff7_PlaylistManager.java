/*
 * Handles three requests that move a playlist between files, resources and the rest of the app.
 * LOAD reads a file with Playlist.PlaylistLoader and accepts it only if it is uncancelled and
 * young enough. It then gives the playlist to AudioService, stores it in the static
 * currentPlaylist and broadcasts PLAYLIST_LOADED. EXPAND builds on that current playlist with four
 * string arrays through Playlist.PlaylistExpander, publishes the result the same way and can save
 * it afterwards. SAVE writes the current playlist to a named file, and static getters read the
 * stored status so other components can tell what is in progress.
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
 * Runs load, expand and save requests one at a time on the IntentService worker thread. A cancel
 * request is acted on at once in onStartCommand on the main thread. Results go out as local
 * broadcasts, and the latest status is kept both in memory and in shared preferences.
 */
public class Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager extends IntentService
{
	/**
	 * Every action and broadcast name starts with this. PREFS_FILE is derived from it, so this
	 * class's preferences file differs from the other PlaylistManager's.
	 */
	private static final String PKG_PREFIX =
		"com.evtatra.murottalalquran30juz.Audioplayer_1579003685_a3b7e50b53_11bab71ff7.PlaylistManager.";
	/**
	 * Broadcast names this service sends. Each outgoing intent also carries CATEGORY_DEFAULT, so a
	 * receiver's IntentFilter must list that category as well as the action.
	 */
	public static final String ERROR                 = PKG_PREFIX+"broadcast.ERROR";
	public static final String PLAYLIST_LOADED       = PKG_PREFIX+"broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_EXPANDED     = PKG_PREFIX+"broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_SAVED        = PKG_PREFIX+"broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_NOT_LOADED   = PKG_PREFIX+"broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * Incoming actions matched in onHandleIntent; CANCEL also triggers the cancel path in
	 * onStartCommand.
	 */
	public static final String ACTION_LOAD           = PKG_PREFIX+"action.LOAD";
	public static final String ACTION_EXPAND         = PKG_PREFIX+"action.EXPAND";
	public static final String ACTION_SAVE           = PKG_PREFIX+"action.SAVE";
	public static final String ACTION_CANCEL         = PKG_PREFIX+"action.CANCEL";
	
	/**
	 * These keys carry no class-specific segment, so they are the same strings the other
	 * PlaylistManager uses.
	 */
	public static final String EXTRA_FILENAME = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Outgoing only: it is put on ERROR, PLAYLIST_LOADED and PLAYLIST_EXPANDED broadcasts, and no
	 * request is read for it.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Read only by EXPAND, and ignored when EXTRA_FILENAME is empty.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * The prefix without its trailing dot, e.g. "...PlaylistManager." becomes
	 * "...PlaylistManager".
	 */
	public static final String PREFS_FILE = PKG_PREFIX.substring(0, PKG_PREFIX.length()-1);
	// Preferences
	public static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so it outlives each service instance. A successful load or expand sets it, and expand
	 * and save read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Replaced by each load and each save; onDestroy and a cancel mark whichever loader is
	 * current.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Left in place after an expand ends, so a later LOAD on this instance still consults its
	 * isCancelled.
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set in onCreate, which runs before any intent is handled.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Set in onStartCommand on the main thread and read on the worker thread. It is never reset,
	 * so once a cancel arrives every later load or expand handled by this instance reports
	 * cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Max age 0 turns off the staleness check in loadPlaylist and overrides the one-day default in
	 * onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String fileName)
	{
		// The explicit component delivers the intent here without any intent filter.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// No maximum age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns the playlist only when loading succeeds and it is not too old, otherwise null. A
	 * cancelled or failed loader returns null and sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(final String fileName, final long maxAge)
	{
		// Stays null unless every check passes; each early return leaves it null.
		Playlist playlist = null;
		
    	try {
    		// Stored in the field so onStartCommand and onDestroy can mark this loader cancelled
    		// while load blocks.
    		this.loader = new Playlist.PlaylistLoader();
    		if (this.loader == null) return playlist;
    		// Taken before load so the time spent reading the file does not count toward the age.
    		final long now = System.currentTimeMillis();
    		// Either exception thrown from here ends in a catch below, with a null result.
    		this.loader.load(this, fileName);
    		if (loader.isCancelled() || this.loader.hasFailed()) { setStatus(PlaylistStatus.ERROR_LOADING); return playlist; }
    		final long playlistAge = now - this.loader.timestamp;
    		// Only a positive maxAge checks age, and a timestamp in the future (negative age) also
    		// counts as stale. With maxAge 86,400,000 ms, a playlist saved 90,000,000 ms ago is
    		// STALE and null is returned.
    		if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge))
    		{
    			setStatus(PlaylistStatus.STALE);
    			return playlist;
    		}
    		// Only this path produces a playlist and the FRESH status.
    		playlist = loader.getPlaylist(this);
    		setStatus(PlaylistStatus.FRESH);
    		// New playlist loaded
    		AudioService.onPlaylistLoaded(playlist);
    	} catch (FileNotFoundException e) {
    		// FileNotFoundException must be caught before IOException, its superclass, to be
    		// reported as NOT_FOUND rather than ERROR_LOADING.
    		setStatus(PlaylistStatus.NOT_FOUND);
    	} catch (IOException e) {
    		e.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_LOADING);
    	}
		return playlist;
	}
	
	/**
	 * Sent only after save returned without throwing and SAVED was stored.
	 */
	private void broadcastPlaylistSaved(final String fileName)
	{
		final Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, fileName);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Carries the status name at the time of the call. File name and playlist id are added only
	 * when non-null.
	 */
	private void broadcastError(final String fileName, final String playlistId)
	{
		final Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (fileName != null) intent.putExtra(EXTRA_FILENAME, fileName);
		if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * The name given to super labels the worker thread.
	 */
	public Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager() {
		super("Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager");
	}
	
	/**
	 * Gets the current status recorded from the last expand, load or save operation
	 */
	static PlaylistStatus getStatus(final ContextWrapper context)
	{
		// Reads the stored status, so callers without a service instance can see it. UNKNOWN when
		// nothing has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Must name the same file and mode as saveStatus, or stored statuses are never seen here.
		final SharedPreferences prefs = context.getSharedPreferences(Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager.PREFS_FILE, ContextWrapper.MODE_PRIVATE);
		if (prefs != null && prefs.contains(Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager.PREFS_KEY_STATUS))
		{
			final String statusName = prefs.getString(Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager.PREFS_KEY_STATUS,
					PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}
	
	/**
	 * Appending "action.LOAD" or a broadcast suffix to this gives the names declared above.
	 */
	public static String getPackagePrefix() { return PKG_PREFIX; }
	
	/**
	 * Sets the current playlist
	 */
	static void setCurrentPlaylist(final Playlist playlist)
	{
		// Supplies the playlist that later EXPAND and SAVE requests work on, without a LOAD.
		Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Null until a load, an expand or setCurrentPlaylist has stored a playlist.
	 */
	static Playlist getCurrentPlaylist() { return Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager.currentPlaylist; }
	
	private void setStatus(final PlaylistStatus newStatus)
	{
		// Every change is written through to preferences so the static status checks see it.
		this.status = newStatus;
		saveStatus(PREFS_KEY_STATUS, newStatus);
	}
	
	private void saveStatus(final String key, final PlaylistStatus status)
	{
		final SharedPreferences prefs = getSharedPreferences(PREFS_FILE, ContextWrapper.MODE_PRIVATE);
		if (prefs != null)
		{
	    	final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				// Stored by enum name, which getStatus turns back into the enum with valueOf.
				prefsEditor.putString(key, status.name());
				// commit writes synchronously, so the new status is stored before the next step or
				// broadcast.
				prefsEditor.commit();
			}
		}
	}
	
	private void savePlaylist(final Playlist playlist, final String fileName)
	{
		// A null current playlist or a null or empty file name fails without attempting a write.
		if (playlist == null || fileName == null || "".equals(fileName))
		{
        	// The status goes straight to ERROR_SAVING, overwriting the SAVING that the SAVE
        	// branch stored.
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(fileName, null);
			return;
		}
		
    	// Set here too because EXPAND reaches this method with EXPANDED as the status.
    	setStatus(PlaylistStatus.SAVING);
    	// Replaces any loader from an earlier load so onDestroy and a cancel act on this save.
    	loader = new Playlist.PlaylistLoader(playlist);
    	if (loader == null) return;
		try {
			loader.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
    		broadcastPlaylistSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	// Unlike the input check above, this path stored SAVING before failing.
        	broadcastError(fileName, null);
		}
	}
	
	/**
	 * True if a playlist is being expanded
	 */
	static boolean isExpanding(final ContextWrapper context)
	{
		// Reads preferences, so it works from any component that has a context.
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * True if a playlist is being loaded or expanded
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * True if a playlist is being expanded or saved
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must be ready before onHandleIntent runs, since every broadcast goes through it.
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// The loader is left alone while saving so a write in progress is not cut off. An active
		// expander is always cancelled.
		if (this.status != PlaylistStatus.SAVING && loader != null &&
			(loader.isPending() || loader.isRunning()))
		{
			// Sets the state directly, as onStartCommand does, so the worker's isCancelled check
			// reports the cancel.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		// A null intent ends here with no status change.
		if (intent == null) return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action))
		{
        	// Set first so getStatus and isLoadingOrExpanding report LOADING while the file is
        	// read.
        	setStatus(PlaylistStatus.LOADING);
    		final String fileName = intent.getStringExtra(EXTRA_FILENAME);
    		// Default = 1 day
    		final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000*60*60*24);
    		// This fails before any loader exists, so the status goes from LOADING straight to
    		// ERROR_LOADING.
    		if (fileName == null || "".equals(fileName))
    		{
            	setStatus(PlaylistStatus.ERROR_LOADING);
            	broadcastError(fileName, null);
            	return;
    		}
    		// A cancel may arrive through onStartCommand while this runs, so the result is checked
    		// against every cancel flag before it is reported.
    		Playlist playlist = loadPlaylist(fileName, maxAge);
    		// If playlist is fresh, it was loaded from file.
    		// If it wasn't fresh, or it couldn't be found, or there was an
    		// error loading it, playlist will be null
    		// Don't report the playlist if a stop request has come in.
    		if (this.cancelled ||
    			(this.loader != null && this.loader.isCancelled()) ||
    			(this.expander != null && this.expander.isCancelled()))
    		{
            	// This overrides even a FRESH result: the old currentPlaylist stays and no
            	// PLAYLIST_LOADED is sent, although loadPlaylist already passed the playlist to
            	// AudioService.
            	setStatus(PlaylistStatus.CANCELLED_LOADING);
            	broadcastError(fileName, null);
    		} else if (playlist != null) {
    			if (playlist != null) {
    				final Intent broadcastIntent = new Intent();
    				broadcastIntent.setAction(PLAYLIST_LOADED);
    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    				// Only an uncancelled, successful load replaces the current playlist.
    				Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager.currentPlaylist = playlist;
    				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
    				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
    				localBroadcastManager.sendBroadcast(broadcastIntent);
    			}
    		} else {
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
				broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
				localBroadcastManager.sendBroadcast(broadcastIntent);
    		}
		} else if (ACTION_EXPAND.equals(action)) {
	    	// Set before the null check, so a missing playlist passes through EXPANDING to
	    	// ERROR_EXPANDING.
	    	setStatus(PlaylistStatus.EXPANDING);
			// Read once, so the whole expansion works on one playlist even if setCurrentPlaylist
			// runs meanwhile.
			final Playlist playlist = Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager.currentPlaylist;

			if (playlist == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, null);
        		return;
			}
			// Kept for the cancel and error broadcasts further down.
			final String playlistId = playlist.id;
			
			// All four array ids must be given. They default to 0, which is never a valid resource
			// id, and getStringArray throws for it.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			// An empty file name turns saving off. A null one keeps the extra, and savePlaylist
			// then reports ERROR_SAVING.
			final boolean saveAfterExpanding = "".equals(fileName) ? false :
				intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			Playlist expandedPlaylist = null;
			// A cancel that arrived before this point stops the expansion before any resources are
			// read.
			if (this.cancelled)
        	{
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		broadcastError(null, playlist.id);
        		return;
        	} else if (playlist != null) {
	    		Resources r = getResources();
	    		if (r != null)
	    		{
	    			// Built from the old id and title only; description and category are copied
	    			// onto it afterwards.
	    			this.expander = new Playlist.PlaylistExpander(
	    					playlist.id, playlist.title);
		    		if (this.expander != null)
		    		{
		    			final String[]
		    			    filesResText = r.getStringArray(filesResId),
		    			    titlesText = r.getStringArray(titlesResId),
		    			    descriptionsText = r.getStringArray(descriptionsResId),
		    			    trackTypesText = r.getStringArray(trackTypesResId);
		    			this.expander.description = playlist.description;
		    			this.expander.category = playlist.category;
		    			// The four arrays are passed positionally as files, titles, descriptions
		    			// and track types.
		    			expandedPlaylist = this.expander.addTracks(
		    					filesResText, titlesText, descriptionsText, trackTypesText).build();
		    		}
	    		}
        	}
    		// Checked even after a successful build, so a cancel during expansion wins over the
    		// result.
    		if (this.expander != null && this.expander.isCancelled())
        	{
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        		broadcastError(null, playlistId);
        	} else if (expandedPlaylist != null) {
	        	setStatus(PlaylistStatus.EXPANDED);
    			AudioService.onPlaylistExpanded(expandedPlaylist);
    			if (expandedPlaylist != null)
    			{
    				final Intent broadcastIntent = new Intent();
    				broadcastIntent.setAction(PLAYLIST_EXPANDED);
    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    				// Replaced before the broadcast so receivers calling getCurrentPlaylist get
    				// the expanded playlist.
    				Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager.currentPlaylist = expandedPlaylist;
    				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
    				localBroadcastManager.sendBroadcast(broadcastIntent);
    			}
    			// Runs after the EXPANDED broadcast, so the status moves EXPANDED, SAVING, then
    			// SAVED or ERROR_SAVING.
    			if (saveAfterExpanding) savePlaylist(expandedPlaylist, fileName);
        	} else {
            	// Reached whenever nothing came out of the build, for instance when getResources
            	// returned null.
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
        		broadcastError(null, playlistId);
        	}
		} else if (ACTION_SAVE.equals(action)) {
	    	// savePlaylist stores SAVING again, or replaces it with ERROR_SAVING when the playlist
	    	// or file name is missing.
	    	setStatus(PlaylistStatus.SAVING);
			// Saves whichever playlist is current, loaded or expanded.
			final Playlist playlist = Audioplayer_1579003685_a3b7e50b53_11bab71ff7_PlaylistManager.currentPlaylist;
			final String fileName = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, fileName);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand
		}
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		// Handled here because onStartCommand runs on the main thread as soon as the intent
		// arrives, while onHandleIntent would only see it after queued work finishes.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			this.cancelled = true;
			// The worker sees this through isCancelled once loadPlaylist returns, and reports
			// CANCELLED_LOADING.
			if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null) expander.cancel();
			// stopSelf leads to onDestroy, which marks the loader and expander cancelled again if
			// they are still pending or running.
			stopSelf();
		}
		// The cancel intent still reaches super and is queued, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
