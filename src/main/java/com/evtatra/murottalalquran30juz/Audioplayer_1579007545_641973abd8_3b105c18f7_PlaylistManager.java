/*
 * Runs playlist work on the IntentService worker thread: a load request reads a playlist file
 * through Playlist.PlaylistLoader and checks its age, an expand request rebuilds the static
 * current playlist from string-array resources, and a save request writes the current playlist to
 * a file. Each step records a PlaylistStatus in a volatile field and in private SharedPreferences,
 * so other components can read it through the static getStatus helpers. Results and failures go
 * out as local broadcasts. Cancel requests arrive through onStartCommand and flag the active
 * loader or expander, and onHandleIntent checks those flags after each blocking step.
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
 * Background service which loads, expands and saves playlists and reports the results
 * through local broadcasts.
 */
public class Audioplayer_1579007545_641973abd8_3b105c18f7_PlaylistManager extends IntentService {
    private static final String PACKAGENAME = "com.evtatra.murottalalquran30juz.";
    /**
     * Every action and broadcast name starts with this prefix, which getActionPrefix exposes so
     * receivers can match names against it.
     */
    private static final String ACTION_PREFIX = PACKAGENAME + "Audioplayer_1579007545_641973abd8_3b105c18f7.PlaylistManager.";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * FILENAME is read from requests and echoed back in broadcasts, while STATUS and PLAYLIST_ID
     * are only written into broadcasts here.
     */
    private static final String EXTRA_FILENAME = PACKAGENAME + "PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = PACKAGENAME + "PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = PACKAGENAME + "PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = PACKAGENAME + "PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGENAME + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGENAME + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGENAME + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = PACKAGENAME + "PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = PACKAGENAME + "PlaylistManager.extra.STATUS";

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000). It applies only when a load
     * intent carries no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L;

    /**
     * Name of the private preferences file that stores the status as the enum constant's name
     * under PREF_STATUS.
     */
    private static final String PREF = PACKAGENAME + "Audioplayer_1579007545_641973abd8_3b105c18f7.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * Static, so it outlives each service instance. Expansion reads it as its source, and
     * successful loads and expansions replace it.
     */
    private static Playlist currentPlaylist;

    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile. Once
     * set, it stays set for the rest of this service instance.
     */
    private volatile boolean cancelRequested;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by every loadPlaylist and savePlaylist call. onDestroy and onStartCommand cancel it
     * by writing its state directly.
     */
    private volatile Playlist.PlaylistLoader fileHandler;
    private volatile Playlist.PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    /**
     * Creates an intent which makes this service load the given playlist file regardless of its age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 disables the age check, because loadPlaylist compares ages only when the
        // limit is above zero.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1579007545_641973abd8_3b105c18f7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the persisted status, so it works even when no service instance exists. If nothing is
     * stored, the result is UNKNOWN. A stored string that is not a PlaylistStatus name makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (null != prefs) {
            if (prefs.contains(PREF_STATUS)) {
                return PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, defaultStatus.name()));
            }
        }
        return defaultStatus;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts for both isLoading and isSaving, so a caller polling either one sees an
     * expansion in progress.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audioplayer_1579007545_641973abd8_3b105c18f7_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1579007545_641973abd8_3b105c18f7_PlaylistManager.class.getSimpleName());
    }

    /**
     * Keeps the field and the preference in step. Because commit writes synchronously, getStatus
     * sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Don't request cancellations for SAVING
        if (status != PlaylistStatus.SAVING) {
            if ((null != fileHandler) && (fileHandler.isRunning() || fileHandler.isPending())) {
                fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((null != expander) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to one day. createLoadIntent passes 0, which turns
                // the age limit off.
                final long MaxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A null filename produces an error broadcast without a FILENAME extra, because
                // broadcastError skips null values.
                if ((null == filename) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, MaxAgeMillisecs);
                // A playlist that finished loading is still discarded when a cancel arrived. The
                // expander checked here may be one left by an earlier expand request in the same
                // service instance.
                if (cancelRequested ||
                        ((null != fileHandler) && fileHandler.isCancelled()) ||
                        ((null != expander) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (null != playlist) {
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast is sent, so receivers calling
                        // getCurrentPlaylist get the new playlist.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status that loadPlaylist left behind: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A missing resource extra leaves 0, and getStringArray rejects that id with
                // Resources.NotFoundException.
                final int FilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int TitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int DescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int TrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving happens only when the extra is true and the filename is not empty. A null
                // filename still passes here, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding = ("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                // A snapshot, so a later setCurrentPlaylist call does not change what is being
                // expanded or which id is reported.
                Playlist source = currentPlaylist;
                if (source == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist target = null;
                String playlistId = source.id;
                // A cancel that arrived before this request started stops it before any resources
                // are read.
                if (cancelRequested) {
                    target = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, source.id);
                    return;
                } else if (source != null) {
                    final Resources res = this.getResources();
                    if (res != null) {
                        // Each expand request gets a fresh expander seeded with the source's id
                        // and title. The remaining metadata is copied from the source before the
                        // tracks are added.
                        expander = new Playlist.PlaylistExpander(source.id, source.title);
                        if (expander != null) {
                            final String[] selectors = res.getStringArray(FilesResId);
                            final String[] Titles = res.getStringArray(TitlesResId);
                            final String[] Descriptions = res.getStringArray(DescriptionsResId);
                            final String[] TrackTypes = res.getStringArray(TrackTypesResId);
                            expander.description = source.description;
                            expander.author = source.author;
                            expander.category = source.category;
                            expander.artwork = source.artwork;
                            // The four arrays go to addTracks in this order. A cancel during
                            // addTracks or build is detected by the isCancelled check that
                            // follows.
                            target = expander.addTracks(selectors, Titles, Descriptions, TrackTypes).build();
                        }
                    }
                }

                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (null != target) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is given the target playlist, before currentPlaylist is
                    // replaced by the target.
                    AudioService.onPlaylistExpanded(target);
                    if (target != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast is sent, matching the load path.
                        currentPlaylist = target;
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, target.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }

                    // savePlaylist moves the status on to SAVED or ERROR_SAVING, so after an
                    // expand-and-save the stored status reflects the save, and PLAYLIST_SAVED
                    // follows PLAYLIST_EXPANDED.
                    if (saveAfterExpanding)
                        savePlaylist(target, filename);
                } else /* Expansion errors */ {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current. If there is none, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            final String action = intent.getAction();

            // Handled here on the main thread, because IntentService queues intents: in
            // onHandleIntent a cancel would wait until the running work had finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                if (null != fileHandler)
                    fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (null != expander)
                    expander.cancel();
                this.stopSelf();
            }
        }
        // The cancel intent is still queued to onHandleIntent, where it has no effect.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String filename, long MaxAgeMillisecs) {
        Playlist playlist = null;
        long now;
        long age;

        fileHandler = new Playlist.PlaylistLoader();
        if (fileHandler == null) {
            return playlist;
        }
        try {
            // The time is taken before loading, so a slow read does not add to the file's age.
            now = System.currentTimeMillis();
            fileHandler.load(this, filename);
            if (!fileHandler.isCancelled() && !fileHandler.hasFailed()) {
                // For example, a timestamp 3,600,000 ms before now passes the one-day limit, while
                // a timestamp in the future gives a negative age and is treated as stale.
                age = (now - fileHandler.timestamp);
                if (MaxAgeMillisecs > 0L) {
                    if (age < 0L || age > MaxAgeMillisecs) {
                        // Stop here since playlist to load is too old
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                }

                playlist = fileHandler.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService gets the playlist here, before onHandleIntent publishes it as
                // currentPlaylist.
                AudioService.onPlaylistLoaded(playlist);
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException x) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException x) {
            x.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    private void savePlaylist(Playlist pl, String filename) {
        // Rejects a null playlist and a null or empty filename before any file work starts.
        if ((null == pl) || (null == filename) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replaces the loader used for loading. While the status is SAVING, onDestroy leaves this
        // loader's state alone.
        fileHandler = new Playlist.PlaylistLoader(pl);
        if (fileHandler == null) {
            return;
        }
        try {
            fileHandler.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } catch (IOException x) {
            x.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sends the current status along, so receivers can tell which step failed. The filename and id
     * extras are added only when they are not null.
     */
    private void broadcastError(String filename, String playlisId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (null != filename)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (null != playlisId)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlisId);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The filename has already been checked as non-empty by savePlaylist.
     */
    private void broadcastSaved(String filename) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }
}
