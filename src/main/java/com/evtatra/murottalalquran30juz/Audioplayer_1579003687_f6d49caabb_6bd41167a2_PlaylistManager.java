/*
 * Handles playlist requests on the worker thread. LOAD reads a playlist file through
 * Playlist.PlaylistLoader and rejects it when it is older than the given age. EXPAND builds a
 * fuller playlist from four string-array resources through Playlist.PlaylistExpander. SAVE writes
 * the shared playlist out. The static currentPlaylist links these steps: LOAD fills it, EXPAND
 * replaces it and SAVE writes it, and AudioService is notified of loads and expansions. Each
 * outcome passes through setStatus before its broadcast, and CANCEL takes effect in onStartCommand
 * before the queued work reaches it.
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
 * Runs load, expand, save and cancel requests one at a time on the IntentService worker thread and
 * reports results through local broadcasts. Status is also written to shared preferences, so the
 * static checks below work without a service instance.
 */
public class Audioplayer_1579003687_f6d49caabb_6bd41167a2_PlaylistManager extends IntentService {

	/**
	 * Extra keys add ".extra." to this prefix. Most are package-visible, so receivers in the
	 * package can read EXTRA_FILENAME, EXTRA_STATUS and EXTRA_PLAYLIST_ID from broadcasts.
	 */
	private static final String EXTRA_PREFIX = "com.evtatra.murottalalquran30juz.PlaylistManager";
	
	/**
	 * The actions are private. Callers get LOAD through createLoadIntent, or by appending to
	 * getActionPrefix.
	 */
	private static final String ACTION_PREFIX = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_f6d49caabb_6bd41167a2.PlaylistManager";
	private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
	private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
	private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
	
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + ".broadcast";
	
	/**
	 * Broadcasts also carry CATEGORY_DEFAULT. A receiver's IntentFilter must list that category as
	 * well as the action, or the broadcast will not match.
	 */
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Opened with MODE_PRIVATE by both readStatus and putStatus, so the static checks and the
	 * service read and write the same file.
	 */
	private static final String PREFS_NAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_f6d49caabb_6bd41167a2.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Static so the playlist outlives this service instance, which stops once its queue is empty.
	 */
	private static Playlist currentPlaylist = null;	
	
	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * The loader most recently made by loadPlaylist or savePlaylist. CANCEL and onDestroy act only
	 * on this one.
	 */
	private volatile Playlist.PlaylistLoader storage;
	
	/**
	 * Assigned in onCreate, and every broadcast helper relies on it.
	 */
	private LocalBroadcastManager broadcastManager;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audioplayer_1579003687_f6d49caabb_6bd41167a2_PlaylistManager() {
		// The name passed to super becomes the name of the IntentService worker thread.
		super("Audioplayer_1579003687_f6d49caabb_6bd41167a2_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check, so a stored playlist is accepted however old
	 * it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579003687_f6d49caabb_6bd41167a2_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}
	
	/**
	 * Returns null when the file is missing, on an IO error, when the loader is cancelled or
	 * failed, or when the playlist is stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		// Stored in the field before load() runs, so onStartCommand can mark it CANCELLED from the
		// main thread during the read.
		storage = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		
		if (storage != null) {
			PlaylistStatus stat;
			try {
				long now = System.currentTimeMillis();

				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.hasFailed()) {
					long timestamp = storage.timestamp;
					long age = now - timestamp;
					// With a max age of 86,400,000 ms (one day), a playlist saved 25 hours ago has
					// age 90,000,000 and is STALE. A negative age, meaning a timestamp in the
					// future, is also stale.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					// FRESH is stored and AudioService is told before onHandleIntent broadcasts
					// PLAYLIST_LOADED.
					playlist = storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}
			catch (FileNotFoundException fnf) {
				stat = PlaylistStatus.NOT_FOUND;
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				stat = PlaylistStatus.ERROR_LOADING;
			}
			// Both exception paths end here and return null. FileNotFoundException is caught first
			// because it is a subclass of IOException.
			setStatus(stat);
		}
		
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored. valueOf throws if the stored name matches no
	 * constant, so renaming a PlaylistStatus constant breaks reading old values.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus stat = PlaylistStatus.UNKNOWN;
	
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_STATUS)) {
			String strStat = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
			stat = PlaylistStatus.valueOf(strStat);
		}
		
		return stat;
	}
	
	/**
	 * The returned prefix ends in a dot, so appending "action.LOAD" gives the full load action.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX + ".";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast with
	 * no playlist id.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// The new loader wraps the playlist and replaces the field. onDestroy leaves exactly this
		// loader alone while the status is SAVING.
		storage = new Playlist.PlaylistLoader(playlist);
		if (storage == null) {
			return;
		}
		
		try {
			// An IOException from the write gives ERROR_SAVING and an error broadcast carrying the
			// filename.
			storage.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Keeps the field and the preference in step. commit() writes synchronously, so static readers
	 * see the new status as soon as this returns.
	 */
	private void setStatus(PlaylistStatus stat) {
		status = stat;
		putStatus(PREF_STATUS, stat);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	private void putStatus(String key, PlaylistStatus stat) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, stat.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so setStatus must run before broadcastError.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * These checks read the last persisted status, not the live service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus stat = readStatus(context);
		
		return (stat == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus stat = readStatus(context);
		
		return (stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus stat = readStatus(context);
		
		return (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING);
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// The loader is left alone during SAVING, so a save in progress is not cancelled here.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isRunning() || storage.isPending())) {
			storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		// The expander is cancelled whatever the status, as long as it is still running or
		// pending.
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
	
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Despite the name, this holds milliseconds. The one-day default (86,400,000) applies
			// only when the extra is absent, and createLoadIntent always sets 0.
			long secs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
			// A missing or empty filename ends the request with ERROR_LOADING. The error broadcast
			// includes the filename only when it is the empty string.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// After this call the status is FRESH, STALE, NOT_FOUND or ERROR_LOADING, and the
			// NOT_LOADED branch passes that on.
			Playlist playlist = loadPlaylist(filename, secs);
			
			// Cancellation is checked after the load returns, so a cancelled request reports
			// CANCELLED_LOADING even if a playlist was read.
			if (cancelled
					|| (storage != null && storage.isCancelled())
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			if (playlist != null) {
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// Set before broadcasting, so receivers that call getCurrentPlaylist see the new
				// playlist.
				currentPlaylist = playlist;
				broadcast.putExtra(EXTRA_FILENAME, filename);
				// Receivers get the id and filename, not the playlist, and fetch it through
				// getCurrentPlaylist.
				broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(broadcast);
			}
			else {
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				// The status lets receivers tell NOT_FOUND, STALE and ERROR_LOADING apart.
				broadcast.putExtra(EXTRA_STATUS, status.name());
				broadcast.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcast);
			}
			return;
		}
		else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion works on whatever playlist an earlier load or setCurrentPlaylist left
			// here.
			Playlist orig = currentPlaylist;
			if (orig == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			// Kept so the error broadcasts below can name the source playlist.
			String id = orig.id;
			
			// All four resource ids must be supplied, because getStringArray throws for id 0.
			int filesRID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesRID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descsRID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int typesRID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Only an empty filename disables saving here. A null filename still reaches
			// savePlaylist, which reports ERROR_SAVING.
			boolean save = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
			
			Playlist expandedPlaylist = null;
			// Checked before any resources are read. No code clears the flag, so it stays set for
			// the rest of this instance.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, orig.id);
				return;
			}
			else if (orig != null) {
				Resources r = getResources();
				if (r != null) {
					// Seeded with the source's id and title. It is stored in the field before
					// addTracks runs, so CANCEL can reach it during the build.
					expander = new Playlist.PlaylistExpander(orig.id, orig.title);
					if (expander != null) {
						String[] files = r.getStringArray(filesRID);
						String[] titles = r.getStringArray(titlesRID);
						String[] descs = r.getStringArray(descsRID);
						String[] types = r.getStringArray(typesRID);

						// Description and author are copied from the source into the expander
						// before build.
						expander.description = orig.description;
						expander.author = orig.author;
						expandedPlaylist = expander.addTracks(files, titles, descs, types).build();
					}
				}
			}
			
			// A cancel during addTracks outweighs a built playlist. Nothing is broadcast as
			// expanded, nothing is saved, and currentPlaylist is kept.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
			}
			else if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService gets the expanded playlist, before currentPlaylist is replaced.
				AudioService.onPlaylistExpanded(expandedPlaylist);
				
				if (expandedPlaylist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = expandedPlaylist;
					// This broadcast carries only the expanded playlist's id, with no filename.
					broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
					broadcastManager.sendBroadcast(broadcast);
				}

				if (save) {
					savePlaylist(expandedPlaylist, filename);
				}
			}
			else {
				// Reached when no expanded playlist was built. The broadcast names the source
				// playlist's id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
			}
			return;
		}
		else if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again. If no current playlist exists, it ends as
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(playlist, filename);
			return;
		}
		else if (ACTION_CANCEL.equals(action)) {
			// Cancelling is handled in onStartCommand.
			return;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancelling happens here because onStartCommand runs at once on the main thread, while
		// onHandleIntent would only see this intent after the current one finishes.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// No code resets this flag, so any later LOAD or EXPAND handled by this instance
			// reports cancellation.
			cancelled = true;
			if (storage != null) {
				// The loader is stopped by setting its state field directly, while the expander is
				// stopped through cancel().
				storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf leads to onDestroy, which cancels unfinished loader or expander work unless
			// a save is in progress.
			stopSelf();
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
