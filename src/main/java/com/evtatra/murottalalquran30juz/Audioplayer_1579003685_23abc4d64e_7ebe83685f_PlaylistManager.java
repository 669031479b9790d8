/*
 * Runs playlist load, expand and save requests one at a time on a background worker, reporting
 * each outcome by local broadcast and persisting a status value in shared preferences. A LOAD
 * reads a stored playlist and keeps it only within a maximum age, then makes it the shared current
 * playlist. An EXPAND builds a new playlist from the current one plus four string-array resources,
 * and a SAVE writes the current playlist to a file. Because the current playlist is a static
 * field, EXPAND and SAVE work on whatever the latest successful LOAD or EXPAND left there. A
 * CANCEL is acted on as it arrives, flagging the request and cancelling the loader and expander
 * the worker may be using.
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

public class Audioplayer_1579003685_23abc4d64e_7ebe83685f_PlaylistManager extends IntentService {
	/**
	 * Static so it outlives each service instance; it hands a loaded or expanded playlist to later
	 * EXPAND and SAVE requests and to callers of getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and may mark this
	 * loader cancelled while the worker thread is using it.
	 */
	private volatile Playlist.PlaylistLoader storage;
	/**
	 * In-memory copy of the latest status; setStatus also persists it so the static query methods
	 * can read it from other components.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistExpander builder;
	/**
	 * Set by a CANCEL and never reset here, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelRequested;

	public Audioplayer_1579003685_23abc4d64e_7ebe83685f_PlaylistManager() {
		super("Audioplayer_1579003685_23abc4d64e_7ebe83685f_PlaylistManager");
	}

	/**
	 * Returns the playlist only when it is fresh, otherwise null with status STALE, NOT_FOUND or
	 * ERROR_LOADING left for the caller's broadcast. Example: with a max age of 86400000 ms and a
	 * stored timestamp one hour old, diff is 3600000, so the playlist is FRESH; a timestamp two
	 * days old, or one in the future, gives STALE.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxLoadRetryDelayMilliSecs) {
		Playlist playlist = null;

		storage = new Playlist.PlaylistLoader();
		if (storage != null) {
			try {
				// Taken before the load, so time spent loading does not count toward the
				// playlist's age.
				long now = System.currentTimeMillis();
				storage.load(this, playlistFilename);
				if (!(storage.isCancelled() || storage.hasFailed())) {
					long diff = now - storage.timestamp;
					// A non-positive maximum age accepts the stored playlist regardless of its age
					if (maxLoadRetryDelayMilliSecs <= 0 || (diff >= 0 && diff <= maxLoadRetryDelayMilliSecs)) {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}

			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Succeeds only with a non-null playlist and a non-empty file name. A rejection or an
	 * IOException ends in ERROR_SAVING and an error broadcast carrying the file name, which may be
	 * null.
	 */
	private void savePlaylist(Playlist playlist, String file) {
		if ((null != playlist) && (null != file) && !("".equals(file))) {
			setStatus(PlaylistStatus.SAVING);
			storage = new Playlist.PlaylistLoader(playlist);
			if (null == storage) {
				return;
			}
			try {
				storage.save(this, file);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(file);
				return;

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(file, (String) null);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager.broadcast.PLAYLIST_SAVED");
		localIntent.addCategory("android.intent.category.DEFAULT");
		localIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
		this.broadcastManager.sendBroadcast(localIntent);
	}

	/**
	 * The STATUS extra comes from the current status, so callers set the failure status first; the
	 * filename and playlist id extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent rc = new Intent();
		rc.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager.broadcast.ERROR");
		rc.addCategory("android.intent.category.DEFAULT");
		rc.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
		if (null != filename) {
			rc.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
		}

		if (null != playlistId) {
			rc.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.broadcastManager.sendBroadcast(rc);
	}

	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the stored playlist whatever its timestamp.
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent rc = new Intent("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager.action.LOAD", null, context, Audioplayer_1579003685_23abc4d64e_7ebe83685f_PlaylistManager.class);
		rc.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", playlistFilename);
		rc.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return rc;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		boolean rc;
		PlaylistStatus status = getStatus(context);
		if (status != PlaylistStatus.LOADING) {
			rc = status == PlaylistStatus.EXPANDING;
		}
		else {
			rc = true;
		}

		return rc;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		boolean rc;
		PlaylistStatus status = getStatus(context);
		if (status != PlaylistStatus.SAVING) {
			rc = status == PlaylistStatus.EXPANDING;
		}
		else {
			rc = true;
		}

		return rc;
	}

	/**
	 * Reads the status persisted by setStatus, or UNKNOWN if none was written; a stored string
	 * that is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus rc = PlaylistStatus.UNKNOWN;
		PlaylistStatus status;
		SharedPreferences settings = context.getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager", Context.MODE_PRIVATE);

		if (null == settings) {
			status = rc;
		}
		else {
			status = rc;
			if (settings.contains("STATUS")) {
				String statusAsString = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusAsString);
			}
		}

		return status;
	}

	public static String getActionPrefix() {
		return "com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager.";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is not marked cancelled while the status is SAVING, so destroying the service
		// does not flag a save in progress.
		if ((this.status != PlaylistStatus.SAVING) && (null != this.storage) && (this.storage.isPending() || this.storage.isRunning())) {
			this.storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if ((null != this.builder) && (this.builder.isPending() || this.builder.isRunning())) {
			this.builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		if (null != intent) {
			action = intent.getAction();

			if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String playlistFilename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
				// Without this extra the maximum age is one day (86400000 ms); intents from
				// createLoadIntent pass 0 instead.
				long loadRetryDelayMilliSecs = intent.getLongExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (null != playlistFilename && !"".equals(playlistFilename)) {
					Playlist playlist = loadPlaylist(playlistFilename, loadRetryDelayMilliSecs);

					Intent rc;
					// Any cancellation overrides the load result, so a playlist loaded just before
					// a CANCEL is neither stored as current nor broadcast as loaded.
					if (cancelRequested || ((null != storage) && storage.isCancelled()) || ((null != builder) && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFilename, (String) null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								rc = new Intent();
								rc.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager.broadcast.PLAYLIST_LOADED");
								rc.addCategory("android.intent.category.DEFAULT");
								Audioplayer_1579003685_23abc4d64e_7ebe83685f_PlaylistManager.setCurrentPlaylist(playlist);
								rc.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", playlistFilename);
								rc.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
								this.broadcastManager.sendBroadcast(rc);
							}
						} else {
							rc = new Intent();
							rc.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							rc.addCategory("android.intent.category.DEFAULT");
							rc.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
							rc.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", playlistFilename);
							this.broadcastManager.sendBroadcast(rc);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, (String) null);
				}
			} else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND needs a current playlist from an earlier LOAD or EXPAND; without one it
				// ends in ERROR_EXPANDING with a null playlist id.
				Playlist source = getCurrentPlaylist();
				Playlist expandedPlaylist = null;
				String playlistId = null;
				if (null != source) {
					playlistId = source.id;
					// Each resource id defaults to 0 when its extra is absent, so the intent must
					// carry all four ids for the string-array lookups below.
					int filesResID = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResID = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResID = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResID = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
					// A null filename still passes this test; savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean save = !"".equals(filename) && intent.getBooleanExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, source.id);
						return;
					} else if (null != source) {
						Resources res = getResources();
						if (null != res) {
							builder = new Playlist.PlaylistExpander(source.id, source.title);
							if (null != builder) {
								String[] files = res.getStringArray(filesResID);
								String[] titles = res.getStringArray(titlesResID);
								String[] descriptions = res.getStringArray(descriptionsResID);
								String[] trackTypes = res.getStringArray(trackTypesResID);
								Playlist.PlaylistExpander current = builder;
								current.description = source.description;
								current.artwork = source.artwork;
								Playlist.PlaylistExpander withTracks = current.addTracks(files, titles, descriptions, trackTypes);
								expandedPlaylist = withTracks.build();
							}
						}
					}

					// Checked after building because onStartCommand may cancel the expander while
					// it runs.
					if ((null != builder) && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError((String) null, playlistId);
					} else if (null != expandedPlaylist) {
						// On success the order is status, AudioService, current playlist,
						// broadcast, then the optional save, whose SAVING and SAVED or
						// ERROR_SAVING statuses replace EXPANDED.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (null != expandedPlaylist) {
							Intent rc = new Intent();
							rc.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							rc.addCategory("android.intent.category.DEFAULT");
							Audioplayer_1579003685_23abc4d64e_7ebe83685f_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
							rc.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							this.broadcastManager.sendBroadcast(rc);
						}

						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError((String) null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, playlistId);
				}

			} else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String file = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
				Playlist playlist = getCurrentPlaylist();
				savePlaylist(playlist, file);
			}
			else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int i, int j) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (storage != null) {
					storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
				}
				stopSelf();
			}
		}
		// Every intent, including CANCEL, is still queued for onHandleIntent.
		return super.onStartCommand(intent, i, j);
	}

	/**
	 * Each status change is written with commit, which is synchronous, so getStatus sees it once
	 * this method returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String preferenceName, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_23abc4d64e_7ebe83685f.PlaylistManager", Context.MODE_PRIVATE);
		if (null != settings) {
			SharedPreferences.Editor editor = settings.edit();
			if (null != editor) {
				editor.putString(preferenceName, status.name());
				editor.commit();
			}
		}
	}
}
