/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and announces each
 * outcome through local broadcasts. Every step records a PlaylistStatus in a field and in shared
 * preferences, so other components can poll it through the static readStatus helpers. A load reads
 * a file through PlaylistLoader, rejects it when it is older than the requested age, stores it in
 * the static currentPlaylist and tells AudioService. An expand builds a new playlist from
 * currentPlaylist plus four string-array resources, replaces currentPlaylist and may then save it.
 * Cancel intents are caught in onStartCommand on the main thread, which sets flags and cancels the
 * running loader or expander; the worker checks these after loading or expanding.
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

public class Audioplayer_1579003683_6214b69c0a_ddf56c6a06_PlaylistManager extends IntentService{

    // ACTIONs
    private static final String ACTION_PREFIX = "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_6214b69c0a_ddf56c6a06.PlaylistManager.";
    /**
     * Each action and broadcast name is ACTION_PREFIX plus a suffix, and getActionPrefix exposes
     * the prefix so receivers can build the same names.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String NOTIFICATION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String NOTIFICATION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String NOTIFICATION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String NOTIFICATION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String NOTIFICATION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    // EXTRAs
    private static final String EXTRA_PREFIX = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.";
    /**
     * Extras use EXTRA_PREFIX, not ACTION_PREFIX, so senders and receivers must use these
     * constants rather than build keys from the action prefix.
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    // shared preferences holding the last status
    private static final String PREFS_NAME = "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_6214b69c0a_ddf56c6a06.PlaylistManager";
    /**
     * setStatus stores the enum's name() under this key, and readStatus turns it back into a
     * constant with valueOf.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so a loaded or expanded playlist outlives one intent and one service instance in the
     * same process; expand and save read it, and the static setter and getter share it.
     */
    private static  Playlist currentPlaylist;

    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand runs on the main thread while onHandleIntent runs on the
     * worker, and the cancel path reads and writes these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    /**
     * Creates an intent that loads a playlist from the given file without checking its age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 turns off the age check, because loadPlaylist only marks a playlist STALE
        // when maxAge is greater than 0.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579003683_6214b69c0a_ddf56c6a06_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
        return intent;
    }

    public Audioplayer_1579003683_6214b69c0a_ddf56c6a06_PlaylistManager() {
        super("Audioplayer_1579003683_6214b69c0a_ddf56c6a06_PlaylistManager");
    }

    /*
     * Loads the playlist from the given file. Returns null if it is missing, too old or unreadable.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;
        // The field is replaced before loading so that a cancel arriving now reaches this loader.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                long start = System.currentTimeMillis();
                loader.load(this, filename);

                // If the loader is cancelled or failed, the status is ERROR_LOADING and null is
                // returned. The caller then checks loader.isCancelled().
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Age counts from the moment before load began. With maxAge 86400000 and a
                    // saved timestamp two days earlier, age is 172800000, which exceeds maxAge, so
                    // the status is STALE and null is returned. A timestamp later than start gives
                    // a negative age, which is also STALE.
                    long age = start - loader.timestamp;

                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // loaded playlist is within max age
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // AudioService learns of the playlist here, before onHandleIntent stores
                        // it and sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Every status change goes through here so the field, which broadcasts read, and the
     * preference, which readStatus reads, stay the same.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus(PREF_STATUS, status);
    }

    private void writeStatus(String key, PlaylistStatus status) {

        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously on the worker thread, so the status is stored before
                // the next step or broadcast.
                editor.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status field, so each caller sets the status first.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(NOTIFICATION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null)
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if(playlistId != null)
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(NOTIFICATION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // The key is present only if writeStatus stored it, so the default passed to getString
            // applies only when the stored value is null.
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as loading, so this is true during both a load and an expand.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the extras are checked, so it is visible even if the
                // intent turns out to be invalid.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty filename ends the request with ERROR_LOADING and an error
                // broadcast that has no playlist id.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename , null);
                    return;
                }

                // Cancellation is checked before the result, so a playlist that finished loading
                // during a cancel is neither stored nor announced.
                if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename , null);
                } else if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(NOTIFICATION_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // currentPlaylist is set before sending, so receivers that call
                    // getCurrentPlaylist get the new playlist.
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {
                    // the playlist could not be loaded
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(NOTIFICATION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);

                // The static playlist is read once, so the id used in error broadcasts stays fixed
                // even if another component replaces currentPlaylist.
                Playlist origPlaylist = currentPlaylist;

                if (origPlaylist != null) {
                    Playlist playlist = null;
                    String origPlaylistId = origPlaylist.id;

                    Resources res;
                    int filesResId, descriptionsResId, titlesResId, trackTypesResId;

                    // Missing resource ids default to 0 and are passed to getStringArray
                    // unchanged.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // An empty filename forces saving off. A null filename still uses the extra,
                    // and savePlaylist then reports ERROR_SAVING for it.
                    boolean saveAfterExpanding = !"".equals(filename) ?
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) :
                            false;

                    // A cancel that came before this intent is handled stops the expand before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylist.id);
                        return;
                    } else if ((res = getResources()) != null) {
                        // Stored in the field so onStartCommand and onDestroy can cancel it while
                        // it runs.
                        this.expander = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.title);

                        if (expander != null) {
                            String[] filesArray = res.getStringArray(filesResId);
                            String[] titlesArray = res.getStringArray(titlesResId);
                            String[] descriptionsArray = res.getStringArray(descriptionsResId);
                            String[] trackTypesArray = res.getStringArray(trackTypesResId);


                            // The arrays are passed in the order files, titles, descriptions,
                            // track types, which addTracks receives positionally.
                            playlist = expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
                        }
                    }

                    // A cancel during addTracks or build discards any built playlist and keeps the
                    // old currentPlaylist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null , origPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist before currentPlaylist is
                        // replaced with the expanded one.
                        AudioService.onPlaylistExpanded(playlist);

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(NOTIFICATION_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);

                        // Saving follows the expanded broadcast, so listeners get EXPANDED first,
                        // then SAVED or an error.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        // the playlist could not be expanded
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null , origPlaylistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // The current static playlist is saved; if none is set, savePlaylist reports
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs before the intent is queued, so a cancel takes effect while the
        // worker is still busy with an earlier intent. The cancel intent is still passed to super
        // and later handled as a no-op.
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

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast manager is set up before any intent is handled, since every branch of
        // onHandleIntent may broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override public void onDestroy() {

        // While saving, the loader wraps the playlist being written, so it is not cancelled on
        // destroy.
        if (status != PlaylistStatus.SAVING &&
                loader != null &&
                (loader.isPending() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // An expander that is running or pending is cancelled so a destroyed service leaves no
        // expansion going on.
        if (expander != null &&
                (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Lets other components set or replace the playlist that expand and save will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1579003683_6214b69c0a_ddf56c6a06_PlaylistManager.currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING, before any file
     * is touched.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null ||
                filename == null ||
                "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename , null);
            return;
        }

        this.setStatus(PlaylistStatus.SAVING);

        // The loader field now holds a saving loader built around the playlist, replacing any
        // loading loader.
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null) {
            return;
        }

        try {
            // SAVED is stored before the saved broadcast, so a receiver that calls readStatus sees
            // the final state.
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename , null);
        }
    }
}
