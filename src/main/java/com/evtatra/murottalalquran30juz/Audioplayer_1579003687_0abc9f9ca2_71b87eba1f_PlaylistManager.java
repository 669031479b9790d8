/*
 * Runs playlist jobs (load from a file, expand from resource arrays, save to a file) one at a time
 * on the IntentService worker thread, driven by the action of each incoming intent. Each outcome
 * is announced to the app through a local broadcast. Every status change goes both to a volatile
 * field and to private SharedPreferences, so the static query helpers can report progress from any
 * ContextWrapper without a service instance. The playlist last loaded or expanded is kept in the
 * static currentPlaylist, which EXPAND and SAVE read, so one of those steps or setCurrentPlaylist
 * must come first. CANCEL intents are acted on in onStartCommand on the main thread, while a job
 * may still be running on the worker.
 */
package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579003687_0abc9f9ca2_71b87eba1f_PlaylistManager extends IntentService {
	
	/**
	 * Every action and broadcast string below begins with this prefix, so receivers can match them
	 * through getActionPrefix.
	 */
	private static final String ACTION_PREFIX = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.PlaylistManager.";

	private static final String ACTION_LOAD = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.PlaylistManager.action.CANCEL";

	/**
	 * These are sent through LocalBroadcastManager, so only receivers registered in this process
	 * get them.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_ERROR = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.PlaylistManager.broadcast.ERROR";
	
	/**
	 * The extra keys use a shorter prefix than the actions, so they do not start with
	 * ACTION_PREFIX.
	 */
	private static final String EXTRA_FILENAME = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS";

	private static final String PREFS_NAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_0abc9f9ca2_71b87eba1f.PlaylistManager";
	private static final String STATUS_PREF_NAME = "STATUS";

	/**
	 * Static, so it outlives a single service instance; broadcastPlaylistLoaded,
	 * broadcastPlaylistExpanded and setCurrentPlaylist write it, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * These fields are volatile because onStartCommand writes them on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent; it is checked after a load finishes and before an expansion
	 * starts.
	 */
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;

	public Audioplayer_1579003687_0abc9f9ca2_71b87eba1f_PlaylistManager() {
		super("Audioplayer_1579003687_0abc9f9ca2_71b87eba1f_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness test in loadPlaylist, which compares ages only when
	 * the limit is above 0; an intent without this extra gets one day instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579003687_0abc9f9ca2_71b87eba1f_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Must be executed on background thread.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before the read so the age is measured from the start of the
				// load.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// If the read is cancelled or fails, the status is set to ERROR_LOADING and
				// null is returned.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long fileAge = now - loader.timestamp;
					// Example: with a limit of 86,400,000 ms, a file timestamp 90,000,000 ms old
					// is STALE, and so is one dated in the future (negative age); in both cases
					// the playlist stays null and the caller broadcasts NOT_LOADED.
					if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);

						// FRESH is stored before AudioService is told, so a status read during
						// that call already shows the load succeeded.
						newStatus = PlaylistStatus.FRESH;
						setStatus(newStatus);

						AudioService.onPlaylistLoaded(playlist);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				newStatus = PlaylistStatus.NOT_FOUND;
				setStatus(newStatus);
			} catch (IOException e) {
				e.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
				setStatus(newStatus);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored string that is not an enum name
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_PREF_NAME)) {
				String statusStr = prefs.getString(STATUS_PREF_NAME, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusStr);
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Must be executed on background thread.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Bad input is reported as ERROR_SAVING without touching the loader field.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}

		setStatus(PlaylistStatus.SAVING);
		// The playlist is wrapped in a loader for writing; keeping it in the field makes it
		// visible to onDestroy and to a CANCEL intent.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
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
	}

	/**
	 * commit writes synchronously, so readStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		saveStatus(STATUS_PREF_NAME, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				edit.commit();
			}
		}
	}

	/**
	 * The current status name is attached so receivers can tell a cancel from a failure; the
	 * filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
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

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the stored status, not the field, so a value such as LOADING stays
	 * visible after the service has died until the next setStatus.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this manager, so it must be set before the first intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During SAVING the loader is left running so the write can finish; otherwise a pending or
		// running loader is marked CANCELLED, and an active expander is cancelled in any status.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored first so isLoadingOrExpanding reports true for the whole read.
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation wins over a result, so a playlist read just before a CANCEL is
					// not broadcast as loaded.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(playlist, filename);
					} else {
						broadcastPlaylistNotLoaded(filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				boolean saveExpandedPlaylist = false;
				setStatus(PlaylistStatus.EXPANDING);
				// The expansion works on a copy of the static reference taken once here.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descrResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist later rejects it and reports
					// ERROR_SAVING.
					if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
						saveExpandedPlaylist = true;
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander copies the id and title, then the author, artwork and
							// description, and then adds tracks from four parallel resource
							// arrays.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descrResId);
								String[] trackTypes = res.getStringArray(trTypesResId);

								expander.author = playlist.author;
								expander.artwork = playlist.artwork;
								expander.description = playlist.description;

								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel during the build wins over a built playlist, so nothing partial is
					// published or saved.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// Order: the status is stored, AudioService is told, the broadcast makes
						// the new playlist current, and only then is it written to the requested
						// file.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						if (saveExpandedPlaylist) {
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
				// SAVE writes whatever playlist is current; if none exists, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is set before sending, so a receiver that calls getCurrentPlaylist
			// gets the new playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// As with a load, the current playlist is replaced before receivers are told.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * This runs on the main thread, so a CANCEL can mark the loader and expander while the worker
	 * is busy; the intent is still passed to super and queued, and onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which cancels any loader or expander that is still
				// active.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
