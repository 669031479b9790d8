/*
 * Turns playlist requests into Playlist objects and local broadcasts. LOAD reads a saved file
 * through Playlist.PlaylistLoader and rejects it when it is older than the requested age. On
 * success it hands the playlist to AudioService, stores it as the current playlist and broadcasts
 * PLAYLIST_LOADED; otherwise PLAYLIST_NOT_LOADED or ERROR carries the status. EXPAND feeds the
 * current playlist's metadata and four string-array resources to Playlist.PlaylistExpander, swaps
 * in the result and can chain into a save. Every outcome goes through setStatus before its
 * broadcast, because broadcastError and the not-loaded intent copy the status field.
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
 * IntentService that runs load, expand and save requests one at a time on its worker thread.
 * Progress is written to shared preferences under "STATUS" so other components can read it through
 * readStatus. ACTION_CANCEL is handled in onStartCommand so it takes effect at once; as a queued
 * intent it would only run after the current work finished.
 */
public class Audioplayer_1579003682_6e87301f18_5ad2cd64a3_PlaylistManager extends IntentService {
    /**
     * Also the base of the shared-preferences file name used by saveStatus and readStatus, so this
     * manager keeps its status in a file apart from the other PlaylistManager class, whose name
     * embeds a different segment.
     */
    private static final String PACKAGE_NAME =
            "com.evtatra.murottalalquran30juz.Audioplayer_1579003682_6e87301f18_5ad2cd64a3";
    /**
     * getActionPrefix returns this, and appending "action.SAVE" or "action.CANCEL" to it yields
     * the private ACTION_SAVE and ACTION_CANCEL names.
     */
    private static final String ACTION_PREFIX = PACKAGE_NAME + ".PlaylistManager.";
    private static final String ACTION_BROADCAST_PREFIX =
            ACTION_PREFIX + "broadcast.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    /**
     * Unlike the action prefix, this omits the class-specific segment, so every extra key here is
     * the same string as the matching key in the other PlaylistManager class.
     */
    private static final String EXTRA_PREFIX =
            "com.evtatra.murottalalquran30juz.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Used only when a LOAD intent has no max-age extra: 24 × 60 × 60 × 1000 = 86400000 ms.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000; // 1 day
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    /**
     * The four resource-ID extras name string arrays that EXPAND reads with
     * Resources.getStringArray and passes, in this order, to PlaylistExpander.addTracks.
     */
    public static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Outgoing only: it is put on ERROR, PLAYLIST_LOADED and PLAYLIST_EXPANDED broadcasts to name
     * the playlist concerned, and no request is read for it.
     */
    public static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * PLAYLIST_LOADED carries EXTRA_FILENAME and EXTRA_PLAYLIST_ID; PLAYLIST_NOT_LOADED carries
     * EXTRA_STATUS and EXTRA_FILENAME instead.
     */
    public static final String ACTION_PLAYLIST_LOADED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            ACTION_BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    /**
     * Holds a PlaylistStatus constant's name, which a receiver can turn back into the enum with
     * PlaylistStatus.valueOf.
     */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Sent for a bad or missing filename, a cancelled load or expand, a failed expand, and a
     * failed save.
     */
    private static final String ACTION_ERROR =
            ACTION_BROADCAST_PREFIX + "ERROR";
    /**
     * Static, so it outlives this service instance and stays readable through getCurrentPlaylist.
     * It is replaced only by setCurrentPlaylist, a successful uncancelled load or a successful
     * expand.
     */
    private static Playlist currentPlaylist = null;
    /**
     * These are volatile because onStartCommand and onDestroy touch them on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Read by LOAD after loadPlaylist returns and by EXPAND before any expander is created.
     */
    private volatile boolean cancelled;
    /**
     * Replaced by every load and every save, so onDestroy and a cancel act on whichever loader was
     * created last.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Created per expand and left in place afterwards, so a later LOAD on this instance also
     * consults its isCancelled.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Every broadcast goes through this, so results stay inside the app's own process.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The name passed to super labels the worker thread that IntentService creates.
     */
    public Audioplayer_1579003682_6e87301f18_5ad2cd64a3_PlaylistManager() {
        super("Audioplayer_1579003682_6e87301f18_5ad2cd64a3_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service; the zero max age turns off the staleness
     * check in loadPlaylist.
     */
    static Intent createLoadIntent (Context context, String filename) {
        // The explicit component makes the intent start this class directly, with no intent filter
        // needed.
        Intent intent = new Intent(
                ACTION_LOAD, null, context,
                Audioplayer_1579003682_6e87301f18_5ad2cd64a3_PlaylistManager.class
        );

        intent.putExtra(
                EXTRA_FILENAME, filename
        );

        // Specify max age zero, meaning the file will always be loaded if it exists:
        intent.putExtra(
                EXTRA_MAX_AGE_MILLISECS,
                0L
        );

        return intent;
    }

    /**
     * Returns null when the header read is cancelled or failed, when the file is stale or missing,
     * or when an IOException occurs; the status tells which.
     */
    private Playlist loadPlaylist (String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Kept in the field rather than a local, so onStartCommand and onDestroy can mark this
        // loader cancelled while load blocks the worker thread.
        playlistLoader = new Playlist.PlaylistLoader();

        if (playlistLoader != null) {
            try {
                // Sampled before reading, so time spent inside load does not add to the computed
                // age.
                long now = System.currentTimeMillis();

                // Either exception thrown from here ends the load with a null result; the catches
                // below choose NOT_FOUND or ERROR_LOADING.
                playlistLoader.load(this, filename);

                // A cancelled loader lands in ERROR_LOADING here, and onHandleIntent then replaces
                // that with CANCELLED_LOADING because isCancelled is still true.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long age = now - playlistLoader.timestamp;

                    // With maxAgeMillis 86400000 and a header written 25 hours ago, age is
                    // 90000000 and the file is STALE. A negative age, meaning a timestamp ahead of
                    // now, is stale too. A max age of zero or less accepts any age.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is notified here, before onHandleIntent stores the playlist
                        // and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so this catch must stay first; with
                // the order reversed the code would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Read only by EXPAND; when true, the expanded playlist is written to EXTRA_FILENAME straight
     * after the EXPANDED broadcast.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    static public String getActionPrefix () {
        return ACTION_PREFIX;
    }

    /**
     * Installs the playlist that later EXPAND and SAVE requests work on, without a LOAD.
     */
    static void setCurrentPlaylist (Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING plus an error
     * broadcast. Success returns early, so the tail runs only for bad input or an IOException.
     */
    private void savePlaylist (Playlist playlist, String filename) {
        if (playlist != null &&
                filename != null &&
                !"".equals(filename)) {
            // Set here as well because EXPAND reaches this method while the status is still
            // EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // Wraps the given playlist in a loader used only for writing; it takes the field's
            // place, replacing any loader left from a load.
            playlistLoader = new Playlist.PlaylistLoader(
                    playlist
            );

            if (playlistLoader == null) {
                return;
            }

            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        // filename may be null on this path, in which case the error broadcast carries no
        // EXTRA_FILENAME.
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the stored copy in step. commit() writes synchronously, so readStatus
     * sees the new value as soon as this returns.
     */
    private void setStatus (PlaylistStatus status) {
        this.status = status;
        saveStatus(
                "STATUS",
                status
        );
    }

    /**
     * The only caller passes "STATUS", the one key readStatus looks up.
     */
    private void saveStatus (String key, PlaylistStatus status) {
        // The file name must match the one in readStatus, or the status written here is never
        // read.
        SharedPreferences preferences = getSharedPreferences(
                PACKAGE_NAME + ".PlaylistManager",
                Context.MODE_PRIVATE
        );

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(
                        key,
                        status.name()
                );

                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status field, so callers set the status first.
     */
    private void broadcastError (String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        // Because the intent carries CATEGORY_DEFAULT, a receiver's IntentFilter must list that
        // category too, or IntentFilter matching skips it; the same holds for every broadcast
        // here.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(
                EXTRA_STATUS,
                status.name()
        );

        if (filename != null) {
            intent.putExtra(
                    EXTRA_FILENAME,
                    filename
            );
        }

        if (playlistID != null) {
            intent.putExtra(
                    EXTRA_PLAYLIST_ID,
                    playlistID
            );
        }

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent only after save returned without an exception and SAVED was stored.
     */
    private void broadcastSaved (String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(
                EXTRA_FILENAME,
                filename
        );

        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Reads the stored status, so any component with a context can ask, without a reference to the
     * running service.
     */
    static boolean isExpanding (ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading and as saving, since an expand can end in a save.
     */
    static boolean isLoading (ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN until a status has been stored.
     */
    static PlaylistStatus readStatus (ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = contextWrapper.getSharedPreferences(
                PACKAGE_NAME + ".PlaylistManager",
                Context.MODE_PRIVATE
        );

        if (preferences != null &&
                preferences.contains("STATUS")) {
            // valueOf maps the stored name back to the enum; the UNKNOWN default only matters if
            // the key vanished after contains checked it.
            status = PlaylistStatus.valueOf(
                    preferences.getString(
                            "STATUS",
                            PlaylistStatus.UNKNOWN.name()
                    )
            );
        }

        return status;
    }

    /**
     * Null until a load, an expand or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist () {
        return currentPlaylist;
    }

    static boolean isSaving (ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);

        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before any intent is handled, so every broadcast in onHandleIntent finds
        // this set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING, the loader is not cancelled, so a write in progress is
        // allowed to finish.
        if (status != PlaylistStatus.SAVING &&
                playlistLoader != null &&
                (
                        playlistLoader.isPending() ||
                                playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // Unlike the loader, the expander is cancelled whatever the status is.
        if (playlistExpander != null &&
                (
                        playlistExpander.isPending() ||
                                playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests reach this method one at a time, in the order they were started; CANCEL is the
        // only action also acted on in onStartCommand.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set first, so isLoading reports true while the file is read.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Falls back to one day when the extra is absent; createLoadIntent always passes
                // 0.
                long maxAge = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS
                );

                // This fails before any loader exists, so the status goes from LOADING straight to
                // ERROR_LOADING.
                if (filename == null ||
                        "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Blocks the worker thread for the whole read; the returned playlist and the
                    // status it set decide which of the three branches below runs.
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Report a cancellation if loading or expanding was interrupted:
                    if (cancelled ||
                            (playlistLoader != null &&
                                    playlistLoader.isCancelled()) ||
                            (playlistExpander != null &&
                                    playlistExpander.isCancelled())) {
                        // Even a FRESH result becomes CANCELLED_LOADING here: currentPlaylist
                        // keeps its old value and no PLAYLIST_LOADED goes out, though loadPlaylist
                        // has already passed the playlist to AudioService.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so a receiver that calls
                            // getCurrentPlaylist sees this playlist.
                            currentPlaylist = playlist;

                            playlistLoadedIntent.putExtra(
                                    EXTRA_FILENAME,
                                    filename
                            );

                            playlistLoadedIntent.putExtra(
                                    EXTRA_PLAYLIST_ID,
                                    playlist.id
                            );

                            broadcastManager.sendBroadcast(playlistLoadedIntent);
                        }
                    } else {
                        // The status set by loadPlaylist, such as STALE or NOT_FOUND, lets
                        // receivers tell why nothing was loaded.
                        Intent playlistNotLoadedIntent = new Intent();
                        playlistNotLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        playlistNotLoadedIntent.putExtra(
                                EXTRA_STATUS,
                                status.name()
                        );

                        playlistNotLoadedIntent.putExtra(
                                EXTRA_FILENAME,
                                filename
                        );

                        broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Builds a new playlist from the current one plus the string arrays named by the
                // resource-ID extras; absent IDs read as 0.
                setStatus(PlaylistStatus.EXPANDING);

                // Read once into a local, so the whole expansion works on one playlist even if
                // setCurrentPlaylist runs meanwhile.
                Playlist oldPlaylist = currentPlaylist;
                Playlist newPlaylist = null;
                String playlistID = null;

                if (oldPlaylist != null) {
                    // Captured early so the ERROR_EXPANDING broadcast further down can still name
                    // the playlist.
                    playlistID = oldPlaylist.id;

                    int filesID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

                    int titlesID = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID,
                            0
                    );

                    int descriptionsID = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID,
                            0
                    );

                    int trackTypesID = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID,
                            0
                    );

                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving needs a non-empty filename and the flag. A null filename passes this
                    // test, but savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING,
                                    false
                            );

                    // Nothing is expanded once a cancellation was requested:
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);
                        return;
                    } else if (oldPlaylist != null) {
                        // Expand the existing playlist:
                        Resources resources = getResources();

                        if (resources != null) {
                            // The expander starts from the old id and title only; author,
                            // description and artwork are copied onto it afterwards.
                            playlistExpander = new Playlist.PlaylistExpander(
                                    oldPlaylist.id,
                                    oldPlaylist.title
                            );

                            if (playlistExpander != null) {
                                // Each array is looked up on its own ID, and the four are handed
                                // to addTracks positionally as files, titles, descriptions and
                                // track types.
                                String[] files = resources.getStringArray(filesID);

                                String[] titles = resources.getStringArray(
                                        titlesID
                                );

                                String[] descriptions = resources.getStringArray(
                                        descriptionsID
                                );

                                String[] trackTypes = resources.getStringArray(
                                        trackTypesID
                                );

                                playlistExpander.author = oldPlaylist.author;
                                playlistExpander.description = oldPlaylist.description;
                                playlistExpander.artwork = oldPlaylist.artwork;

                                newPlaylist = playlistExpander.addTracks(
                                        files, titles, descriptions, trackTypes
                                ).build();
                            }
                        }
                    }

                    // Report a cancellation if expanding was interrupted:
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.id);

                        return;
                    }

                    if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // AudioService receives the new playlist; currentPlaylist is swapped to
                        // the new one only afterwards.
                        AudioService.onPlaylistExpanded(newPlaylist);

                        if (newPlaylist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Swapped before the broadcast, so receivers reading
                            // getCurrentPlaylist get the expanded playlist.
                            currentPlaylist = newPlaylist;

                            playlistExpandedIntent.putExtra(
                                    EXTRA_PLAYLIST_ID,
                                    newPlaylist.id
                            );

                            broadcastManager.sendBroadcast(playlistExpandedIntent);
                        }

                        // Runs after the EXPANDED broadcast, so receivers see EXPANDED first, then
                        // a SAVED or ERROR broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        // Reached whenever no new playlist came out of the build, for instance
                        // when getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    // No current playlist means there is nothing to expand, so the error goes out
                    // with a null playlist ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistID);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself and falls back to ERROR_SAVING when
                // currentPlaylist is null.
                setStatus(PlaylistStatus.SAVING);
                // A missing or empty filename is handled inside savePlaylist, which then
                // broadcasts ERROR without a file name.
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // This runs on the main thread, even while onHandleIntent is busy. cancelled is never
            // reset, so later LOAD and EXPAND requests on this instance also report a
            // cancellation.
            if (ACTION_CANCEL.equals(action)) {
                // Flag to interrupt any playlist loading and expanding, then stop the service:
                cancelled = true;

                // The worker reads this state through isCancelled after loadPlaylist returns and
                // reports CANCELLED_LOADING.
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                // stopSelf leads to onDestroy, which marks the loader and expander cancelled again
                // if they are still pending or running.
                stopSelf();
            }
        }

        // super queues the intent for onHandleIntent as usual, where CANCEL does nothing more.
        return super.onStartCommand(intent, flags, startId);
    }
}
