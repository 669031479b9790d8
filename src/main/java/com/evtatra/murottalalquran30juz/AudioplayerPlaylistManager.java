/*
 * Background intent service that loads, expands and saves a playlist, handling queued requests one
 * at a time on the IntentService worker thread and reporting each outcome through local
 * broadcasts. Every step records a status both in a field and in private shared preferences, so
 * other components can query progress through static helpers without a service instance. A load
 * reads a stored file and may reject it as stale. An expand rebuilds the static loaded playlist
 * from string-array resources and may save the result, and a save writes that static playlist.
 * Cancel requests arrive through onStartCommand on the main thread, mark the running loader or
 * expander cancelled, and stop the service.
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

public class AudioplayerPlaylistManager extends IntentService {

	/**
	 * Action and broadcast names all start with this prefix; getActionPrefix exposes it so other
	 * components can match them.
	 */
	private static final String ACTION_PREFIX = "com.evtatra.murottalalquran30juz."+"Audioplayer_1579003684_e1b27ab74b_f0ef3b0058"+".PlaylistManager.";
	/**
	 * Extra keys use their own prefix, so senders and receivers must build keys from these
	 * constants rather than from ACTION_PREFIX.
	 */
	private static final String EXTRA_KEY_PREFIX = "com.evtatra.murottalalquran30juz.PlaylistManager.";
	/**
	 * readStatus and saveStatus must use this same file and key pair, or queries would miss the
	 * stored status.
	 */
	private static final String PREFERENCES_NAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003684_e1b27ab74b_f0ef3b0058.PlaylistManager";
	private static final String PERSIST_KEY_STATUS = "STATUS";

	private static final String ACTION_LOAD    = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND  = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE    = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL  = ACTION_PREFIX + "action.CANCEL";

	private static final String EXTRA_STATUS = EXTRA_KEY_PREFIX + "extra.STATUS";
	private static final String EXTRA_FILENAME = EXTRA_KEY_PREFIX + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_KEY_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_KEY_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_KEY_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_KEY_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_KEY_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_KEY_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_KEY_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	private static final String BROADCAST_ACTION_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";

	/**
	 * Assigned in onCreate, which runs before any intent reaches onHandleIntent.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * These three fields are volatile because onStartCommand and onDestroy run on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so a playlist stored by one service instance is still there for an EXPAND or SAVE
	 * handled by a later instance in the same process.
	 */
	private static Playlist loadedPlaylist;

	/**
	 * Set only in onStartCommand for a CANCEL request and never cleared in this code.
	 */
	private volatile boolean cancelled;

	public AudioplayerPlaylistManager() {
		// The name labels the IntentService worker thread.
		super("Audioplayer_1579003684_e1b27ab74b_f0ef3b0058_PlaylistManager");
	}

	/**
	 * Read persisted status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

        // Falls back to UNKNOWN when no status was ever stored; valueOf throws
        // IllegalArgumentException if the stored text names no PlaylistStatus constant.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if( preferences != null && preferences.contains(PERSIST_KEY_STATUS) ) {
        	result = PlaylistStatus.valueOf( preferences.getString(PERSIST_KEY_STATUS, PlaylistStatus.UNKNOWN.name()) );
        }

		return result;
	}

	static Intent createLoadIntent(Context context, String filename) {
		// Explicit intent aimed at this service. Because the max age is always set here, the
		// 86400000 ms default read in onHandleIntent never applies to intents built by this
		// method.
		Intent intent = new Intent(ACTION_LOAD,
                         null,
                         context,
                         AudioplayerPlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
     // Zero disables the age check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * These helpers read the stored status, not the field, so they give an answer from any
	 * component even when no service instance exists.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING );
	}

	/**
	 * Null until a LOAD or EXPAND succeeds or setLoadedPlaylist is called.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	static public String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Load the specified playlist from local storage. If maxAgeMillisecs is greater
	 * than zero, mark the playlist stale and return null if more than maxAgeMillisecs
	 * has elapsed since the playlist was saved.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

		Playlist playlist = null;
		// A new loader each call; storing it in the volatile field lets onStartCommand and
		// onDestroy cancel this load.
		playlistStore = new Playlist.PlaylistLoader();

		if (playlistStore != null) {
			try {
				// The time is taken before reading, so the read itself does not add to the
				// measured age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);

				// A cancelled or failed loader gives ERROR_LOADING here; onHandleIntent then
				// checks isCancelled and replaces it with CANCELLED_LOADING when needed.
				if( playlistStore.isCancelled() || playlistStore.hasFailed() ) {
					setStatus(PlaylistStatus.ERROR_LOADING);

				} else {
				long age = now - playlistStore.timestamp;
				// With maxAge 86400000, a file stamped 90000000 ms ago has age above the limit and
				// is STALE, returning null. A negative age, meaning a timestamp in the future, is
				// stale too, and maxAge 0 skips the check.
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService receives the playlist here, before onHandleIntent sends the
					// loaded broadcast.
					AudioService.onPlaylistLoaded(playlist);
				}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before IOException, its superclass, so a missing
				// file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;

	}

	/**
	 * Save the specified playlist to local storage.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		// A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
		// broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			// The loader wraps the playlist to write and replaces playlistStore; onDestroy does
			// not cancel it while status is SAVING.
			playlistStore = new Playlist.PlaylistLoader(playlist);

			if (playlistStore != null) {

				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here means the error path below runs only when saving was skipped
					// or threw.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void saveStatus(String statusKey, PlaylistStatus status) {

		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(statusKey, status.name());
				// commit writes synchronously on the calling thread, so the stored status is up to
				// date when this method returns.
				editor.commit();
			}
		}

	}

	private void setStatus(PlaylistStatus status) {
		// The field feeds the status extras in broadcasts, while the stored copy feeds the static
		// queries, so both are always updated together.
		this.status = status;
		saveStatus(PERSIST_KEY_STATUS, status);
	}

	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status carries the reason, for example NOT_FOUND or CANCELLED_LOADING, so callers
		// set it before calling this method.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcast);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Request cancellation of playlist load and/or expand
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {

				// LOADING is stored first so isLoadingOrExpanding reports true while the file is
				// read.
				setStatus(PlaylistStatus.LOADING);

				Playlist playlist = null;

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra, stored playlists older than 86400000 ms (24 hours) count as
				// stale.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
				} else {
					// A missing or empty filename ends the request with ERROR_LOADING and no file
					// read.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				// Checked after loadPlaylist, so a cancel that arrives during the load overrides
				// any status it set, even FRESH, although AudioService may already have the
				// playlist. The expander is checked too, since a CANCEL also cancels an expander
				// left over from an earlier EXPAND.
				if( cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()) ) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}

				if ( playlist != null ) {

					if( playlist != null ) {
						final Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The static field is set before the broadcast, so receivers that call
						// getLoadedPlaylist get this playlist.
						setLoadedPlaylist(playlist);
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(broadcast);
					}

				} else {

					final Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// The status gives the reason nothing was loaded, such as STALE, NOT_FOUND or
					// ERROR_LOADING.
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					localBroadcastManager.sendBroadcast(broadcast);
				}

			} else if (ACTION_EXPAND.equals(action)) {

				// EXPANDING makes both isLoadingOrExpanding and isSavingOrExpanding report true
				// until a later status replaces it.
				setStatus(PlaylistStatus.EXPANDING);

				/*
				 * Expand the currently loaded playlist with all available
				 * audio tracks. Optionally, save the resulting playlist.
				 */

				Playlist playlist = null;

				Playlist loadedPlaylist = getLoadedPlaylist();

				// Expansion needs a playlist from an earlier load; without one it fails with
				// ERROR_EXPANDING and a broadcast with neither filename nor id.
				if (loadedPlaylist != null) {

					String playlistId = loadedPlaylist.id;
					String filename;

					int filesResourceId;
					int titlesResourceId;
					int descriptionsResourceId;
					int trackTypesResourceId;
					boolean persist;

					// A missing resource id defaults to 0, and getStringArray then throws
					// Resources.NotFoundException.
					filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty check, so only the flag decides;
					// savePlaylist then rejects the null name with ERROR_SAVING.
					persist = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel received before the build starts ends the request without touching
					// resources.
					if( cancelled ) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.id);
						return;

					} else if( loadedPlaylist != null ) {

						Resources resources = getResources();

						if (resources != null) {
							// The expander keeps the loaded playlist's id, title, description and
							// artwork and adds tracks from the four string arrays.
							playlistExpander = new Playlist.PlaylistExpander(loadedPlaylist.id, loadedPlaylist.title);
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResourceId);
								String[] titles = resources.getStringArray(titlesResourceId);
								String[] descriptions = resources.getStringArray(descriptionsResourceId);
								String[] trackTypes = resources.getStringArray(trackTypesResourceId);

								playlistExpander.description = loadedPlaylist.description;
								playlistExpander.artwork = loadedPlaylist.artwork;

								playlist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
	                        }
	                    }

					}

					// Checks whether a cancel arrived while the tracks were being added.
					if( playlistExpander != null && playlistExpander.isCancelled() ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}

					if( playlist != null ) {

						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist. The
						// static field switches to the expanded one just below.
						AudioService.onPlaylistExpanded(playlist);

						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Has the same effect as setLoadedPlaylist and happens before the
							// broadcast, so receivers read the expanded playlist.
							AudioplayerPlaylistManager.loadedPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							localBroadcastManager.sendBroadcast(broadcast);
						}

						// The save runs after EXPANDED is broadcast, so the status then moves to
						// SAVED or ERROR_SAVING; a failed save does not undo the expansion.
						if (persist) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

			} else if (ACTION_SAVE.equals(action)) {

				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static field holds, which is the expanded playlist if an
				// EXPAND has run; a null playlist ends in ERROR_SAVING.
				savePlaylist(AudioplayerPlaylistManager.loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));

			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}

		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a CANCEL reaches a request still
		// running on the worker thread. The CANCEL intent is still passed to super and later
		// ignored by onHandleIntent.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// After the service stops, onDestroy again cancels any pending or running loader or
			// expander.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
