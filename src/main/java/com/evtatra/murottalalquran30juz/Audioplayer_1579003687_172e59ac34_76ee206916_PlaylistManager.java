/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Progress is recorded twice: in the volatile
 * status field, which fills EXTRA_STATUS in error and not-loaded broadcasts, and under the
 * "STATUS" key of a private SharedPreferences file, which the static is...() queries read from any
 * context. The loaded or expanded playlist is kept in the static currentPlaylist. Expand and save
 * intents work on whatever the last load, expand or setCurrentPlaylist left there, and report an
 * error if nothing is set. A cancel intent is acted on in onStartCommand by marking the loader and
 * expander cancelled, and the handlers check those marks after their work returns.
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

public class Audioplayer_1579003687_172e59ac34_76ee206916_PlaylistManager extends IntentService {
    /**
     * NAME is both the SharedPreferences file name and the prefix of every action and broadcast
     * string, while extras use the shorter EXTRA_NAME prefix; getPrefix hands out NAME plus a dot.
     */
    private static final String NAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003687_172e59ac34_76ee206916.PlaylistManager";
    private static final String EXTRA_NAME = "com.evtatra.murottalalquran30juz.PlaylistManager";
    private static final String ACTION_LOAD = NAME + ".action.LOAD";
    private static final String BROADCAST_PLAYLIST_LOADED = NAME + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = NAME + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_EXPAND = NAME + ".action.EXPAND";
    private static final String BROADCAST_PLAYLIST_EXPANDED = NAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_SAVE = NAME + ".action.SAVE";
    private static final String BROADCAST_PLAYLIST_SAVED = NAME + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = NAME + ".broadcast.ERROR";
    private static final String ACTION_CANCEL = NAME + ".action.CANCEL";
    private static final String EXTRA_FILENAME = EXTRA_NAME + ".extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_NAME + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_NAME + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_NAME + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_NAME + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_NAME + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_NAME + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_NAME + ".extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = EXTRA_NAME + ".extra.STATUS";
    /**
     * Static, so it outlives any one service instance and is shared with the static getters; it is
     * written by broadcastPlaylistLoaded, the expand handler and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * These are volatile because onStartCommand and onDestroy run on the main thread while the
     * handlers write them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set only by a cancel intent and never reset here; the load and expand handlers treat it as
     * cancelling their request.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager localBroadcastManager;

    public Audioplayer_1579003687_172e59ac34_76ee206916_PlaylistManager() {
        super("Audioplayer_1579003687_172e59ac34_76ee206916_PlaylistManager");
    }

    static Intent getLoadIntent(Context context, String filename) {
        Intent restultIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579003687_172e59ac34_76ee206916_PlaylistManager.class);
        restultIntent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the staleness check in loadPlaylist, so a load started this way
        // is fresh whatever the file's age.
        restultIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return restultIntent;
    }

    /**
     * Returns a playlist only on a FRESH load, after telling AudioService; STALE, NOT_FOUND and
     * load errors return null and leave the outcome in status, which the caller forwards in its
     * broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader == null) {
            return null;
        }
        try {
            long startMillis = System.currentTimeMillis();
            this.loader.load(this, filename);
            if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                // Age is measured from when loading began. Example: a limit of 86,400,000 and a
                // timestamp 90,000,000 ms before the start give an age above the limit, so the
                // result is STALE and null is returned.
                long elapsedMillisSinceLastChange = startMillis - this.loader.timestamp;
                // a negative age is treated as stale, just like one above the limit
                if (maxAgeMillis > 0
                        && (elapsedMillisSinceLastChange < 0
                        || elapsedMillisSinceLastChange > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = this.loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e1) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e2) {
            e2.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    public static String getPrefix() {
        return NAME + ".";
    }

    /**
     * Reads the value persisted by setStatus, so it works even when no service instance is
     * running; it gives UNKNOWN if the key was never written.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips writing and falls through to ERROR_SAVING
     * plus an error broadcast. Only a save without an IOException reaches SAVED and the saved
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, (String) null);
    }

    /**
     * Every transition goes through here so the field and the persisted copy stay in step.
     * Broadcasts report the field, and the static queries read the preference.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // already sees the new value.
                prefsEditor.commit();
            }
        }
    }

    /**
     * The current status is the reason carried. Filename and playlist id are added only when
     * non-null, so receivers must allow for either to be missing.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this, and onCreate runs before any intent reaches
        // onHandleIntent.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        if (this.status != PlaylistStatus.SAVING) { // save thread must finish anyway
            if (this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled even during a save, because only the loader step is guarded by
        // the SAVING test.
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (ACTION_LOAD.equals(intent.getAction())) {
            onHandleActionLoad(intent);
        } else if (ACTION_EXPAND.equals(intent.getAction())) {
            onHandleActionExpand(intent);
        } else if (ACTION_SAVE.equals(intent.getAction())) {
            onHandleActionSave(intent);
        } else if (ACTION_CANCEL.equals(intent.getAction())) {
            // nothing to do (cancel is handled in onStartCommand)
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread when the intent arrives, so a cancel reaches a load or
        // expand still running on the worker thread instead of queueing behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void onHandleActionLoad(Intent intent) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Without the extra the limit is 86,400,000 ms, one day.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

        Playlist playlist = null;

        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
        }

        playlist = loadPlaylist(filename, maxAgeMillis);

        // Checked after loadPlaylist returns, since a mid-load cancel only flips flags; a
        // cancelled request reports CANCELLED_LOADING through the error broadcast even if a
        // playlist was read.
        if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
            return;
        } else {
            if (playlist != null) {
                broadcastPlaylistLoaded(filename, playlist);
            } else {
                // A null playlist here means STALE, NOT_FOUND or ERROR_LOADING, and the
                // broadcast's status extra tells these apart.
                broadcastPlaylistNotLoaded(filename);
            }
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(EXTRA_STATUS, this.status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory("android.intent.category.DEFAULT");
            // The shared playlist is replaced before broadcasting, so receivers that call
            // getCurrentPlaylist get the new one.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Builds a new playlist from four string-array resources and copies category and
     * artwork from the current playlist.
     */
    private void onHandleActionExpand(Intent intent) {
        setStatus(PlaylistStatus.EXPANDING);

        Playlist playlist = currentPlaylist;
        String playlistId = null;

        if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError((String) null, (String) null);
            return;
        }

        playlistId = playlist.id;
        // Each resource id defaults to 0 when its extra is missing, and all four arrays go to
        // addTracks together, so the caller must supply all four ids.
        int playlistFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        int playlistTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        int playlistDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        int playlistTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Saving follows only when the flag is set and the filename is not empty; a null name
        // still reaches savePlaylist, which answers with ERROR_SAVING.
        boolean saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
        Playlist resultPlaylist = null;

        if (!cancelled) {
            Resources resources = getResources();
            if (resources != null) {
                String[] files = null, titles = null, descriptions = null, trackTypes = null;
                expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                if (expander != null) {

                    files = resources.getStringArray(playlistFilesResId);
                    titles = resources.getStringArray(playlistTitlesResId);
                    descriptions = resources.getStringArray(playlistDescriptionsResId);
                    trackTypes = resources.getStringArray(playlistTrackTypesResId);

                    // Copied by hand because the expander is built from only the id and title.
                    expander.category = playlist.category;
                    expander.artwork = playlist.artwork;

                    resultPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                } else {
                    resultPlaylist = null;
                }
            }
        } else {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, playlist.id);
            return;
        }

        // A cancel that lands while addTracks or build runs marks the expander, so the result is
        // dropped here and the current playlist is not replaced.
        if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError((String) null, playlistId);
            return;
        }

        if (resultPlaylist != null) {
            // Order: status, AudioService, replacement of the current playlist, the expanded
            // broadcast, then the optional save, which sends its own saved or error broadcast.
            setStatus(PlaylistStatus.EXPANDED);
            // Receives the expanded playlist.
            AudioService.onPlaylistExpanded(resultPlaylist);
            if (resultPlaylist != null) {
                Intent intent1 = new Intent();
                intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
                intent1.addCategory("android.intent.category.DEFAULT");
                currentPlaylist = resultPlaylist;
                intent1.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.id);
                localBroadcastManager.sendBroadcast(intent1);
            }
            if (saveAfterExpanding) {
                savePlaylist(resultPlaylist, filename);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError((String) null, playlistId);
        }
    }

    private void onHandleActionSave(Intent intent) {
        // savePlaylist sets SAVING again and decides success from currentPlaylist and the filename
        // extra.
        setStatus(PlaylistStatus.SAVING);
        savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    }
}
