/*
 * Runs playlist work on the IntentService worker thread, one intent at a time: LOAD reads a saved
 * playlist file and checks its age, EXPAND builds a new playlist from the current one plus track
 * data from four string-array resources, and SAVE writes the current playlist to a file. Each step
 * records its progress through setStatus, which keeps the status in a field and in shared
 * preferences so the static helpers can read it from other components. Results go out as local
 * broadcasts carrying the file name, playlist id or status name, and a successful load or expand
 * becomes the static current playlist. A CANCEL intent is acted on at once in onStartCommand,
 * flagging the running loader or expander before the queued work checks them.
 */
package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579003688_948088098a_cb97b2a1fe_PlaylistManager extends IntentService {
    /**
     * Mirrors the last value given to setStatus; volatile because onDestroy reads it on the main
     * thread while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the worker thread by loadPlaylist and savePlaylist, and read on the main thread
     * by onStartCommand and onDestroy to cancel a load in progress.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Created by EXPAND and kept after it finishes, so a later LOAD also checks whether it was
     * cancelled.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent; LOAD checks it after loading and EXPAND checks it before building.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static so it outlives any one service instance; set after a successful load or expand, and
     * used as the input of EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1579003688_948088098a_cb97b2a1fe_PlaylistManager() {
        super("Audioplayer_1579003688_948088098a_cb97b2a1fe_PlaylistManager");
    }

    /**
     * The action and broadcast names used below all begin with this prefix.
     */
    public static String getActionPrefix() {
        return "com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager.";
    }

    /**
     * Returns UNKNOWN when the preferences are missing or no status has been written yet;
     * otherwise the stored text must be a PlaylistStatus name, which setStatus always writes.
     */
    static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager", 0);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These checks read the persisted status rather than the field, so callers need no reference
     * to the running service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = getStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Sets the maximum age to 0, which makes loadPlaylist accept the file however old it is; a
     * LOAD intent without this extra gets a one-day limit instead.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager.action.LOAD", (Uri) null, context, Audioplayer_1579003688_948088098a_cb97b2a1fe_PlaylistManager.class);
        intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts from this service stay inside the app's process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    // Cancel requests are handled here so they are not queued behind the running work.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag is set before any cancel calls, so work that finishes now still reports
                // CANCELLED rather than success.
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (this.expander != null) {
                    this.expander.cancel();
                }

                // Stopping the service leads to onDestroy, which also cancels a loader or expander
                // still pending or running.
                this.stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued, but onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader used for saving is not cancelled, so a save in progress is allowed to finish.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String fileName;
            if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is written first so the persisted status shows the work has started
                // before any error status replaces it.
                this.setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
                // 86400000 ms is 24 hours, used only when the intent carries no age limit.
                long maxAgeMillis = intent.getLongExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, (String) null);
                    return;
                }

                // Cancellation is checked after loading, so a playlist that loaded fine is still
                // dropped with CANCELLED_LOADING if a cancel arrived meanwhile.
                Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                if (this.cancelled || this.loader != null && this.loader.isCancelled() || this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(fileName, (String) null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();
                        loadedIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The current playlist is set before the broadcast goes out, so receivers
                        // can fetch it through getCurrentPlaylist.
                        setCurrentPlaylist(playlist);
                        loadedIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
                        loadedIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(loadedIntent);
                    }
                } else {
                    // Status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                    notLoadedIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
                    notLoadedIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
                    this.broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the static current playlist; if no load or expand has set
                // it, the result is ERROR_EXPANDING.
                Playlist source = currentPlaylist;
                if (source == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError((String) null, (String) null);
                    return;
                }

                // The id is saved here so the cancel and error broadcasts below can name the
                // playlist.
                String playlistId = source.id;
                // Each of the four extras is the resource id of a string array of track data;
                // missing extras read as 0.
                int filesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                fileName = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
                // Saving needs the flag and a file name that is not empty; a missing name passes
                // this test, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(fileName) && intent.getBooleanExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist expanded;
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError((String) null, source.id);
                    expanded = null;
                    return;
                } else if (source != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        // Kept in the field while addTracks and build run, so a CANCEL handled on
                        // the main thread can reach it.
                        this.expander = new Playlist.PlaylistExpander(source.id, source.title);
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            // Copies the source playlist's description, artwork and author onto
                            // the expanded one.
                            this.expander.description = source.description;
                            this.expander.artwork = source.artwork;
                            this.expander.author = source.author;
                            expanded = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }
                } else {
                    expanded = null;
                }

                // A cancel during building wins even when a playlist was produced: nothing is
                // published and CANCELLED_EXPANDING is broadcast.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError((String) null, playlistId);
                    return;
                }

                if (expanded != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the new playlist before the broadcast is sent and
                    // before any save.
                    AudioService.onPlaylistExpanded(expanded);
                    if (expanded != null) {
                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                        expandedIntent.addCategory("android.intent.category.DEFAULT");
                        setCurrentPlaylist(expanded);
                        expandedIntent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                        this.broadcastManager.sendBroadcast(expandedIntent);
                    }

                    // Saving moves the status on from EXPANDED to SAVING and then to SAVED or
                    // ERROR_SAVING, each with its own broadcast.
                    if (saveAfterExpanding) {
                        this.savePlaylist(expanded, fileName);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError((String) null, playlistId);
                }
            } else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager.action.SAVE".equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current; if none is set, savePlaylist reports
                // ERROR_SAVING.
                this.savePlaylist(currentPlaylist, intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME"));
            } else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in onStartCommand.
            }
        }

    }

    /**
     * Returns the loaded playlist only when loading succeeded and passed the age test; in every
     * other case it returns null and leaves STALE, NOT_FOUND or ERROR_LOADING as the status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The time is taken before loading starts, so a slow load does not add to the
                // playlist's measured age.
                long now = System.currentTimeMillis();
                this.loader.load(this, fileName);
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // For example, with a limit of 86400000 and a timestamp 90000000 ms before
                    // now, the age 90000000 is over the limit, so the status becomes STALE and
                    // null is returned.
                    long age = now - this.loader.timestamp;
                    // A positive maximum age rejects playlists older than it (or dated in the future).
                    if (maxAgeMillis <= 0L || age >= 0L && age <= maxAgeMillis) {
                        playlist = this.loader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Rejects a null playlist or a null or empty file name with ERROR_SAVING before touching the
     * file system.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, (String) null);
            return;
        }

        this.setStatus(PlaylistStatus.SAVING);
        // The saving loader replaces the field, so onDestroy sees a loader while the status is
        // SAVING and does not cancel it.
        this.loader = new Playlist.PlaylistLoader(playlist);
        if (this.loader != null) {
            try {
                this.loader.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_SAVING);
                this.broadcastError(fileName, (String) null);
            }
        }
    }

    /**
     * Every status change goes through here so the field and the persisted copy agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.saveStatus("STATUS", status);
    }

    /**
     * Always carries the current status name; the file name and playlist id are added only when
     * given.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
        }

        if (playlistId != null) {
            intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * Uses the same preferences file and mode as getStatus; commit writes synchronously, so a
     * getStatus call right after sees the new value.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences prefs = this.getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                editor.commit();
            }
        }

    }

    /**
     * Sent only after the loader's save returns without an IOException.
     */
    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003688_948088098a_cb97b2a1fe.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }
}
