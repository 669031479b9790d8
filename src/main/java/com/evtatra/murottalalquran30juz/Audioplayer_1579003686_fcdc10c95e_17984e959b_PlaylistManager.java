/*
 * Runs playlist loading, expansion and saving as queued IntentService work, and reports each
 * outcome in two ways. The outcome is a PlaylistStatus, kept in a field and written to
 * SharedPreferences, and also a local broadcast named getActionPrefix() plus a suffix. LOAD reads
 * a file through Playlist.PlaylistLoader, checks its age and makes the result currentPlaylist.
 * EXPAND builds a larger playlist from currentPlaylist and four string-array resources, then may
 * save it, while SAVE writes currentPlaylist to a file. CANCEL is acted on in onStartCommand, so
 * it can reach work already running on the worker thread.
 */
package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579003686_fcdc10c95e_17984e959b_PlaylistManager extends IntentService {

    /**
     * Names the SharedPreferences file whose STATUS key holds the last PlaylistStatus name;
     * getStatus reads it and saveStatusPreference writes it.
     */
    private static final String PREFS_NAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_fcdc10c95e_17984e959b.PlaylistManager";

    private static final String ACTION_CANCEL = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_fcdc10c95e_17984e959b.PlaylistManager.action.CANCEL";

    private static final String ACTION_LOAD = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_fcdc10c95e_17984e959b.PlaylistManager.action.LOAD";

    private static final String ACTION_SAVE = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_fcdc10c95e_17984e959b.PlaylistManager.action.SAVE";

    private static final String ACTION_EXPAND = "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_fcdc10c95e_17984e959b.PlaylistManager.action.EXPAND";

    // Appended to getActionPrefix(), which already ends with a dot
    private static final String SUFFIX_ACTION_ERROR = "broadcast.ERROR";
    private static final String SUFFIX_ACTION_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
    private static final String SUFFIX_ACTION_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
    private static final String SUFFIX_ACTION_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
    private static final String SUFFIX_ACTION_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";

    private static final String EXTRA_PREFIX = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.";


    /**
     * Used in requests, and attached to every loaded, not-loaded and saved broadcast; error
     * broadcasts carry it only when it is known.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";


    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";


    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";


    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";


    /**
     * When a LOAD intent lacks this extra, the one-day default applies; createLoadIntent sets 0,
     * which turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";


    /**
     * Ids of four parallel string arrays handed to PlaylistExpander.addTracks; a missing extra
     * reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";


    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";


    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";


    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";


    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;


    /**
     * Static, so it outlives each service instance. LOAD and EXPAND replace it on success, and
     * EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;


    /**
     * Mirrors the last value given to setStatus; volatile because onDestroy reads it on the main
     * thread while onHandleIntent writes it on the IntentService worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * The loader last created by loadPlaylist or savePlaylist; onStartCommand and onDestroy mark
     * it CANCELLED from the main thread while it may be running.
     */
    private volatile Playlist.PlaylistLoader loader;


    private volatile Playlist.PlaylistExpander expander;


    /**
     * Delivers only to receivers registered in this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;


    /**
     * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND handled by this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;

    public Audioplayer_1579003686_fcdc10c95e_17984e959b_PlaylistManager() {
        super("Audioplayer_1579003686_fcdc10c95e_17984e959b_PlaylistManager");
    }


    /**
     * Reads the stored status rather than the field, so it works from any component without a
     * running instance. With no STATUS key it returns UNKNOWN, and a stored name that is not a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }





    /**
     * Receivers match this prefix followed by a suffix such as broadcast.PLAYLIST_LOADED.
     */
    public static String getActionPrefix() {
        return "com.evtatra.murottalalquran30juz.Audioplayer_1579003686_fcdc10c95e_17984e959b.PlaylistManager.";
    }


    /**
     * These checks read the persisted status, so they reflect the last setStatus call even after
     * the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }


    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }


    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * The max age of 0 disables the staleness check in loadPlaylist, so any file that is read
     * successfully is accepted however old.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579003686_fcdc10c95e_17984e959b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }



    /**
     * Returns the playlist only when the loader succeeds and the file is fresh enough. Every other
     * outcome returns null and leaves the reason (STALE, ERROR_LOADING or NOT_FOUND) in status for
     * the NOT_LOADED broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        PlaylistStatus playlistStatus;
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {

                // The time is taken before loading, so the age counts from the start of the read.
                long currentTime = System.currentTimeMillis();
                loader.load(this, filename);

                if (!loader.hasFailed() && !loader.isCancelled()) {
                    long fileAge = currentTime - loader.timestamp;
                    // With a positive limit, a timestamp in the future (negative age) also counts
                    // as stale. Example: with a limit of 86,400,000, an age of 90,000,000 gives
                    // STALE and an age of 3,600,000 gives FRESH.
                    if (maxAgeMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);


                        // AudioService is told before onHandleIntent stores the playlist in
                        // currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so this catch must stay ahead of the
                // next one to report NOT_FOUND.
                playlistStatus = PlaylistStatus.NOT_FOUND;
                setStatus(playlistStatus);
            } catch (IOException e) {
                e.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
                setStatus(playlistStatus);
            }
        }
        return playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any intent is handled, since every broadcast helper uses it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left alone, so a write in progress is not marked cancelled;
        // otherwise a pending or running loader is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {

            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || !expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                String filename;


                setStatus(PlaylistStatus.LOADING);


                filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null or empty filename fails without creating a loader, and the error
                // broadcast then carries no filename extra when the name is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A cancelled loader or an expander cancelled by an earlier EXPAND in this
                    // instance also ends here as CANCELLED_LOADING.
                    if (!cancelled &&
                            (loader == null || !loader.isCancelled()) &&
                            (expander == null || !expander.isCancelled())) {
                        // This is the only place where LOAD replaces currentPlaylist; the
                        // NOT_LOADED broadcast carries the reason that loadPlaylist left in
                        // status.
                        if (playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(getActionPrefix() + SUFFIX_ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(loadedIntent);
                        } else {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(getActionPrefix() + SUFFIX_ACTION_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {


                setStatus(PlaylistStatus.EXPANDING);


                // EXPAND always starts from currentPlaylist, so a LOAD must have succeeded or
                // setCurrentPlaylist been called first. With no playlist the request ends as
                // ERROR_EXPANDING, and the broadcast carries no ids.
                Playlist source = currentPlaylist;
                if (source != null) {
                    String sourceId = source.id;


                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still allows saving here, because "".equals(null) is false;
                    // savePlaylist then rejects the name with ERROR_SAVING.
                    boolean saveAfterExpansion = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);


                    Playlist expanded = null;
                    // A cancel that arrived before this point stops the request before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new Playlist.PlaylistExpander(source.id, source.title);
                            if (expander != null) {
                                // All four ids must name string-array resources; an id of 0 or any
                                // other unknown id makes getStringArray throw
                                // Resources.NotFoundException.
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);


                                // Author and artwork are copied from the source so the expanded
                                // playlist keeps them; id and title went to the constructor.
                                expander.author = source.author;
                                expander.artwork = source.artwork;

                                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();

                            }
                        }
                    }

                    // Cancellation is checked before the result, so a cancelled expander reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourceId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);


                        // Passes the expanded playlist, before currentPlaylist is switched to the
                        // expanded one.
                        AudioService.onPlaylistExpanded(expanded);

                        Intent expandedIntent = new Intent();
                        expandedIntent.setAction(getActionPrefix() + SUFFIX_ACTION_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = expanded;
                        expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                        broadcastManager.sendBroadcast(expandedIntent);


                        // Saving moves the status from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING, and it sends its own broadcast after the EXPANDED one.
                        if (saveAfterExpansion) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourceId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }


            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);


                // SAVE writes whatever currentPlaylist holds; if that is null, savePlaylist
                // reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);


            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so this reaches
            // a loader or expander that onHandleIntent is running on the worker thread. The CANCEL
            // intent itself is still queued by super and does nothing there.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }


                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Every status change goes through here, so the field and the stored value stay equal.
     * broadcastError and the NOT_LOADED broadcast read the field, so it must be set before they
     * run.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusPreference("STATUS", status);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        PlaylistStatus status = null;
        if (playlist == null || filename == null || "".equals(filename)) {


            status = PlaylistStatus.ERROR_SAVING;
        }

        if (status != null && status == PlaylistStatus.ERROR_SAVING) {
            setStatus(status);
            broadcastError(filename, null);
            return;
        }


        setStatus(PlaylistStatus.SAVING);

        // Replaces loader with one that wraps the playlist, so a later CANCEL marks this saver,
        // while onDestroy spares it as long as status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            // Only an IOException becomes ERROR_SAVING; on success, SAVED is stored before the
            // SAVED broadcast goes out.
            loader.save(this, filename);

            setStatus(PlaylistStatus.SAVED);


            broadcastSaved(filename);

        } catch (IOException e) {
            e.printStackTrace();


            status = PlaylistStatus.ERROR_SAVING;
            setStatus(status);
            broadcastError(filename, null);
        }
    }

    private void saveStatusPreference(String name, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(name, status.name());
                // Unlike apply, commit writes before returning, so the stored status is persisted
                // before any broadcast that follows.
                editor.commit();

            }
        }
    }


    /**
     * Sends the failure reason from the status field. Filename and playlist id are attached only
     * when they are non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String sourceId) {

        Intent intent = new Intent();

        intent.setAction(getActionPrefix() + SUFFIX_ACTION_ERROR);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());


        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }


        if (sourceId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, sourceId);
        }

        broadcastManager.sendBroadcast(intent);
    }


    /**
     * Sent only after a successful save; the filename is always attached, because savePlaylist has
     * already rejected null and empty names.
     */
    private void broadcastSaved(String filename) {


        Intent intent = new Intent();

        intent.setAction(getActionPrefix() + SUFFIX_ACTION_PLAYLIST_SAVED);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.sendBroadcast(intent);
    }

}
