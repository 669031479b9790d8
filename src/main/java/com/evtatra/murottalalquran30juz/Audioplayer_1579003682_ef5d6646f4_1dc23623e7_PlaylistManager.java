/*
 * Loads, expands and saves a Playlist on the IntentService worker thread, and reports each outcome
 * as a local broadcast. onHandleIntent dispatches on the intent action, and every path records a
 * PlaylistStatus through setStatus, which writes both the volatile field and private
 * SharedPreferences, so other components can query progress with the static helpers. The playlist
 * produced by a load or expansion is kept in the static sLoadedPlaylist, which EXPAND and SAVE
 * read, so a load (or setLoadedPlaylist) must come first. Cancellation arrives through
 * onStartCommand on the main thread, which flags the shared loader and expander while
 * onHandleIntent checks those flags after each piece of work.
 */
package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.evtatra.murottalalquran30juz.Playlist.PlaylistExpander;
import com.evtatra.murottalalquran30juz.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579003682_ef5d6646f4_1dc23623e7_PlaylistManager extends IntentService {
	public static final String ACTION_LOAD = "com.evtatra.murottalalquran30juz.Audioplayer_1579003682_ef5d6646f4_1dc23623e7.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.evtatra.murottalalquran30juz.Audioplayer_1579003682_ef5d6646f4_1dc23623e7.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.evtatra.murottalalquran30juz.Audioplayer_1579003682_ef5d6646f4_1dc23623e7.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.evtatra.murottalalquran30juz.Audioplayer_1579003682_ef5d6646f4_1dc23623e7.PlaylistManager.action.CANCEL";
	public static final String BROADCAST_ERROR = "com.evtatra.murottalalquran30juz.Audioplayer_1579003682_ef5d6646f4_1dc23623e7.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003682_ef5d6646f4_1dc23623e7.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003682_ef5d6646f4_1dc23623e7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003682_ef5d6646f4_1dc23623e7.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003682_ef5d6646f4_1dc23623e7.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String EXTRA_FILENAME = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String PREFS_NAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003682_ef5d6646f4_1dc23623e7.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Static, so it outlives a single service instance; it is replaced after a successful load or
	 * expansion and read by EXPAND and SAVE.
	 */
	private static Playlist sLoadedPlaylist;
	/**
	 * The volatile fields are written on the worker thread and read by onStartCommand and
	 * onDestroy on the main thread.
	 */
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * In-memory copy of the last status, used for EXTRA_STATUS in error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	public Audioplayer_1579003682_ef5d6646f4_1dc23623e7_PlaylistManager() {
		super("Audioplayer_1579003682_ef5d6646f4_1dc23623e7_PlaylistManager");
	}
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579003682_ef5d6646f4_1dc23623e7_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist; an intent without this
		// extra would instead get the one-day default in onHandleIntent.
		long maxAgeMillisecs = 0;
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAgeMillisecs);
		return intent;
	}
	/**
	 * Returns null on any failure, with the status already set to the reason; on success it sets
	 * FRESH and notifies AudioService before returning.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new PlaylistLoader();
		if (loader == null) {
			return playlist;
		}
		try {
			// The time is taken before loading, so age is measured from when the load started.
			long currentTime = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				return playlist;
			}
			// Example: with a max age of 86,400,000 (one day) and a saved timestamp 90,000,000 ms
			// before currentTime, the age exceeds the limit and the result is STALE.
			long ageMillisecs = currentTime - loader.timestamp;
			// A positive maximum age rejects playlists that are too old or dated in the future
			if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
				setStatus(PlaylistStatus.STALE);
				return playlist;
			}
			playlist = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	/**
	 * Reads the persisted status, giving UNKNOWN when none has been written; valueOf throws if the
	 * stored string is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper workingContext) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = workingContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	public static String getPrefsName() {
		// Appends a period to the preferences name.
		return PREFS_NAME + ".";
	}
	static void setLoadedPlaylist(Playlist playlist) {
		sLoadedPlaylist = playlist;
	}
	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING; otherwise the
	 * playlist is written through a PlaylistLoader wrapping it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// SAVING is set before the loader is replaced, so onDestroy leaves this loader uncancelled
		// while the save runs.
		setStatus(PlaylistStatus.SAVING);
		loader = new PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	/**
	 * Both copies must be updated: broadcasts read the field, and getStatus and the is* helpers
	 * read the preference.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusPref(PREF_STATUS, status);
	}
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	private void putStatusPref(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call made after setStatus returns
				// sees the new value.
				prefsEditor.commit();
			}
		}
	}
	/**
	 * The status extra is taken from the current field, so callers set the status before
	 * broadcasting.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	static Playlist getLoadedPlaylist() {
		return sLoadedPlaylist;
	}
	/**
	 * These helpers read only the persisted status, so they need no running service instance.
	 */
	static boolean isExpanding(ContextWrapper workingContext) {
		PlaylistStatus status = getStatus(workingContext);
		return status == PlaylistStatus.EXPANDING;
	}
	static boolean isLoadingOrExpanding(ContextWrapper workingContext) {
		PlaylistStatus status = getStatus(workingContext);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper workingContext) {
		PlaylistStatus status = getStatus(workingContext);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this manager, so none of them may run before onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	@Override
	public void onDestroy() {
		// A loader that is saving is left alone so a save in progress is not marked cancelled; an
		// expander is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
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
			// LOADING is recorded first so isLoadingOrExpanding reports true while the load runs.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int; it applies only when the
			// intent carries no max-age extra.
			final long MILLISECS_IN_A_DAY = (1000 * 60 * 60 * 24);
			long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_A_DAY);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			// A cancel that arrives during the load wins over any result, including a loaded
			// playlist.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				Intent loadedIntent = new Intent();
				loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The static field is set before sending, so receivers calling getLoadedPlaylist
				// already get the new playlist.
				sLoadedPlaylist = playlist;
				loadedIntent.putExtra(EXTRA_FILENAME, filename);
				loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				broadcastManager.sendBroadcast(loadedIntent);
			} else {
				// The status extra carries the reason set by loadPlaylist, such as STALE,
				// NOT_FOUND or ERROR_LOADING.
				Intent notLoadedIntent = new Intent();
				notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
				notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(notLoadedIntent);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion builds on the currently loaded playlist, so without one it fails with
			// ERROR_EXPANDING.
			Playlist working = getLoadedPlaylist();
			if (working == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String workingPlaylistId = working.id;
			Playlist playlist = null;
			// Each id defaults to 0, and getStringArray throws for an id that names no array, so
			// callers supply all four.
			int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving is skipped for an empty filename or a missing flag; a null filename passes
			// this test but savePlaylist then fails it with ERROR_SAVING.
			boolean willBeSaved = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, working.id);
				return;
			} else {
				Resources resources = getResources();
				if (resources != null) {
					// The expander copies the working playlist's id, title and metadata, so the
					// expanded playlist keeps the same identity.
					expander = new PlaylistExpander(working.id, working.title);
					if (expander != null) {
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						expander.description = working.description;
						expander.artwork = working.artwork;
						expander.author = working.author;
						expander.category = working.category;
						playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			// onStartCommand may cancel the expander while tracks are being added, so the result
			// is checked only after the build.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, working.id);
				return;
			}
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, workingPlaylistId);
				return;
			}
			setStatus(PlaylistStatus.EXPANDED);
			AudioService.onPlaylistExpanded(playlist);
			Intent expandedIntent = new Intent();
			expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The expanded playlist replaces the loaded one before the broadcast, so a following
			// SAVE writes the expanded version.
			sLoadedPlaylist = playlist;
			expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(expandedIntent);
			// When saving follows, the status moves on from EXPANDED to SAVING and then to SAVED
			// or ERROR_SAVING.
			if (willBeSaved) {
				savePlaylist(playlist, filename);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			Playlist working = getLoadedPlaylist();
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// A null working playlist makes savePlaylist report ERROR_SAVING.
			savePlaylist(working, filename);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand.
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Nothing here resets this flag, so any later LOAD or EXPAND handled by this same
				// instance ends as cancelled.
				cancelled = true;
				if (loader != null) {
					loader.state = PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still passed on and queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
