/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step writes a PlaylistStatus both to a
 * volatile field and to shared preferences, so the static status queries can answer from any
 * ContextWrapper without a service instance. A successful load or expand is stored in the static
 * currentPlaylist and passed to AudioService. Cancel requests are caught in onStartCommand on the
 * main thread, so they reach a load or expand that is already running instead of waiting behind it
 * in the queue.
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

public class Audioplayer_1579003688_b08147f4de_2645c0e37b_PlaylistManager extends IntentService {
    /**
     * Names the shared-preferences file that holds the persisted status, and is also the base of
     * ACTION_PREFIX.
     */
    private static final String PREFS_NAME
            = "com.evtatra.murottalalquran30juz.Audioplayer_1579003688_b08147f4de_2645c0e37b.PlaylistManager";
    private static final String ACTION_PREFIX
            = PREFS_NAME + ".";
    /**
     * Extras use a different prefix from actions, so extra names do not start with ACTION_PREFIX.
     */
    private static final String EXTRA_PREFIX
            = "com.evtatra.murottalalquran30juz.PlaylistManager.";

    // Action requests
    private static final String ACTION_LOAD
            = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND
            = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE
            = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL
            = ACTION_PREFIX + "action.CANCEL";

    // Extra names
    public static final String EXTRA_FILENAME
            = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * Milliseconds; zero or below accepts a saved playlist of any age, as checked in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS
            = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID
            = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID
            = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID
            = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID
            = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING
            = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS
            = EXTRA_PREFIX + "extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID
            = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    // Broadcast actions
    public static final String BROADCAST_PLAYLIST_LOADED
            = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED
            = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED
            = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED
            = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR
            = ACTION_PREFIX + "broadcast.ERROR";

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile; savePlaylist also replaces the loader with one wrapping the playlist being
     * saved.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;

    /**
     * Set when a cancel request arrives and not cleared in this class; load and expand check it
     * around their work.
     */
    private volatile boolean cancelled;

    /**
     * In-memory copy of the last status passed to setStatus; broadcasts read this copy for
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static so it outlives any one service instance; set after a successful load or expand, and
     * read by expand and save.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1579003688_b08147f4de_2645c0e37b_PlaylistManager() {
        // The name given to super names the IntentService worker thread.
        super(Audioplayer_1579003688_b08147f4de_2645c0e37b_PlaylistManager.class.getSimpleName());
    }

    /**
     * Sends a max age of 0, which makes loadPlaylist accept the saved file whatever its timestamp;
     * the one-day default applies only when this extra is absent.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent
                = new Intent(ACTION_LOAD, null, context, Audioplayer_1579003688_b08147f4de_2645c0e37b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Every ACTION_ and BROADCAST_ string in this class starts with this prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reads the status persisted by saveStatus, so the answer outlives the service; it is UNKNOWN
     * while nothing is stored. The stored text must match a PlaylistStatus constant name, since
     * valueOf rejects any other.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences sharedPreferences
                = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains("STATUS")) {
                result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * commit writes synchronously, so a getStatus call made right after this sees the new value.
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences sharedPreferences
                = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Keeps the field and the persisted copy in step; both are needed because broadcasts read the
     * field while the static queries read preferences.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread, unlike onHandleIntent, which is why cancel is handled here: as a
     * queued intent it would only be seen after the running job ended.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // The running loader is marked cancelled directly and the expander is cancelled,
                // so their work can stop early.
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued by super; onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000); // one day (24 x 60 x 60 x 1000)

                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // A cancel that arrived during loadPlaylist wins over its result, even over a
                    // loaded playlist.
                    if (cancelled
                            || playlistLoader != null && playlistLoader.isCancelled()
                            || playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        final Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        localBroadcastManager.sendBroadcast(notLoadedIntent);
                    } else {
                        if (playlist != null) {
                            final Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before sending so receivers that call getCurrentPlaylist see
                            // the new playlist.
                            setCurrentPlaylist(playlist);
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcastManager.sendBroadcast(loadedIntent);
                        }
                    }
                } else {
                    // A null or empty filename never reaches loadPlaylist.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expanding works on the playlist a previous load or expand stored; with none,
                // ERROR_EXPANDING is broadcast without a filename or id.
                final Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // All four extras must name string-array resources; the four arrays are passed
                    // together to addTracks.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so with the flag set
                    // savePlaylist still runs and then reports ERROR_SAVING; an empty filename
                    // turns saving off.
                    final boolean saveAfterExpanding
                            = (!"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist expandedPlaylist = null;

                    // Checked before the expander is built, so a cancel received earlier skips the
                    // resource reads.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Assigned to the field before work starts so onStartCommand can
                            // cancel it mid-build.
                            playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Author, description and artwork carry over from the current
                                // playlist; tracks come from the resource arrays.
                                playlistExpander.author = playlist.author;
                                playlistExpander.description = playlist.description;
                                playlistExpander.artwork = playlist.artwork;

                                expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel received while addTracks ran drops the built playlist and reports
                    // CANCELLED_EXPANDING.
                    if (playlistExpander == null
                            || !playlistExpander.isCancelled()) {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // Receives the expanded playlist, which
                            // becomes current just below.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                final Intent expandedIntent = new Intent();
                                expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(expandedPlaylist);
                                // The broadcast carries only the id; receivers fetch the playlist
                                // itself through getCurrentPlaylist.
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                localBroadcastManager.sendBroadcast(expandedIntent);
                            }

                            // Saving runs on the same worker thread, so it finishes before the
                            // next queued request starts.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlist.id);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand()
            }
        }
    }

    /**
     * Returns a playlist only when the file loaded and its age passed the check; the other
     * outcomes return null and leave their reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before load so the time spent reading does not count toward the age.
                final long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // Example: maxAgeMillis 86400000 and a file stamped two hours ago gives age
                    // 7200000, so it is FRESH; a timestamp later than now makes age negative,
                    // which is STALE unless maxAgeMillis is zero or below.
                    final long age = now - playlistLoader.timestamp;
                    if (maxAgeMillis <= 0
                            || age >= 0 && age <= maxAgeMillis) {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replacing playlistLoader here lets onDestroy's SAVING check keep a save from being
            // cancelled.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here skips the shared failure path below, which handles a null
                    // playlist, a null or empty filename and an IOException alike.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent savedIntent = new Intent();
        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(savedIntent);
    }

    /**
     * EXTRA_STATUS carries the status the caller set just before, telling receivers which step
     * failed; filename and id are added only when known.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(errorIntent);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is cancelled unless a save is in progress; the expander is
        // cancelled whenever it is pending or running.
        if (status != PlaylistStatus.SAVING
                && playlistLoader != null
                && (playlistLoader.isPending()
                || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null
                && (playlistExpander.isPending()
                || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }
}
