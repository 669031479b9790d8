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
 * A service that loads and saves playlists.
 * <p/>
 * Actions supported:
 * <ul>
 * <li>{@link #ACTION_LOAD LOAD} &ndash; loads a playlist from a given filename</li>
 * <li>{@link #ACTION_EXPAND EXPAND} &ndash; expands the most recently loaded
 * playlist into the playlist specified in the intent</li>
 * <li>{@link #ACTION_SAVE SAVE} &ndash; saves the most recently loaded
 * playlist to the file specified in the intent</li>
 * <li>{@link #ACTION_CANCEL CANCEL} &ndash; cancels any current loading,
 * expanding, or saving operation</li>
 * </ul>
 */
public class Audioplayer_1579003685_9180f60ddc_e9d391bb0f_PlaylistManager extends IntentService {
    /**
     * Indicates the intent is a demand to load the file
     * given in the "FILENAME" EXTRA, with the max age in milliseconds
     * given in the "MAX_AGE_MILLISECS" EXTRA.
     */
    private static final String ACTION_LOAD = "com.evtatra.murottalalquran30juz.Audioplayer_1579003685_9180f60ddc_e9d391bb0f.PlaylistManager.action.LOAD";

    /**
     * Indicates the intent is a demand to expand the most recently loaded
     * playlist into the one described in the given EXTRAs.
     */
    private static final String ACTION_EXPAND  = "com.evtatra.murottalalquran30juz.Audioplayer_1579003685_9180f60ddc_e9d391bb0f.PlaylistManager.action.EXPAND";

    /**
     * Indicates the intent is a demand to save the most recently loaded
     * playlist to the file given in the "FILENAME" EXTRA.
     */
    private static final String ACTION_SAVE = "com.evtatra.murottalalquran30juz.Audioplayer_1579003685_9180f60ddc_e9d391bb0f.PlaylistManager.action.SAVE";

    /**
     * Indicates the intent is a demand to cancel the current operation
     * (loading, expanding, or saving)
     */
    private static final String ACTION_CANCEL = "com.evtatra.murottalalquran30juz.Audioplayer_1579003685_9180f60ddc_e9d391bb0f.PlaylistManager.action.CANCEL";

    /**
     * Broadcasted by the PlaylistManager when a playlist has been successfully loaded
     * from the disk.
     */
    static final String BROADCAST_PLAYLIST_LOADED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003685_9180f60ddc_e9d391bb0f.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast indicating that the playlist was NOT loaded; the status
     * can be gleaned from the EXTRAS.
     */
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003685_9180f60ddc_e9d391bb0f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    private static final String BROADCAST_PLAYLIST_SAVED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003685_9180f60ddc_e9d391bb0f.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003685_9180f60ddc_e9d391bb0f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_ERROR = "com.evtatra.murottalalquran30juz.Audioplayer_1579003685_9180f60ddc_e9d391bb0f.PlaylistManager.broadcast.ERROR";

    /**
     * Filename
     */
    private static final String EXTRA_FILENAME = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME";

    /**
     * Age of a playlist file in milliseconds. If this value is positive and the age of
     * the playlist is older than it, the playlist will be considered to be stale.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Resource id of a string array that contains the list of files
     * that make up a playlist.
     */
    static final String EXTRA_FILES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Resource id of a string array that contains the list of titles
     * of a playlist.
     */
    static final String EXTRA_TITLES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Resource id of a string array that contains the list of descriptions
     * of a playlist.
     */
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Resource id of a string array that contains the list of track types
     * of a playlist.
     */
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Indicates that the expanded playlist should be saved after expanding.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Playlist status. The status of the service is sent in broadcasts with this
     * key-value pair.
     */
    static final String EXTRA_STATUS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID";

    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives a single service instance for as long as the process lives. EXPAND
     * and SAVE act on whatever the last successful LOAD or EXPAND stored here.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the worker thread. `cancelled` is only ever set to true in this
     * class, never cleared.
     */
    private volatile Playlist.PlaylistLoader    loader;
    private volatile Playlist.PlaylistExpander  expander;
    private volatile         boolean
        cancelled;
    private volatile  PlaylistStatus status      = PlaylistStatus.UNKNOWN;

    /**
     * The name passed to IntentService is used for its worker thread, where onHandleIntent runs
     * one intent at a time.
     */
    public Audioplayer_1579003685_9180f60ddc_e9d391bb0f_PlaylistManager() {
        super( Audioplayer_1579003685_9180f60ddc_e9d391bb0f_PlaylistManager  .
              class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager keeps every broadcast from this service inside the app process, so
        // receivers must register with the same manager.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance
                (this
                );
    }

    /**
     * This makes a best effort to clean up, but it will likely not be called when the
     * process gets killed.
     */
    @Override
    public void onDestroy() {
        // The loader is left alone while status is SAVING, because savePlaylist reuses this field
        // for the loader that writes the file.
        if (status != PlaylistStatus.SAVING && loader != null
                                               && (loader.isRunning() || loader.isPending())) {
            loader.state =
                    Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending ())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Creates a filename-based intent to be used by #loadPlaylist
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
                                         Audioplayer_1579003685_9180f60ddc_e9d391bb0f_PlaylistManager  .
                                                                           class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero turns the staleness check off, since loadPlaylist applies it only to positive
        // values. An intent without this extra gets the one-day default in onHandleIntent instead.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // no max age
        return intent;
    }

    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        // Stored in the field before loading starts, so a CANCEL arriving in onStartCommand can
        // mark this loader cancelled mid-load.
        this.loader = new Playlist.PlaylistLoader();

        if (this.loader != null) {
            try {

                // The clock is read before load(), so the time spent reading the file does not
                // count toward the age.
                final long now = System.currentTimeMillis();
                this.loader.load(this, filename);

                // Returns null with ERROR_LOADING. The caller turns a cancel into CANCELLED_LOADING.
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }

                // Example: timestamp 1,000 and now 86,402,000 gives an age of 86,401,000, which is
                // over the 86,400,000 one-day default and so STALE. A negative age, meaning a
                // timestamp ahead of the clock, is also STALE.
                final long age = now - this.loader.timestamp;
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    this.setStatus(PlaylistStatus.STALE);
                } else {

                    // Only a fresh playlist is built and handed to AudioService. A stale one
                    // yields null and a NOT_LOADED broadcast.
                    playlist =  this.loader.getPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (final FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the current status of the PlaylistManager from the persisted state.
     *
     * @param context Context
     * @return current status
     */
    static PlaylistStatus readStatus(final ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE. The status is persisted so other components can query it without
        // binding. valueOf throws IllegalArgumentException if the stored text is not a
        // PlaylistStatus name.
        SharedPreferences preferences = context.getSharedPreferences
                ("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_9180f60ddc_e9d391bb0f.PlaylistManager", 0);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf
                    (preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * This is the common prefix of every ACTION_ and BROADCAST_ string above. The EXTRA_ keys use
     * a different prefix.
     */
    public static String getActionPrefix() {
        return "com.evtatra.murottalalquran30juz.Audioplayer_1579003685_9180f60ddc_e9d391bb0f.PlaylistManager.";
    }

    static void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1579003685_9180f60ddc_e9d391bb0f_PlaylistManager  .loadedPlaylist = playlist;
    }

    private void savePlaylist(final Playlist playlist, final String fileName) {
        // A null or empty name, or no loaded playlist, reports ERROR_SAVING without writing
        // anything.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
        } else {
            this.setStatus(PlaylistStatus.SAVING);
            // This replaces the field that onDestroy and onStartCommand act on, so a CANCEL now
            // targets the saving loader.
            this.loader = new Playlist.PlaylistLoader(playlist);

            if (this.loader != null) {
                try {
                    this.loader.save(this
                            ,
                            fileName);
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastPlaylistSaved(fileName);
                } catch (final IOException e) {
                    e.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    this.broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * Keeps the in-memory field and the persisted copy in step. Every status change goes through
     * here.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Sends a non-sticky intent indicating the playlist was successfully saved.
     *
     * @param fileName Name of file the playlist was saved to
     */
    private void broadcastPlaylistSaved(final String fileName) {
        final Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, fileName);

        this.broadcastManager.sendBroadcast(savedIntent);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences
                ("com.evtatra.murottalalquran30juz.Audioplayer_1579003685_9180f60ddc_e9d391bb0f.PlaylistManager", 0);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit() writes synchronously on this worker thread, so readStatus elsewhere
                // sees the new value once this returns.
                editor.commit();
            }
        }
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent    errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status at the time of failure, so receivers can tell which step failed.
        errorIntent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        this.broadcastManager.sendBroadcast(errorIntent);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Indicates if the PlaylistManager is currently expanding the playlist.
     *
     * @param context a context
     */
    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving.
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            String fileName;
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted before the filename is checked, so a bad intent briefly
                // shows as loading.
                this.setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86,400,000 ms is 24 × 60 × 60 × 1000. It applies only when the
                // extra is absent.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                        86400000L);  // default to 1 day
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                } else {
                    final Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                    // Cancellation is checked before the result, so a CANCEL that lands after
                    // load() finished still reports CANCELLED_LOADING.
                    if (this.cancelled || (this.loader != null && this.loader.isCancelled())
                        || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(fileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is set before sending, so receivers calling
                            // getLoadedPlaylist see the new playlist.
                            loadedPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist
                                                                           .id);

                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The status extra here is STALE, NOT_FOUND or ERROR_LOADING.
                        final Intent failedIntent = new Intent();
                        failedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        failedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        failedIntent.putExtra(EXTRA_STATUS, this.status.name());
                        failedIntent.putExtra(EXTRA_FILENAME, fileName);

                        this.broadcastManager.sendBroadcast(failedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Requires an earlier LOAD in this process. Otherwise this reports ERROR_EXPANDING
                // with neither filename nor id.
                Playlist playlist = loadedPlaylist;
                if (playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                } else {
                    String playlistId = playlist.id;
                    // A missing extra yields 0, and getStringArray throws
                    // Resources.NotFoundException for that id.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty name disables saving. A null name passes this test and then
                    // fails in savePlaylist with ERROR_SAVING.
                    final boolean
                            saveAfterExpanding =
                            !"".equals(fileName) && intent.getBooleanExtra
                                    (EXTRA_SAVE_AFTER_EXPANDING, false);

                    final Playlist expandedPlaylist;
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                        expandedPlaylist = null;
                        return;
                    } else if (playlist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {

                            // Stored in the field before addTracks runs, so onStartCommand can
                            // cancel it during the build.
                            this.expander = new Playlist.PlaylistExpander
                                    (playlist.id, playlist.title);
                            if (this.expander != null) {

                                final String files[] = resources.getStringArray(filesResId);
                                final String titles[] = resources.getStringArray(titlesResId);
                                final String descriptions[] = resources.getStringArray(descriptionsResId);
                                final String trackTypes[] = resources.getStringArray(trackTypesResId);
                                // The new playlist keeps the source playlist's author, category,
                                // description and artwork. Only the tracks come from resources.
                                this.expander.author = playlist.author;
                                this.expander.category = playlist.category;
                                this.expander.description = playlist.description;
                                this.expander.artwork = playlist.artwork;

                                expandedPlaylist =
                                        this.expander.addTracks(files, titles, descriptions,
                                                                      trackTypes).build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // Checked after build(), because a cancel can arrive from the main thread
                    // while tracks are being added.
                    if (this.expander != null && (this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // From here on a SAVE intent writes the expanded playlist, not the one
                            // originally loaded.
                            loadedPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
                                                     expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so status then moves on to
                        // SAVING and SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            this.savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again on the valid path, but overrides it with
                // ERROR_SAVING on bad input.
                this.setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = loadedPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * This runs on the main thread before the intent is queued, so CANCEL takes effect while the
     * worker is still busy. The CANCEL intent itself later reaches onHandleIntent and does
     * nothing.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags,
            final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Stops the service even if other intents are queued. onDestroy then runs its own
                // cancellation.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
