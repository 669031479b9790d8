/*
 * Runs playlist work one intent at a time on an IntentService worker thread: loading a playlist
 * from a file, expanding the current playlist with tracks read from string-array resources, and
 * saving it to a file. The intent action picks the task. Results go out as local broadcasts
 * carrying the filename, the playlist id or the status name. Each status change is also committed
 * to private SharedPreferences, so static helpers such as readStatus can answer from any context.
 * The loaded or expanded playlist lives in a static field that expand and save read, so a load or
 * setCurrentPlaylist must come first. Cancel intents are caught in onStartCommand on the main
 * thread, which flags the running loader or expander while onHandleIntent is still busy.
 */
package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.evtatra.murottalalquran30juz.Playlist.PlaylistExpander;
import com.evtatra.murottalalquran30juz.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579003687_41dc4a3b6c_1eecabf36b_PlaylistManager extends IntentService {
    private static final String PLAYLIST_PREFS_NAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_41dc4a3b6c_1eecabf36b.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    private static final String ACTION_LOAD = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_41dc4a3b6c_1eecabf36b.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_41dc4a3b6c_1eecabf36b.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_41dc4a3b6c_1eecabf36b.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_41dc4a3b6c_1eecabf36b.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_41dc4a3b6c_1eecabf36b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_41dc4a3b6c_1eecabf36b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_41dc4a3b6c_1eecabf36b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_41dc4a3b6c_1eecabf36b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_41dc4a3b6c_1eecabf36b.PlaylistManager.broadcast.ERROR";
    private static final String EXTRA_FILENAME = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Used only when a load intent lacks the max-age extra: 86,400,000 ms is 24 hours.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    /**
     * Static, so it outlives each service instance; an IntentService stops once its queue drains,
     * but a later instance still sees this playlist.
     */
    private static Playlist sCurrentPlaylist = null;
    /**
     * Volatile because the worker thread writes it while onDestroy and broadcastError read it.
     */
    private volatile PlaylistStatus status;
    private LocalBroadcastManager broadcastManager;
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    /**
     * Set on the main thread by onStartCommand and read by the worker. Nothing resets it, so once
     * set it stays true for this instance.
     */
    private volatile boolean cancelled;

    /**
     * Starts as UNKNOWN only in memory; the persisted status keeps its earlier value until the
     * first setStatus call.
     */
    public Audioplayer_1579003687_41dc4a3b6c_1eecabf36b_PlaylistManager() {
        super("Audioplayer_1579003687_41dc4a3b6c_1eecabf36b_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so any file that loads without error
     * counts as FRESH.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579003687_41dc4a3b6c_1eecabf36b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    /**
     * Returns the playlist only if the load succeeds and its age is within bounds; otherwise it
     * returns null with the status set to STALE, NOT_FOUND or ERROR_LOADING. For example, with a
     * max age of 86,400,000 and a file stamped 90,000,000 ms ago, the age exceeds the limit, so
     * the result is STALE and null. A timestamp in the future gives a negative age, which is also
     * STALE unless the max age is 0 or less.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {
        Playlist playlist = null;
        // Kept in the field so onStartCommand and onDestroy can mark it CANCELLED during the load.
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // Read before load, so the time spent reading the file does not add to the
                // measured age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // If the load is cancelled or fails, this returns null and sets ERROR_LOADING.
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long ageInMilliseconds = now - loader.timestamp;
                    if ((maxAgeMilliseconds <= 0) || ((ageInMilliseconds >= 0) && (ageInMilliseconds <= maxAgeMilliseconds))) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService is told before onHandleIntent stores the playlist and sends
                        // the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);

                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (final FileNotFoundException e1) {
                // Must stay ahead of the IOException catch because FileNotFoundException is its
                // subclass; the reverse order does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (final IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException if the
     * stored string is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_KEY)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * The preferences name followed by a dot.
     */
    public static String getPrefix() {
        return "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_41dc4a3b6c_1eecabf36b.PlaylistManager" + ".";
    }

    static void setCurrentPlaylist(Playlist p) {
        sCurrentPlaylist = p;
    }

    /**
     * A null playlist, a null filename or an empty filename skips straight to ERROR_SAVING and an
     * error broadcast. An IOException from save falls through to the same tail. Only success
     * returns early, after SAVED and the saved broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one that wraps this playlist; onDestroy leaves it
            // running while the status is SAVING.
            loader = new PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;

            } catch (final IOException e1) {
                e1.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the preferences together, so broadcastError (which reads the field)
     * and readStatus (which reads the preferences) agree.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is stored before any broadcast
                // that follows.
                editor.commit();
            }
        }
    }

    /**
     * Reports the current status field, so callers set the failure status before calling this.
     * Null filename or id extras are left out.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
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

    /**
     * Null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return sCurrentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        // Checks the persisted status, so it works from any context without a service instance.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast helpers depend on this; onCreate always runs before onStartCommand and
        // onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancels a pending or running loader except during a save, so a file write in progress is
        // not interrupted.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isRunning() || loader.isPending())) {
            loader.state = PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                // An expander that is not running or pending is left alone.
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs on the worker thread, handling one queued intent at a time in arrival order.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default applies only when the extra is missing; createLoadIntent always
                // supplies 0.
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if ((filename != null) && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
                    // A cancel that arrives during the load discards the result, even if a
                    // playlist was built, and CANCELLED_LOADING overrides whatever loadPlaylist
                    // set. A cancelled expander left from an earlier expand also takes this
                    // branch.
                    if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else {
                        if (playlist != null) {

                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast is sent, so receivers that call
                                // getCurrentPlaylist see the new playlist.
                                setCurrentPlaylist(playlist);
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcast);
                            }

                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                    }

                } else {
                    // Reached when the filename extra is null or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist1 = getCurrentPlaylist();
                String originalId = null;
                if (playlist1 != null) {
                    originalId = playlist1.id;
                    // All four resource ids must be supplied: a missing extra defaults to 0, and
                    // getStringArray(0) throws Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables the follow-up save. A null filename passes this
                    // test, but savePlaylist then rejects it and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expanded = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist1.id);
                        return;
                    } else if (playlist1 != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expanded playlist keeps the original id and title, and copies
                            // category and artwork from the current playlist; tracks come from the
                            // four resource arrays.
                            expander = new PlaylistExpander(playlist1.id, playlist1.title);
                            if (expander != null) {
                                final String[] fileNames = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                expander.category = playlist1.category;
                                expander.artwork = playlist1.artwork;
                                expanded = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel received while the expander built the playlist wins over any
                    // result.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalId);

                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the expanded playlist before it replaces the current
                        // one and before the broadcast.
                        AudioService.onPlaylistExpanded(expanded);
                        if (expanded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expanded);

                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }

                        // The save runs after the EXPANDED broadcast, so the status moves on to
                        // SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, originalId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again when its arguments are valid; with invalid
                // arguments this status is replaced by ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the running
        // task through the volatile fields instead of waiting behind it. The cancel intent is
        // still handed to super and queued, and onHandleIntent ignores it.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) {
                loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }
            // onDestroy then cancels anything still pending or running.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
