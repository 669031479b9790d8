/*
 * Runs playlist work on an IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file, EXPAND adds tracks from string-array resources to the current playlist, and SAVE
 * writes the current playlist to a file. The result of a load or expand is kept in the static
 * currentPlaylist, so later EXPAND and SAVE requests and other callers share it through
 * getCurrentPlaylist. Each status change is stored in a field and in shared preferences, so the
 * static status queries work without a running instance. Outcomes go out as local broadcasts.
 * CANCEL is handled early in onStartCommand and sets volatile flags that the worker checks.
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

/**
 * The PlaylistManager is a worker thread for loading/expanding playlists.
 */
public class Audioplayer_1579003684_681fd8518e_235ef75cdf_PlaylistManager extends IntentService {

	/**
	 * Passes a maximum age of 0, which loadPlaylist treats as no limit, so a file of any age loads
	 * instead of being marked STALE.
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager.action.LOAD", null, context, Audioplayer_1579003684_681fd8518e_235ef75cdf_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Shared by all instances and callers; it is replaced only by a successful LOAD, a successful
	 * EXPAND or setCurrentPlaylist, and it stays set after the service stops.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Reads the status that setStatus persisted, so it reflects the last request even after the
	 * service is gone; with no stored key the result is UNKNOWN. Enum.valueOf throws if the stored
	 * text is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper wrapper) {
		PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager", 0);
		if (prefs == null || !prefs.contains("STATUS")) { } else {
			savedStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return savedStatus;
	}
	
	static boolean isExpanding(ContextWrapper wrapper) {
		boolean result = getStatus(wrapper) == PlaylistStatus.EXPANDING;
		return result;
	}
	
	/**
	 * True for LOADING or EXPANDING; every other status, including UNKNOWN, gives false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		boolean result = false;
		PlaylistStatus savedStatus = getStatus(wrapper);
		if (savedStatus == PlaylistStatus.LOADING) result = true;
		else result = savedStatus == PlaylistStatus.EXPANDING;
		return result;
	}
	
	/**
	 * True for SAVING or EXPANDING only.
	 */
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		boolean result = false;
		PlaylistStatus savedStatus = getStatus(wrapper);
		if (savedStatus == PlaylistStatus.SAVING) result = true;
		else result = savedStatus == PlaylistStatus.EXPANDING;
		return result;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public static String getActionPrefix() {
		return "com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Written on the main thread by onStartCommand and read by the worker; volatile makes the
	 * write visible without locking. It belongs to this instance, so a new instance starts with it
	 * false.
	 */
	private volatile boolean cancelled;

	/**
	 * Replaced on each EXPAND; kept in a field so CANCEL and onDestroy can cancel it from another
	 * thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	private final static String EXTRA_FILENAME = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME";
	
	private final static String EXTRA_MAX_AGE_MILLISECS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * Holds the loader of the latest load or save, so CANCEL and onDestroy can set its state to
	 * CANCELLED while it works.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	
	private volatile PlaylistStatus status;
	
	public Audioplayer_1579003684_681fd8518e_235ef75cdf_PlaylistManager() {
		super("Audioplayer_1579003684_681fd8518e_235ef75cdf_PlaylistManager");
		// Starts as UNKNOWN so that status.name() in the broadcasts always has a value.
		this.status = PlaylistStatus.UNKNOWN;
	}
	
	/**
	 * Reports the current status, so callers call setStatus first and receivers see the cause, for
	 * example ERROR_SAVING or CANCELLED_EXPANDING.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory("android.intent.category.DEFAULT");
		errorIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
		if (fileName != null) errorIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
		if (playlistId != null) errorIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		this.broadcastManager.sendBroadcast(errorIntent);
	}
	
	private void broadcastPlaylistSaved(String fileName) {
		Intent savedIntent = new Intent();
		savedIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager.broadcast.PLAYLIST_SAVED");
		savedIntent.addCategory("android.intent.category.DEFAULT");
		savedIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
		this.broadcastManager.sendBroadcast(savedIntent);
	}
	
	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed. Only the
	 * first three set their own status; the last two set ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String input, long maxAgeMillis) {
		Playlist result = null;
		PlaylistStatus errorStatus;
		playlistFile = new Playlist.PlaylistLoader();
		if (playlistFile == null) return result;
		try {
			// The time is taken before the load, so the time spent loading does not count toward
			// the age.
			long currentTimeMillis = System.currentTimeMillis();
			this.playlistFile.load(this, input);
			if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
				// Example: now is 10,000 and the file timestamp is 4,000, so the age is 6,000;
				// with a maximum of 5,000 the file is STALE. A timestamp later than now gives a
				// negative age, which is also STALE when a maximum is set.
				long ageMillis = currentTimeMillis - this.playlistFile.timestamp;
				// A non-positive maximum age accepts a playlist of any age
				if (maxAgeMillis > 0L && ((ageMillis < 0L) || (ageMillis > maxAgeMillis))) {
					setStatus(PlaylistStatus.STALE);
				} else {
					result = this.playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService learns of the playlist here, before onHandleIntent stores it
					// and broadcasts PLAYLIST_LOADED.
					AudioService.onPlaylistLoaded(result);
				}
			}
			else setStatus(PlaylistStatus.ERROR_LOADING);
		} catch (FileNotFoundException notFound) {
			// This catch comes before the IOException one because FileNotFoundException is a
			// subclass; in the reverse order a missing file would be reported as ERROR_LOADING.
			errorStatus = PlaylistStatus.NOT_FOUND;
			setStatus(errorStatus);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			errorStatus = PlaylistStatus.ERROR_LOADING;
			setStatus(errorStatus);
	    }
		return result;
	}
	
	/**
	 * A null playlist, or a null or empty name, fails at once with ERROR_SAVING. Otherwise the
	 * status goes SAVING, then SAVED with a PLAYLIST_SAVED broadcast, or ERROR_SAVING with an
	 * ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		// While the status is SAVING, onDestroy leaves the loader alone, so stopping the service
		// does not mark a save in progress as cancelled.
		setStatus(PlaylistStatus.SAVING);
		playlistFile = new Playlist.PlaylistLoader(playlist);
		if (playlistFile == null) return;
		try {
			this.playlistFile.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			this.broadcastPlaylistSaved(fileName);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(fileName, null);
		}
	}
	
	/**
	 * commit writes at once on this worker thread, so the value is stored when this returns and a
	 * later getStatus sees it.
	 */
	private void saveStatusToPrefs(String key, PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager", 0);
		if (prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		if (editor != null) {
			editor.putString(key, value.name());
			editor.commit();
		}
	}
	
	/**
	 * Every status change passes through here, which keeps the field and the stored value in step.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		this.saveStatusToPrefs("STATUS", newStatus);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, because each branch of onHandleIntent broadcasts
		// through it; only receivers registered with LocalBroadcastManager in this process get
		// these broadcasts.
		this.broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Unless a save is running, a pending or running loader is marked CANCELLED, and any
		// active expander is cancelled as well.
		if (this.status != PlaylistStatus.SAVING && (this.playlistFile != null)) {
			if (playlistFile.isPending() || playlistFile.isRunning()) {
				this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (this.expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String actionName;
		Resources res;
		String[] titles;
		String[] tracks;
		String[] descriptions;
		String[] trackInfo;
		String playlistId;
		boolean savePlaylist;
		Playlist expandedPlaylist;
		String expandFileName;
		if (intent != null) {
			actionName = intent.getAction();
			if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager.action.LOAD".equals(actionName)) {
				setStatus(PlaylistStatus.LOADING);
				String loadFileName = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
				// If the extra is missing, the default is 86,400,000 ms (24 × 60 × 60 × 1000), one
				// day; createLoadIntent always supplies 0.
				long maxAge = intent.getLongExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (loadFileName == null || "".equals(loadFileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(loadFileName, null);
				} else {
					Playlist loadedPlaylist = this.loadPlaylist(loadFileName, maxAge);
					// A cancel from any of the three sources wins even over a loaded playlist: the
					// FRESH status becomes CANCELLED_LOADING and an ERROR broadcast is sent
					// instead of PLAYLIST_LOADED.
					if (!cancelled && (this.playlistFile == null || !this.playlistFile.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent intentL = new Intent();
								intentL.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intentL.addCategory("android.intent.category.DEFAULT");
								// Stored before the broadcast so that a receiver calling
								// getCurrentPlaylist gets the new playlist.
								Audioplayer_1579003684_681fd8518e_235ef75cdf_PlaylistManager.currentPlaylist = loadedPlaylist;
								intentL.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", loadFileName);
								intentL.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
								this.broadcastManager.sendBroadcast(intentL);
							}
						} else{
							Intent intentN = new Intent();
							intentN.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intentN.addCategory("android.intent.category.DEFAULT");
							// The status tells receivers why loading failed: STALE, NOT_FOUND,
							// or ERROR_LOADING.
							intentN.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
							intentN.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", loadFileName);
							this.broadcastManager.sendBroadcast(intentN);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(loadFileName, null);
					}
				}
			} else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager.action.EXPAND".equals(actionName)) {
				// EXPAND works on currentPlaylist, so it needs an earlier LOAD or
				// setCurrentPlaylist; without one it ends with ERROR_EXPANDING and no id.
				setStatus(PlaylistStatus.EXPANDING);
				savePlaylist = false;
				playlistId = null;
				expandedPlaylist = null;
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					playlistId = playlist.id;
					int resIdF = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID", 0);
					int resIdT = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID", 0);
					int resIdD = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int resIdTt = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					expandFileName = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
					// A null name passes this test, so saving can still be requested; savePlaylist
					// then rejects the null name with ERROR_SAVING.
					if (!"".equals(expandFileName)) {
						savePlaylist = intent.getBooleanExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						res = this.getResources();
						if (res != null) {
							// The expander keeps the id and title, and gets author, artwork and
							// category copied from the current playlist; the four resource arrays
							// go to addTracks in the order files, titles, descriptions, types.
							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (this.expander != null) {
								tracks = res.getStringArray(resIdF);
								titles = res.getStringArray(resIdT);
								descriptions = res.getStringArray(resIdD);
								trackInfo = res.getStringArray(resIdTt);
								this.expander.author = playlist.author;
								this.expander.artwork = playlist.artwork;
								this.expander.category = playlist.category;
								expandedPlaylist = this.expander.addTracks(tracks, titles, descriptions, trackInfo).build();
							}
						}
					}
					// Cancellation is checked after build and takes priority, so a playlist built
					// just before a CANCEL is thrown away.
					if (this.expander != null && this.expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist first; then currentPlaylist is
						// replaced and PLAYLIST_EXPANDED is sent. Any save runs after that, so the
						// status moves on from EXPANDED to SAVED or ERROR_SAVING.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory("android.intent.category.DEFAULT");
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							this.broadcastManager.sendBroadcast(expandedIntent);
						}
						if (savePlaylist) {
							this.savePlaylist(expandedPlaylist, expandFileName);
						}
					} else{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager.action.SAVE".equals(actionName)) {
				// savePlaylist sets SAVING again, or sets ERROR_SAVING if there is no current
				// playlist or the name is null or empty.
				this.setStatus(PlaylistStatus.SAVING);
				String saveFileName = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
				this.savePlaylist(currentPlaylist, saveFileName);
			} else "com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager.action.CANCEL".equals(actionName);
		}
	}
	
	/**
	 * Runs on the main thread when the intent arrives, not when the queue reaches it, so CANCEL
	 * can stop a request while it runs. The CANCEL intent is still queued by super, and
	 * onHandleIntent takes no action for it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003684_681fd8518e_235ef75cdf.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				if (this.playlistFile != null) {
					this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
