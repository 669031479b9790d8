/*
 * Runs playlist load, expand and save requests one at a time on a background worker, while cancel
 * requests are caught as they arrive. Each step records a status in the status field and also
 * under the STATUS key of a shared preferences file, so static helpers can check progress from any
 * context without the service instance. A loaded or expanded playlist goes into a static slot that
 * later expand and save requests read. Each outcome is announced as an in-process local broadcast
 * carrying the file name, the playlist id or the status name.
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

public class Audioplayer_1579003685_018ccd94a5_6c29f5564b_PlaylistManager extends IntentService {
	/**
	 * Shared by all service instances and callers in the process. It is set only after a
	 * successful load or expand. EXPAND and SAVE read it and report an error when it is still
	 * null.
	 */
	private static Playlist currentPlaylist;
	public static String getActionPrefix() {
		return "com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager.";
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper wrapper) {
		return getStatus(wrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * These checks read the persisted status, so they reflect the last step written by any
	 * instance, even after the service has been destroyed.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus current = getStatus(wrapper);
		return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus current = getStatus(wrapper);
		return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker. These fields stay set between intents handled by the same instance.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set only by a CANCEL request and never cleared, so once set, every later LOAD or EXPAND on
	 * this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status;
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1579003685_018ccd94a5_6c29f5564b_PlaylistManager() {
		super("Audioplayer_1579003685_018ccd94a5_6c29f5564b_PlaylistManager");
		// UNKNOWN here is held in memory only. The preferences keep whatever status an earlier
		// instance wrote until setStatus runs.
		status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Builds an explicit LOAD request. Its max age of 0 turns off the staleness check in
	 * loadPlaylist, whereas a LOAD intent without that extra defaults to one day.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager.action.LOAD", null, context, com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b_PlaylistManager.class);
		intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
		intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}
	
	/**
	 * On success it marks FRESH, tells AudioService and returns the playlist. Otherwise it returns
	 * null after setting ERROR_LOADING, STALE or NOT_FOUND. It sends no broadcast itself and
	 * leaves that to onHandleIntent.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		playlistLoader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (playlistLoader != null) {
			PlaylistStatus failure = PlaylistStatus.ERROR_LOADING;
			try {
				// Taken before loading, so the time spent reading the file does not count toward
				// the playlist's age.
				long now = System.currentTimeMillis();
				playlistLoader.load((android.content.Context)this, fileName);
				if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) { this.setStatus(PlaylistStatus.ERROR_LOADING); return null; }
				long age = now - playlistLoader.timestamp;
				// Example: with the one-day default of 86400000 ms, a file stamped 25 hours ago
				// gives an age of 90000000, so it is STALE. A stamp in the future gives a negative
				// age and is also STALE. A max age of 0 or less skips this test.
				if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
					this.setStatus(PlaylistStatus.STALE);
					return null;
				}
				playlist = playlistLoader.getPlaylist((android.content.Context)this);
				this.setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
				return playlist;
			} catch (FileNotFoundException ex) {
				failure = PlaylistStatus.NOT_FOUND;
			} catch (IOException ex) {
				ex.printStackTrace();
				failure = PlaylistStatus.ERROR_LOADING;
			}
			// Reached only through an exception: a missing file gives NOT_FOUND, any other I/O
			// failure gives ERROR_LOADING, and null is returned.
			this.setStatus(failure);
		}
		return playlist;
	}
	
	/**
	 * A null playlist or a null or empty name is rejected at once with ERROR_SAVING. Otherwise the
	 * status moves through SAVING to SAVED with a saved broadcast, or to ERROR_SAVING with an
	 * error broadcast if writing throws.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals((Object)fileName)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.sendError(fileName, null);
			return;
		}
		this.setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field, so a later CANCEL or onDestroy acts on this save loader.
		// onDestroy leaves it alone while the status is SAVING.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader != null) {
			try {
				playlistLoader.save((android.content.Context)this, fileName);
				this.setStatus(PlaylistStatus.SAVED);
				this.sendPlaylistSaved(fileName);
			} catch (IOException ex) {
				ex.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_SAVING);
				this.sendError(fileName, null);
			}
		}
	}
	
	/**
	 * The field is updated first because sendError reads it, so callers must set the status before
	 * broadcasting an error.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		putStatus("STATUS", newStatus);
	}
	
	private void sendPlaylistSaved(String fileName) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcast.addCategory("android.intent.category.DEFAULT");
		broadcast.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Mode 0 is private mode. putStatus uses the same file name, so both sides agree on where
		// STATUS is stored.
		SharedPreferences savedPlaylistsInfo = wrapper.getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager", 0);
		if (savedPlaylistsInfo != null) {
			if (savedPlaylistsInfo.contains("STATUS")) {
				// The stored value is an enum constant name written by putStatus and turned back
				// into the constant with valueOf.
				status = PlaylistStatus.valueOf(savedPlaylistsInfo.getString("STATUS", status.name()));
			}
		}
		return status;
	}
	
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences = this.getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the new status is stored before the next step or
				// broadcast.
				editor.commit();
			}
		}
	}
	
	/**
	 * Each identifier is added only when it is non-null. The status extra always reflects the
	 * current field.
	 */
	private void sendError(String fileName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory("android.intent.category.DEFAULT");
		broadcast.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) broadcast.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null) broadcast.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(broadcast);
	}
	
	@Override public void onCreate() {
		super.onCreate();
		// Must be set here, before any intent is handled, because every broadcast helper uses it.
		broadcastManager = LocalBroadcastManager.getInstance((Context)this);
	}
	
	@Override public void onDestroy() {
		// A running save is left untouched. Only a pending or running load or expand is cancelled
		// when the service goes away.
		boolean notSaving = status != PlaylistStatus.SAVING;
		if (notSaving && playlistLoader != null) {
			if (playlistLoader.isPending() || playlistLoader.isRunning()) playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Runs on the IntentService worker thread, one intent at a time in arrival order. A null
	 * intent or an unknown action is ignored.
	 */
	@Override protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager.action.LOAD".equals((Object)action)) {
				Playlist playlist = null;
				this.setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
				// Without the extra, the limit is 86400000 ms, which is 24 hours.
				long maxAgeMillis = intent.getLongExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (fileName == null || "".equals((Object)fileName)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.sendError(fileName, null);
				} else {
					playlist = loadPlaylist(fileName, maxAgeMillis);
					// Cancellation is checked after loading and takes priority over the null and
					// success branches. A cancelled load is therefore reported as
					// CANCELLED_LOADING, replacing the status the loader set.
					if (cancelled || playlistLoader != null && playlistLoader.isCancelled() || expander != null && expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.sendError(fileName, null);
					} else if (playlist == null) {
						Intent broadcast = new Intent();
						broadcast.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory("android.intent.category.DEFAULT");
						// Here status is STALE, NOT_FOUND or ERROR_LOADING.
						broadcast.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", status.name());
						broadcast.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
						broadcastManager.sendBroadcast(broadcast);
					} else if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast.addCategory("android.intent.category.DEFAULT");
						// The static slot is updated before the broadcast is sent, so receivers
						// can read the new playlist at once.
						setCurrentPlaylist(playlist);
						broadcast.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
						broadcast.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			} else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager.action.EXPAND".equals((Object)action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist expanded = null;
				Playlist current = getCurrentPlaylist();
				if (current != null) {
					String playlistId = current.id;
					// Each resource id defaults to 0 when its extra is missing.
					int filesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
					// Only an empty string turns off saving here. A null name still reads the
					// flag, and if the flag is true, savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals((Object)fileName);
					if (saveAfterExpanding) {
						saveAfterExpanding = intent.getBooleanExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					if (cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendError(null, current.id);
						return;
					} else if (current != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new expander takes the current playlist's id and title, with
							// author and artwork copied over. The four resource arrays supply the
							// tracks to add.
							expander = new Playlist.PlaylistExpander(current.id, current.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.author = current.author;
								expander.artwork = current.artwork;
								expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancel that arrives while tracks are being added wins over a built result.
					// That result is then dropped without touching the static slot.
					if (expander != null && expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.sendError(null, playlistId);
					} else {
						if (expanded != null) {
							this.setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(expanded);
							if (expanded != null) {
								Intent broadcast = new Intent();
								broadcast.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcast.addCategory("android.intent.category.DEFAULT");
								setCurrentPlaylist(expanded);
								broadcast.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
								broadcastManager.sendBroadcast(broadcast);
							}
							// Saving runs only after the expanded broadcast, so listeners hear
							// EXPANDED before any SAVED or error broadcast for the file.
							if (saveAfterExpanding) this.savePlaylist(expanded, fileName);
						} else {
							this.setStatus(PlaylistStatus.ERROR_EXPANDING);
							this.sendError((String)null, playlistId);
						}
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries
					// neither a name nor an id.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.sendError((String)null, (String)null);
				}
			} else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager.action.SAVE".equals((Object)action)) {
				// Set here and again inside savePlaylist. A failed check there overwrites it with
				// ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				Playlist playlist = getCurrentPlaylist();
				String fileName = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
				this.savePlaylist(playlist, fileName);
				
			} else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager.action.CANCEL".equals((Object)action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach a
	 * load or expand already running on the worker.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_018ccd94a5_6c29f5564b.PlaylistManager.action.CANCEL".equals((Object)action)) {
				cancelled = true;
				if (playlistLoader != null) playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				// The CANCEL intent is still handed to super for queuing. If it reaches
				// onHandleIntent, nothing is done with it there.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
