/*
 * Runs playlist work on an IntentService worker thread. A load request reads a saved playlist
 * through Playlist.PlaylistLoader and checks its age. An expand request rebuilds the current
 * playlist with tracks from string-array resources through Playlist.PlaylistExpander, and a save
 * request writes the current playlist back out. Results go out three ways: the static
 * currentPlaylist shared across the process, calls into AudioService, and local broadcasts whose
 * actions start with getPackagePrefix(). Every status change is written to private preferences so
 * the static checks work without an instance, and a cancel is handled on the main thread in
 * onStartCommand.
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

// This service loads, expands and saves playlists in the background

public class Audioplayer_1579003689_c8c5365caa_ee14f84f9b_PlaylistManager extends IntentService {

    /**
     * Prefix for every action, broadcast action and the preferences file name. Changing it changes
     * the intents callers must send and orphans the stored status.
     */
    private static final String PACKAGE_NAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003689_c8c5365caa_ee14f84f9b.PlaylistManager";

    // these actions redirect the playlist manager
    public static final String ACTION_LOAD =   PACKAGE_NAME + ".action.LOAD";
    /**
     * EXPAND and SAVE both act on the static current playlist, so a LOAD or an earlier EXPAND must
     * have set it first, or they end in an error broadcast.
     */
    public static final String ACTION_EXPAND = PACKAGE_NAME + ".action.EXPAND";
    public static final String ACTION_SAVE =   PACKAGE_NAME + ".action.SAVE";
    /**
     * CANCEL does its work in onStartCommand, on the main thread, so it can reach a request
     * already running on the worker thread.
     */
    public static final String ACTION_CANCEL = PACKAGE_NAME + ".action.CANCEL";

    // intent and broadcast extras
    public static final String EXTRA_FILENAME =                "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME";
    /**
     * Carried by the load, expand and error broadcasts, and read from the current playlist rather
     * than from the incoming intent.
     */
    public static final String EXTRA_PLAYLIST_ID =             "com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS =                  "com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS";
    /**
     * These four ids name string arrays that an EXPAND request passes to Resources.getStringArray,
     * one array each for files, titles, descriptions and track types.
     */
    public static final String EXTRA_FILES_RES_ID =            "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =           "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =     "com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =      "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS =       "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =    "com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Status is kept in its own preferences file under this name, so the static status checks work
	 * without a running service instance.
	 */
	public static final String PREFS_NAME = PACKAGE_NAME;

	// preference keys
	public static final String PREF_STATUS = "STATUS";

	/**
	 * Set in onCreate, so it is in place before any intent reaches onHandleIntent; the broadcasts
	 * it sends stay inside this app's process.
	 */
	private LocalBroadcastManager broadcastManager;

	// status messages which can be broadcast or recalled from preferences
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // loader and expander for the playlist currently being worked on
    private volatile Playlist.PlaylistLoader playlistStorage;
    /**
     * Written on the worker thread and read or cancelled from onStartCommand and onDestroy on the
     * main thread; volatile lets those callers see the latest worker.
     */
    private volatile Playlist.PlaylistExpander playlistBuilder;

    // used to handle an abort
    private volatile boolean cancelled;

	// the playlist last loaded or expanded
	private static Playlist currentPlaylist;

    /**
     * IntentService queues the incoming intents and hands them one at a time to onHandleIntent on
     * that thread.
     */
    public Audioplayer_1579003689_c8c5365caa_ee14f84f9b_PlaylistManager() {
        // IntentService uses this name for its single worker thread.
        super("Audioplayer_1579003689_c8c5365caa_ee14f84f9b_PlaylistManager");
    }

    // ********************************************************************************************

    // Intent factories

    static Intent createLoadIntent(Context packageContext, String filename) {
        // An explicit intent naming this class, so startService delivers it here whatever other
        // services handle the same action.
        Intent intent = new Intent(ACTION_LOAD, null, packageContext, Audioplayer_1579003689_c8c5365caa_ee14f84f9b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a saved playlist of any
        // age is accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        // The caller still has to pass this intent to startService; nothing in the factory starts
        // the service.
        return intent;
    }

    // ********************************************************************************************
    
    // Synchronous API's

	// load a playlist that was saved to local storage
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        // Returns null when loading is cancelled, fails, finds no file or finds the file stale;
        // the cause is left in status.
        Playlist playlist = null;
        // Each load replaces the shared reference, so a cancel from onStartCommand reaches only
        // the loader that was stored when it ran; the cancelled flag checked after this call
        // covers a cancel that lands on an earlier loader.
        playlistStorage = new Playlist.PlaylistLoader();

        if (playlistStorage != null) {
	        try {
	            long currentTimeMillis = System.currentTimeMillis();

	            // Reads the named file from local storage; a missing file and other read errors
	            // come back as the exceptions caught below.
	            playlistStorage.load(this, filename);
	            if (playlistStorage.isCancelled() || playlistStorage.hasFailed()) {
	                // bail out if cancelled or failed
	                updateStatus(PlaylistStatus.ERROR_LOADING);
	            } else {
		            // Age is measured from the time taken before loading started, not after it
		            // finished.
		            long loadedAgeMillisecs = currentTimeMillis - playlistStorage.timestamp;
		            // A timestamp in the future gives a negative age and counts as stale. Example:
		            // maxAge 86400000, age 90000000 gives STALE.
		            if (maxAgeMillisecs > 0 && (loadedAgeMillisecs < 0 || loadedAgeMillisecs > maxAgeMillisecs)) {
		                updateStatus(PlaylistStatus.STALE);
		            } else {
		                // FRESH is chosen when the age check passes or is turned off. Example:
		                // maxAge 86400000 and age 3600000 give FRESH.
		                playlist = playlistStorage.getPlaylist(this);
		                updateStatus(PlaylistStatus.FRESH);
                        // Status is set to FRESH before AudioService is told, so a status read
                        // from there already sees FRESH.
                        AudioService.onPlaylistLoaded(playlist);
		            }
	            }
			} catch (FileNotFoundException e) {
	            // A missing file is kept apart from other I/O errors so receivers can tell it from
	            // a read failure.
	            updateStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
	        	// Only the stack trace is kept; onHandleIntent sends the broadcast, using the
	        	// ERROR_LOADING status left here.
	        	e.printStackTrace();
	            updateStatus(PlaylistStatus.ERROR_LOADING);
	        }
        }
        // Also null when the playlist is stale, so the caller cannot tell why from the return
        // value alone and reads status instead.
        return playlist;
    }

    // ********************************************************************************************

    // reading/writing status to shared preferences
	static PlaylistStatus readStoredStatus(ContextWrapper contextWrapper) {
		// UNKNOWN is returned when nothing has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Mode 0 is MODE_PRIVATE, and this is the same file persistStatus writes, so the value
		// read is the last status any instance stored.
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
		if (settings != null) {
			// Without the key the default stays UNKNOWN and valueOf is never called.
			if (settings.contains(PREF_STATUS)) {
				// A stored name that matches no PlaylistStatus constant makes valueOf throw
				// IllegalArgumentException.
				status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		// Because status is rewritten at every step, the value can be a finished one such as FRESH
		// or SAVED, which the static checks below treat as idle.
		return status;
	}
	
	/**
	 * Every broadcast action is this prefix plus a suffix, for example getPackagePrefix() +
	 * "broadcast.PLAYLIST_LOADED", so receivers can build their filters from it.
	 */
	public static String getPackagePrefix() {
        return PACKAGE_NAME + ".";
    }

	/**
	 * Set only from the worker thread in onHandleIntent, and read there too by EXPAND and SAVE.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so the playlist outlives this service instance and is shared with every caller
		// in the process.
		currentPlaylist = playlist;
	}

	// ********************************************************************************************

    // save an existing playlist to local storage
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename falls through to ERROR_SAVING and the error
        // broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Stored before writing so isSavingOrExpanding reports true during the write, and
            // onDestroy leaves a loader alone while status is SAVING.
            updateStatus(PlaylistStatus.SAVING);
            // This constructor takes the playlist to write, unlike the empty one loadPlaylist uses
            // for reading.
            playlistStorage = new Playlist.PlaylistLoader(playlist);
            if (playlistStorage != null) {
                try {
					// Writes under the given filename; the same name can be given to a later LOAD
					// to read it back.
					playlistStorage.save(this, filename);
		            updateStatus(PlaylistStatus.SAVED);
		            // Sent only after SAVED is stored, so a receiver that checks the stored status
		            // sees the finished save.
		            broadcastPlaylistSaved(filename);
		            // Returns early on success. Every other path ends in the error handling below.
		            return;
				} catch (IOException e) {
					// Falls through to the ERROR_SAVING status and broadcast below, which carry
					// the filename.
					e.printStackTrace();
				}
            }
        }
        // Reached on bad arguments and on a failed write alike, so receivers cannot tell these
        // apart from the broadcast.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        // A null filename is left out of the broadcast, since broadcastError adds only the extras
        // that are not null.
        broadcastError(filename, null);
    }

	// ********************************************************************************************

    // notifications

    private void updateStatus(PlaylistStatus newStatus) {
        // The volatile field lets onDestroy on the main thread see whether a save is under way.
        status = newStatus;
        // Every status change is also persisted, so the static isExpanding-style checks see it at
        // once.
        persistStatus(PREF_STATUS, status);
    }
    
    /**
     * Runs on the worker thread, where a blocking commit does not hold up the main thread.
     */
    private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stored by enum name, which readStoredStatus turns back with valueOf, so renaming
				// a PlaylistStatus constant breaks reading older stored values.
				editor.putString(key, value.name());
				// commit() writes synchronously, so a read right after updateStatus returns gets
				// the new value.
				editor.commit();
			}
		}
    }

    /**
     * Sent only from savePlaylist on success; failures use broadcastError instead.
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PACKAGE_NAME + ".broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

        // Goes through LocalBroadcastManager, so only receivers registered with it in this process
        // get the intent.
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The single error channel for all four actions; the status extra tells receivers which step
     * failed.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PACKAGE_NAME + ".broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status always goes out as the error reason; filename and playlist id are
        // added only when not null.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        // Load and save errors pass a filename and expand errors pass a playlist id, so usually
        // only one of the two is present.
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

	// ********************************************************************************************

	static Playlist getCurrentPlaylist() {
		// Can be null before the first successful load or expand, which makes EXPAND fail and SAVE
		// report ERROR_SAVING.
		return currentPlaylist;
	}

	/**
	 * These checks read the stored status, not the volatile field, so any component with a Context
	 * can call them without binding to the service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStoredStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * True from the moment a LOAD or EXPAND starts until it stores a final status such as FRESH,
	 * STALE or EXPANDED.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStoredStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * True while a SAVE runs and during an expand, including the save that may follow it.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStoredStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// ********************************************************************************************

    @Override
    public void onCreate() {
        // super.onCreate starts IntentService's worker thread before the broadcast manager is
        // fetched.
        super.onCreate();
        // Getting the manager here rather than in a field initializer means a Context is
        // available.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs after a cancel calls stopSelf and also when IntentService stops itself with an empty
     * queue; in that case the workers are usually finished and the checks skip them.
     */
    @Override
    public void onDestroy() {
        // shut down any work still in progress
        // except saving
        if (status != PlaylistStatus.SAVING) {
	        // The loader is cancelled by setting its state directly, which isCancelled in
	        // loadPlaylist and onHandleIntent then reports.
	        if (playlistStorage != null && (playlistStorage.isRunning() || playlistStorage.isPending())) {
	            playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        }
        }
        // The expander is cancelled whatever the status, including while saving after an expand.
        if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
            // While a save after an expand is running, this call leaves the loader doing the save
            // untouched.
            playlistBuilder.cancel();
        }        
        // Called last so the workers are marked cancelled before IntentService shuts down its
        // worker thread.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
	    // this method is called on a separate thread from the service's main thread
        // so, it will never be called concurrently
        if (intent != null) {
            // An intent with no action, or an unknown one, passes every branch and does nothing.
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename check, so isLoadingOrExpanding is true
                // from the start of the request.
                updateStatus(PlaylistStatus.LOADING);
                // The filename is a storage name handed to PlaylistLoader.load, not checked
                // further here.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the default is one day: 24*60*60*1000 = 86400000 ms.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (24*60*60l*1000l));

                // Status is already LOADING, so this overwrites it with ERROR_LOADING before
                // returning.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Runs on the worker thread and blocks until the file is read.
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation can come from the flag set in onStartCommand or from either worker
                // being marked cancelled.
                if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    // Cancellation overrides the result, so even a loaded playlist is dropped and
                    // not made current.
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // The broadcast carries the status that explains the miss, such as STALE,
                // NOT_FOUND or ERROR_LOADING.
                if (playlist == null) {
	                // A load that finds nothing usable is not treated as an error: it gets its own
	                // action rather than the ERROR broadcast.
	                Intent broadcastIntent = new Intent();
	                broadcastIntent.setAction(PACKAGE_NAME + ".broadcast.PLAYLIST_NOT_LOADED");
	                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	        	    broadcastManager.sendBroadcast(broadcastIntent);
                } else if (playlist != null) {
	                Intent broadcastIntent = new Intent();
	                broadcastIntent.setAction(PACKAGE_NAME + ".broadcast.PLAYLIST_LOADED");
	                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		    		// Set before broadcasting so receivers calling getCurrentPlaylist get the new
		    		// playlist.
		    		Audioplayer_1579003689_c8c5365caa_ee14f84f9b_PlaylistManager.setCurrentPlaylist(playlist);
		            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		            // The id read from the loaded playlist; a later EXPAND keeps this id for the
		            // expanded playlist.
		            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		    		broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Stored before any check, so isExpanding is true even when the request fails at
                // once.
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Expanding works on the last loaded or expanded playlist; without one it fails
                // straight away.
                Playlist tmpPlaylist = Audioplayer_1579003689_c8c5365caa_ee14f84f9b_PlaylistManager.getCurrentPlaylist();
                if (tmpPlaylist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Captured early so the cancel and error broadcasts below can name the playlist
                // even when no expanded playlist is built.
                String playlistId = tmpPlaylist.id;
                // A missing resource id defaults to 0, and getStringArray(0) throws
                // Resources.NotFoundException.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty filename turns saving off. A null filename with the flag set still
                // reaches savePlaylist, which reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // Only a cancel received before this point stops the expand here; a later one is
                // seen through playlistBuilder.isCancelled below.
                if (cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, tmpPlaylist.id);
                    return;
                } else if (tmpPlaylist != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
        		        // The expander reuses the source playlist's id and title, so the expanded
        		        // playlist has the same id.
        		        playlistBuilder = new Playlist.PlaylistExpander(tmpPlaylist.id, tmpPlaylist.title);
        		        if (playlistBuilder != null) {
        		            // All four arrays are read before any track is added, so a missing
        		            // resource throws before the expander changes anything.
        		            String [] filesArray = resources.getStringArray(filesResId);
        		            String [] titlesArray = resources.getStringArray(titlesResId);
        		            String [] descriptionsArray = resources.getStringArray(descriptionsResId);
        		            String [] trackTypesArray = resources.getStringArray(trackTypesResId);
        		            
        		        	// Playlist metadata is carried over from the source playlist to the
        		        	// expanded one.
        		        	playlistBuilder.author = tmpPlaylist.author;
        		        	playlistBuilder.artwork = tmpPlaylist.artwork;
        		        	playlistBuilder.description = tmpPlaylist.description;
        		        	playlistBuilder.category = tmpPlaylist.category;
        		        	
		        			// Tracks are added from the four arrays together and build() returns
		        			// the finished playlist; a null result leads to ERROR_EXPANDING below.
		        			playlist = playlistBuilder.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
        		        }
		            }
                }
                // Checked after building, so a cancel during addTracks or build throws away any
                // playlist that was made.
                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (playlist != null) {
                    // AudioService gets the expanded playlist, and
                    // currentPlaylist becomes the expanded one.
                    updateStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before currentPlaylist changes and before the
                    // broadcast, so it sees the expanded playlist first.
                    AudioService.onPlaylistExpanded(playlist);
		            if (playlist != null) {
		                Intent broadcastIntent = new Intent();
		                broadcastIntent.setAction(PACKAGE_NAME + ".broadcast.PLAYLIST_EXPANDED");
		                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

			    		// Replaces the source playlist, so a second EXPAND would start from the
			    		// expanded one.
			    		Audioplayer_1579003689_c8c5365caa_ee14f84f9b_PlaylistManager.setCurrentPlaylist(playlist);
		                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		        	    broadcastManager.sendBroadcast(broadcastIntent);
		            }

                    // Without saving, the branch ends with status EXPANDED and no further
                    // broadcast.
                    if (saveAfterExpanding) {
                        // savePlaylist sets its own final status and broadcasts, so EXPANDED is
                        // overwritten by SAVING and then SAVED or ERROR_SAVING.
                        savePlaylist(playlist, filename);
                        return;
                    }
                } else {
                    // Also reached when getResources returns null, so no playlist is built.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVING is stored before the filename is read, and savePlaylist stores it again
                // on a valid request.
                updateStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current when this intent reaches the worker thread,
                // not the one current when it was sent.
                savePlaylist(Audioplayer_1579003689_c8c5365caa_ee14f84f9b_PlaylistManager.getCurrentPlaylist(), filename);
                // savePlaylist has already stored the final status and sent its broadcast, so
                // nothing is left to do here.
                return;
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }
    // This method is called on a different thread than onHandleIntent().
    // It may be called while onHandleIntent is running, or (theoretically) a gap between
    // sequential calls to onHandleIntent
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for every startService call, before IntentService queues the
        // intent.
        if (intent != null) {
           final String action = intent.getAction();
           // Only CANCEL is looked at here; other actions pass straight to super, which queues
           // them for onHandleIntent.
           if (ACTION_CANCEL.equals(action)) {
               // set here so that work running in onHandleIntent() can stop
        	   cancelled = true;
               // Marks whichever loader is stored now; loadPlaylist sees it through isCancelled
               // once load returns.
               if (playlistStorage != null) {
                   playlistStorage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
               }
               // The expander's own cancel is used, and onHandleIntent sees it through isCancelled
               // after building.
               if (playlistBuilder != null) {
                   playlistBuilder.cancel();
               }
               // Stopping the service runs onDestroy, which cancels any worker still running or
               // pending.
               stopSelf();
           }
       }
       // The intent is still queued, so onHandleIntent also receives ACTION_CANCEL and does
       // nothing with it.
       return super.onStartCommand(intent, flags, startId);
    }

}
