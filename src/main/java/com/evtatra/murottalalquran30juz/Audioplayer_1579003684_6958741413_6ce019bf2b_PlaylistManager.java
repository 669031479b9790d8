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
 * Runs each LOAD, EXPAND and SAVE intent one at a time on a worker thread. CANCEL is acted on in
 * onStartCommand instead. Progress is kept in two places: the status field, which broadcasts
 * carry, and shared preferences, which the static queries read.
 */
public class Audioplayer_1579003684_6958741413_6ce019bf2b_PlaylistManager extends IntentService {
	/**
	 * The action that can be included in an intent passed to the service to load a
	 * playlist
	 */
	public static final String ACTION_LOAD =
			"com.evtatra.murottalalquran30juz.Audioplayer_1579003684_6958741413_6ce019bf2b.PlaylistManager.action.LOAD";

	/**
	 * The action that can be included in an intent passed to the service to save a
	 * playlist
	 */
	public static final String ACTION_SAVE =
			"com.evtatra.murottalalquran30juz.Audioplayer_1579003684_6958741413_6ce019bf2b.PlaylistManager.action.SAVE";

	/**
	 * The action that can be included in an intent passed to the service to cancel
	 * loading or expanding a playlist
	 */
	public static final String ACTION_CANCEL =
			"com.evtatra.murottalalquran30juz.Audioplayer_1579003684_6958741413_6ce019bf2b.PlaylistManager.action.CANCEL";

	/**
	 * The action that can be included in an intent passed to the service to expand
	 * a playlist
	 */
	public static final String ACTION_EXPAND =
			"com.evtatra.murottalalquran30juz.Audioplayer_1579003684_6958741413_6ce019bf2b.PlaylistManager.action.EXPAND";

	/**
	 * The key for the intent extra specifying the number of milliseconds a saved playlist
	 * can be old before it is considered stale
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	/**
	 * The key for the intent extra specifying the filename of the file to be used to load or 
	 * save the playlist
	 */
	public static final String EXTRA_FILENAME =
			"com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME";
	
	/**
	 * The key for the intent extra for the resource ID of the String array in the Res folder
	 * containing the audio files
	 */
	public static final String EXTRA_FILES_RES_ID =
			"com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID";
	
	/**
	 * The key for the intent extra for the resource ID of the String array in the Res folder
	 * containing titles of the audio files
	 */
	public static final String EXTRA_TITLES_RES_ID =
			"com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID";
	
	/**
	 * The key for the intent extra for the resource ID of the String array in the Res folder
	 * containing descriptions of the audio files
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	/**
	 * The key for the intent extra for the resource ID of the String array in the Res folder
	 * containing track types of the audio files
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * The key for the intent extra specifying whether to save the playlist after it is expanded
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * The key for the intent extra for the playlist id
	 */
	public static final String EXTRA_PLAYLIST_ID =
			"com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * The key for the intent extra for the current playlist loading or expanding status
	 */
	public static final String EXTRA_STATUS =
			"com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS";

	/**
	 * The action to include in the intent when a broadcast is sent that the given 
	 * playlist has been loaded and is ready to use
	 */
	public static final String BROADCAST_PLAYLIST_LOADED =
			"com.evtatra.murottalalquran30juz.Audioplayer_1579003684_6958741413_6ce019bf2b.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * The action to include in the intent when a broadcast is sent that playlist
	 * could not be loaded
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.evtatra.murottalalquran30juz.Audioplayer_1579003684_6958741413_6ce019bf2b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	/**
	 * The action to include in the intent when a broadcast is sent that playlist
	 * has been saved
	 */
	public static final String BROADCAST_PLAYLIST_SAVED =
			"com.evtatra.murottalalquran30juz.Audioplayer_1579003684_6958741413_6ce019bf2b.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * The action to include in the intent when a broadcast is sent that loading,
	 * expanding or saving the playlist failed or was cancelled
	 */
	public static final String BROADCAST_ERROR =
			"com.evtatra.murottalalquran30juz.Audioplayer_1579003684_6958741413_6ce019bf2b.PlaylistManager.broadcast.ERROR";

	/**
	 * The action to include in the intent when a broadcast is sent that playlist
	 * has been expanded
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.evtatra.murottalalquran30juz.Audioplayer_1579003684_6958741413_6ce019bf2b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * The name to use when saving preferences
	 */
	public static final String PLAYLIST_MANAGER_PREFERENCES =
			"com.evtatra.murottalalquran30juz.Audioplayer_1579003684_6958741413_6ce019bf2b.PlaylistManager";

	/**
	 * The key to use when reading and writing the loading or expanding status
	 */
	private static final String PREFERENCE_STATUS = "STATUS"; 

	/**
	 * Convenience method that creates an intent for loading a playlist
	 * @param context  the context; used to create an intent
	 * @param filename  required; the filename of the playlist
	 * @return an intent specific to the playlist manager
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, 
				context, Audioplayer_1579003684_6958741413_6ce019bf2b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check, so a saved playlist of any age is used.
		// Leaving the extra out instead gives the 24-hour default in onHandleIntent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}

	/**
	 * Returns the saved status of loading, expanding or saving the playlist
	 * @param contextWrapper
	 * @return the saved status, or UNKNOWN if no status has been saved
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences values;
		// Mode 0 is MODE_PRIVATE. The stored status outlives the service, so this reads whatever
		// setStatus last wrote, even after the service has stopped.
		values = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_PREFERENCES, 0);
		if(values != null && values.contains(PREFERENCE_STATUS)) {
			// The stored text must be a PlaylistStatus constant name, because saveStatus writes it
			// with name().
			status = PlaylistStatus.valueOf(
					values.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Returns a string that can be prefixed to an action in order to pass the action back
	 * to this service
	 * @return a prefix that can be prepended to an action
	 */
	public static String getActionPrefix() {
		return "com.evtatra.murottalalquran30juz.Audioplayer_1579003684_6958741413_6ce019bf2b.PlaylistManager.";
	}
	
	/**
	 * The most recently loaded or expanded playlist
	 */
	private static Playlist loadedPlaylist;	


	/**
	 * Stores the given playlist as the loaded playlist
	 * @param loadedPlaylist  the playlist
	 */
	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		// This field is static, so one playlist is shared by every service instance and caller. It
		// is replaced after each successful load and each successful expansion.
		Audioplayer_1579003684_6958741413_6ce019bf2b_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}
	
	/**
	 * Returns the most recently loaded or expanded playlist
	 * @return the loaded playlist (if any)
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * Returns true if the given context indicates that there is an expansion taking place
	 * @param context
	 * @return  true if there is an expansion taking place
	 */
	static boolean isExpanding(final ContextWrapper context) {
		if(readStatus(context) == PlaylistStatus.EXPANDING) {
			return true;
		}
		return false; 
	}
	
	/**
	 * Returns true if the given context indicates that there is a load or expansion taking place
	 * @param contextWrapper
	 * @return  true if there is a load or expansion taking place
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		if(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			return true;
		}
		return false; 
	}
	
	/**
	 * Returns true if the given context indicates that there is a save or expansion taking place
	 * @param contextWrapper
	 * @return  true if there is a save or expansion taking place
	 */
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		if(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			return true;
		}
		return false; 
	}

	/**
	 * The cancelled status of the service
	 */
	private volatile boolean cancelled;

	/**
	 * The broadcaster that notifies the rest of the app about the playlist's status
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * The current status of saving or loading the playlist
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * The PlaylistLoader object performs the work of saving/loading the playlist
	 */
	private volatile Playlist.PlaylistLoader store;

	/**
	 * The PlaylistExpander object expands the loaded playlist
	 */
	private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_1579003684_6958741413_6ce019bf2b_PlaylistManager() {
		super("Audioplayer_1579003684_6958741413_6ce019bf2b_PlaylistManager");
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// onStartCommand runs on the main thread while onHandleIntent may still be busy with an
		// earlier intent. A cancel handled here therefore reaches the running store or expander at
		// once instead of waiting in the queue.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(store != null) {
					store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The cancel intent is still queued by the superclass, and onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Called before the service is destroyed
	 */
	@Override
	public void onDestroy() {
		// While the status is SAVING the store is left alone, so a running save is not cut off. A
		// running load is marked cancelled.
		if(status != PlaylistStatus.SAVING) {
			if(store != null && (store.isPending() || store.isRunning())) {
				store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Obtains the broadcaster that sends broadcasts to the rest of the app's components
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		Resources resources;
		boolean saveAfterExpand;
		String filename;
		
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without this extra, a saved playlist older than 86400000 ms (24 hours) counts as
				// stale.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						86400000L);
				if(filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// A cancel can arrive from onStartCommand at any point during loading. It is
					// checked after the load returns, and it wins over a playlist that did load.
					if (cancelled || (store != null && store.isCancelled()) || 
							(expander != null && expander.isCancelled())) {
						// setStatus must come before broadcastError, which reads the current
						// status.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// if the playlist was loaded, broadcast the fact that it is ready to use
						if (playlist != null) {
							broadcastPlaylistLoaded(playlist, filename);
						// the playlist wasn't loaded
						} else {
							// Sent when the playlist is stale, missing or unreadable. The status
							// extra tells receivers which of these happened.
							final Intent intent1 = new Intent();
							intent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intent1.addCategory(Intent.CATEGORY_DEFAULT);

							intent1.putExtra(EXTRA_STATUS, status.name());
							
							intent1.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(intent1);
						}
					} 
				} else {
					// A null or empty filename fails without creating a store. A null filename
					// means the error broadcast carries no filename extra.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// expand the loaded playlist
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist unexpandedPlaylist =
						Audioplayer_1579003684_6958741413_6ce019bf2b_PlaylistManager.getLoadedPlaylist();
				final String playlistId = (unexpandedPlaylist != null) ? unexpandedPlaylist.id : null;
				if(unexpandedPlaylist != null) {
					// A missing extra reads as 0, so callers are expected to pass all four array
					// IDs.
					final int fileResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = 
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					Playlist expandedPlaylist = null;
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename turns saving off here. A null filename still requests
					// a save, which savePlaylist then reports as ERROR_SAVING.
					saveAfterExpand = (!"".equals(filename) && 
							intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) ? true : false;
					// Catches a cancel that arrived before expansion began.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
						return;
					} else if (unexpandedPlaylist != null) {
						resources = getResources();
						if(resources != null) {
							expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, 
									unexpandedPlaylist.title);
							if(expander != null) {
								// add the files, titles, descriptions and track types from the resources
								final String fileNamesArray[] = resources.getStringArray(fileResID);
								final String titlesArray[] = resources.getStringArray(titlesResID);
								final String descriptionsArray[] = resources.getStringArray(descriptionsResID);
								final String trackTypesArray[] = resources.getStringArray(trackTypesResID);
								expander.description = unexpandedPlaylist.description;
								expander.author = unexpandedPlaylist.author;
								expander.category = unexpandedPlaylist.category;
								expander.artwork = unexpandedPlaylist.artwork;
								expandedPlaylist = expander.addTracks(fileNamesArray, titlesArray,
										descriptionsArray, trackTypesArray).build();
							}
						}
					}
					// Catches a cancel that arrived while items were being added.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						// send a broadcast indicating that the playlist has been expanded
						if(expandedPlaylist != null) {
							final Intent intent1 = new Intent();
							intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
							intent1.addCategory(Intent.CATEGORY_DEFAULT);

							// The expanded playlist replaces the loaded one before the broadcast
							// is sent, so receivers calling getLoadedPlaylist already get it.
							Audioplayer_1579003684_6958741413_6ce019bf2b_PlaylistManager.setLoadedPlaylist(
									expandedPlaylist);
							intent1.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(intent1);
						}
						// A save is only attempted after a successful expansion. It sends its own
						// SAVED or ERROR broadcast.
						if(saveAfterExpand) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						// the expansion failed for reasons other than the user cancelling it 
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// there is no loaded playlist to expand
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whichever playlist is currently loaded. With none loaded, this ends in
				// ERROR_SAVING.
				savePlaylist(
						Audioplayer_1579003684_6958741413_6ce019bf2b_PlaylistManager.getLoadedPlaylist(), 
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Saves the playlist to the given file
	 * @param playlist  the playlist to save
	 * @param filename  the filename to save the playlist to
	 */
	private void savePlaylist(final Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, is reported as ERROR_SAVING and nothing is
		// written.
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			store = new Playlist.PlaylistLoader(playlist);
	        if (store == null) {
	        	return;
	        }
	    	try {
				// A new loader is built for each save and kept in store, so a cancel or onDestroy
				// can reach it.
				store.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * Loads the playlist from the given filename.
	 * 
	 * @param filename  the filename of the playlist
	 * @param maxAgeMillis  if greater than 0, the number of milliseconds a saved playlist can 
	 * be old before it is considered stale and not used
	 * @return the playlist loaded from the given filename, or null if it was stale,
	 * could not be loaded or loading was cancelled
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		
		store = new Playlist.PlaylistLoader();
        if (store == null) {
        	return null;
        }
        PlaylistStatus errorStatus;
		try {
			// The time is read before loading, so the time spent reading the file does not count
			// toward the playlist's age.
			final long timeNow = System.currentTimeMillis();
			store.load(this, filename);
			// the playlist contents weren't loaded
			if(store.isCancelled() || store.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
			// check whether the saved playlist is older than the allowed age
			final long tValue = timeNow - store.timestamp;
			// A timestamp in the future gives a negative age, which also counts as stale. Example:
			// saved at 10:00 and read at 10:30 gives an age of 1,800,000 ms, which is fresh under
			// the 86,400,000 ms default.
			if(maxAgeMillis > 0 && (tValue < 0 || tValue > maxAgeMillis)) {
				setStatus(PlaylistStatus.STALE);
			} else {
				playlist = store.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// hand the loaded playlist to the audio service
				AudioService.onPlaylistLoaded(playlist);
			}
			return playlist;
        } catch (final FileNotFoundException e) {
        	// FileNotFoundException is a subclass of IOException, so it must be caught first to
        	// keep NOT_FOUND apart from ERROR_LOADING.
        	errorStatus = PlaylistStatus.NOT_FOUND;
        } catch (final IOException e) {
			e.printStackTrace();
        	errorStatus = PlaylistStatus.ERROR_LOADING;
        }
        setStatus(errorStatus);
        // Only reached after an exception, so this always returns null.
        return playlist;
	}
	
	/**
	 * Sends a broadcast indicating that a playlist has been loaded
	 * @param playlist  the playlist that has been loaded
	 * @param filename  the filename associated with the playlist
	 */
	private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
		// A null playlist sends nothing and leaves the loaded playlist unchanged.
		if(playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// store the playlist as the loaded playlist
			Audioplayer_1579003684_6958741413_6ce019bf2b_PlaylistManager.setLoadedPlaylist(
					playlist);
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	/**
	 * Sends a broadcast indicating that loading, expanding or saving failed or was cancelled
	 * @param filename  filename of the playlist that was going to be loaded or saved
	 * @param playlistId  id of the playlist that was going to be expanded
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The status comes from the field, so callers set it first with setStatus.
		intent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);	
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Sends a broadcast indicating that a playlist has been saved
	 * @param filename  the filename associated with the playlist
	 */
	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Sets the playlist status
	 * @param status
	 */
	private void setStatus(final PlaylistStatus status) {
		// The field feeds broadcasts from this instance. The stored copy feeds the static status
		// queries.
		this.status = status;
		saveStatus(PREFERENCE_STATUS, status);
	}
	
	/**
	 * Saves a given piece of status information
	 * @param statusInfoKey  the key identifying the status information to save
	 * @param value  the status to save
	 */
	private void saveStatus(final String statusInfoKey, PlaylistStatus value) {
		final SharedPreferences values = 
				getSharedPreferences(
						PLAYLIST_MANAGER_PREFERENCES, 0);
		if(values != null) {
			final SharedPreferences.Editor editor = values.edit();
			if(editor != null) {
				editor.putString(statusInfoKey, value.name());
				// commit() writes synchronously, so the new status is stored before any following
				// broadcast is sent.
				editor.commit();
			}
		}
	}
	
}
