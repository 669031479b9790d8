/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread and
 * reports each outcome through local broadcasts whose actions share getActionPrefix. Every step
 * goes through setStatus, which keeps the status field and a SharedPreferences copy in step, so
 * the static readStatus helpers let other components see the current phase without binding. The
 * last loaded or expanded playlist sits in the static loadedPlaylist, which ACTION_EXPAND and
 * ACTION_SAVE read, so a load must succeed before either can act. ACTION_CANCEL is caught in
 * onStartCommand on the main thread and sets volatile flags that the worker checks after its
 * blocking steps.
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

public class Audioplayer_1579003686_b9d607e383_6f74e5e9e8_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives this service instance and is shared with getLoadedPlaylist callers;
     * it is set only after a successful load or expansion and is never cleared here.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because onDestroy runs on the main thread while onHandleIntent writes it on the
     * worker thread; broadcastError and the not-loaded broadcast copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status;
    private LocalBroadcastManager broadcaster;
    /**
     * Each load or save replaces this with a new loader, so a cancel only reaches the most recent
     * job.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by ACTION_CANCEL and never reset, so every later load or expand handled by this instance
     * also ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Called while the static fields below are initialised, so every action and broadcast name
     * starts with this prefix; the extras use a separate prefix.
     */
    public static String getActionPrefix() {
        return "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_b9d607e383_6f74e5e9e8.PlaylistManager.";
    }
    public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    public static final String BROADCAST_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            getActionPrefix() + "broadcast.ERROR";
    public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    public static final String BROADCAST_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_NOT_LOADED =
        getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String EXTRA_PLAYLIST_ID =
            "com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID =
            "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_STATUS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS";

    public static final String EXTRA_MAX_AGE_MILLISECS = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Preferences file shared by saveStatus and readStatus; package-private so other classes in
     * this package can open the same file.
     */
    static final String STATUS_PREFS_NAME =
            "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_b9d607e383_6f74e5e9e8.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";

    public Audioplayer_1579003686_b9d607e383_6f74e5e9e8_PlaylistManager() {
        super("Audioplayer_1579003686_b9d607e383_6f74e5e9e8_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained here rather than in the constructor because the service Context is not usable
        // until onCreate; every broadcast helper relies on it being set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    @Override
    public void onDestroy() {
        if (status == PlaylistStatus.SAVING) {
            // Let a running save finish.
        }
        else if (playlistStore != null &&
        (playlistStore.isPending() || playlistStore.isRunning())) {
            // Only a loader that is pending or running is marked cancelled; a finished one keeps
            // its state.
            playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (playlistExpander != null &&
        (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                                   Audioplayer_1579003686_b9d607e383_6f74e5e9e8_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);

        // A max age of 0 turns off the staleness test in loadPlaylist, so a load started by this
        // intent accepts a saved copy of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches a job already
        // running in onHandleIntent instead of waiting behind it.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued; onHandleIntent reaches it later and does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the limit is 86400000 ms, that is 24 h × 3600 s × 1000
                // ms, one day.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
               86400000L);

                Playlist playlist = null;

                // A null or empty name fails at once with ERROR_LOADING; for a null name
                // broadcastError adds no filename extra.
                if (fileName == null || "".equals(fileName)) {
                    final String playlistId = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, playlistId);
                    return;
                }

                playlist = loadPlaylist(fileName, maxAgeMillis);

                // Checked after the blocking load, so a cancel that lands mid-load replaces
                // whatever status loadPlaylist set; AudioService.onPlaylistLoaded may already have
                // run, but the playlist is not stored.
                if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                (playlistExpander != null && playlistExpander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    final String playlistId = null;
                    broadcastError(fileName, playlistId);
                    return;
                }

                // A null result here covers STALE, NOT_FOUND and ERROR_LOADING. It also covers a
                // loader that reported failure without throwing, in which case the status extra
                // is ERROR_LOADING.
                if (playlist == null) {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(BROADCAST_NOT_LOADED);
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    notLoadedIntent.putExtra(
                            Audioplayer_1579003686_b9d607e383_6f74e5e9e8_PlaylistManager.EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(
                            Audioplayer_1579003686_b9d607e383_6f74e5e9e8_PlaylistManager.EXTRA_FILENAME,
                            fileName);

                    broadcaster.sendBroadcast(notLoadedIntent);
                }
                else {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Stored before the broadcast is sent so a receiver that calls
                    // getLoadedPlaylist sees the new playlist.
                    setLoadedPlaylist(playlist);
                    loadedIntent.putExtra(EXTRA_FILENAME, fileName);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcaster.sendBroadcast(loadedIntent);
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from whatever the last load or expand left in the static field,
                // not from a file.
                final Playlist playlist = loadedPlaylist;
                final String playlistId = playlist != null ?
                        playlist.id : null;

                int filesResId =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // Saving is requested unless the name is the empty string; a null name passes this
                // test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName) &&
                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist expandedPlaylist = null;

                // With no loaded playlist there is nothing to expand, so neither a filename nor an
                // id goes into the error.
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                else if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist != null ? playlist.id : null);
                    return;
                }
                else {
                    Resources res = getResources();
                    if (res != null) {
                        playlistExpander = new Playlist.PlaylistExpander(
                                playlist.id, playlist.title);
                        if (playlistExpander != null) {
                            // All four extras must name string arrays, because getStringArray is
                            // called on each and the default 0 is not a valid resource id.
                            final String[] files =
                                    res.getStringArray(filesResId);
                            final String[] titles   =
                                    res.getStringArray(titlesResId);
                            final String[] descriptions =
                                    res.getStringArray(descriptionsResId);
                            final String[] trackTypes =
                                    res.getStringArray(trackTypesResId);

                            // Copies the header fields that the expander constructor does not
                            // take, so the expanded playlist keeps them.
                            playlistExpander.author = playlist.author;
                            playlistExpander.description = playlist.description;
                            playlistExpander.artwork = playlist.artwork;
                            playlistExpander.category = playlist.category;

                            expandedPlaylist = playlistExpander.addTracks(files, titles,
                                    descriptions, trackTypes).build();

                        }
                    }
                }

                // Tested before the result so a cancel during addTracks or build wins even when a
                // playlist was produced.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (expandedPlaylist != null) {
                    // AudioService is told about the expanded playlist before the broadcast goes
                    // out.
                    setStatus(PlaylistStatus.EXPANDED);

                    /* Inform AudioService that the Playlist has been
                       expanded. */
                    AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        intent2.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the loaded one, so a later ACTION_SAVE
                        // writes the expanded tracks.
                        setLoadedPlaylist(expandedPlaylist);
                        intent2.putExtra(EXTRA_PLAYLIST_ID,
                                expandedPlaylist.id);
                        broadcaster.sendBroadcast(intent2);
                    }

                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, fileName);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }

            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves the static loaded playlist; savePlaylist sets SAVING again and reports its
                // own errors.
                final Playlist playlist = loadedPlaylist;
                final String fileName =
                        intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            }

            else if (ACTION_CANCEL.equals(action)) {

            }
        }}
    /**
     * Every status change goes through here so the field and the stored copy agree; it must run
     * before broadcastError, which reads the field.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus(STATUS_KEY, s);
    }

    private void savePlaylist(final Playlist playlist, final String fileName) {
        // A null playlist, or a null or empty name, fails without creating a loader.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);

        playlistStore = new Playlist.PlaylistLoader(playlist);

        if (playlistStore == null) {
            return;
        }

        try {
            // Success returns early; an IOException prints its stack trace and falls through to
            // the ERROR_SAVING path below.
            playlistStore.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(fileName);
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Returns null when the loader is cancelled or failed, when the saved copy is stale, or when
     * the file is missing or unreadable. Cancellation and loader failure leave the status
     * at ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String fileName, long maxAge) {
        // Stored in the field before loading so onStartCommand or onDestroy can cancel this loader
        // while load blocks.
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore == null) {
            return null;
        }
        Playlist playlist = null;
        long now;
        try {
            // The time is read before load, so the load's own duration does not count toward the
            // age.
            now = System.currentTimeMillis();
            playlistStore.load(this, fileName);

            // Stop if the loader was cancelled or failed.
            if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }

            // Example: a maxAge of 86400000 and a timestamp 90000000 ms old give STALE; a
            // timestamp in the future gives a negative age, which is also STALE. A maxAge of 0 or
            // less skips the test.
            long age = now - playlistStore.timestamp;
            if (maxAge > 0 && (age < 0 || age > maxAge)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = playlistStore.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService hears of the playlist here, before onHandleIntent checks for
                // cancellation.
                AudioService.onPlaylistLoaded(playlist);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its parent IOException, so a missing file
            // gets NOT_FOUND rather than ERROR_LOADING.
            playlist = null;
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            playlist = null;
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }
    /**
     * The status extra comes from the field, so the caller's setStatus must run first; filename
     * and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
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
        broadcaster.sendBroadcast(intent);
    }
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }
    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Audioplayer_1579003686_b9d607e383_6f74e5e9e8_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }
    /**
     * Reads the stored copy rather than the field, so any component with a ContextWrapper can ask
     * without holding a reference to this service.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING;
    }

    private void saveStatus(final String key, PlaylistStatus status) {
        SharedPreferences settings =
                getSharedPreferences(STATUS_PREFS_NAME,
                        Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null) {
                settingsEditor.putString(key, status.name());
                // commit writes before returning, so the stored status is in place by the time
                // setStatus returns.
                settingsEditor.commit();
            }
        }
    }
    /**
     * Returns UNKNOWN when no status has ever been stored; otherwise the stored name is mapped
     * back to the enum with valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings =
                context.getSharedPreferences(STATUS_PREFS_NAME,
                        Context.MODE_PRIVATE);
        if (settings != null && settings.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
}
