/*
 * Runs playlist load, expand, save and cancel requests, handling queued intents on the
 * IntentService worker thread one at a time, and reports load, expand and save outcomes as local
 * broadcasts. Each step records a PlaylistStatus in a volatile field and in private shared
 * preferences, so other components can poll it through readStatus and the is* helpers. The static
 * current playlist is the hand-off point: LOAD and EXPAND set it, EXPAND reads it as input and
 * SAVE writes it out. It must therefore be set, by a LOAD or setCurrentPlaylist, before EXPAND or
 * SAVE can succeed. CANCEL is acted on in onStartCommand on the main thread, so it can flag a
 * loader or expander the worker is already running.
 */
package com.evtatra.murottalalquran30juz;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1579003688_9ba3da9d72_f4664f5a99_PlaylistManager extends IntentService{
    private static final String CLASS_NAME = Audioplayer_1579003688_9ba3da9d72_f4664f5a99_PlaylistManager.class.getSimpleName();
    private static final String INTENT = "com.evtatra.murottalalquran30juz";
    /**
     * Every action and broadcast name below extends this string, and it also names the preferences
     * file that holds the status.
     */
    private static final String PREFS_NAME = INTENT + ".Audioplayer_1579003688_9ba3da9d72_f4664f5a99.PlaylistManager";
    private static final String BROADCAST = PREFS_NAME + ".broadcast";
    private static final String ACTION = PREFS_NAME + ".action";

    private static final String ACTION_LOAD = ACTION + ".LOAD";
    /**
     * Extras use a different stem from actions and broadcasts, so they do not start with
     * getActionPrefix().
     */
    private static final String EXTRA_FILENAME = INTENT + ".PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = INTENT + ".PlaylistManager.extra.PLAYLIST_ID";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST + ".PLAYLIST_LOADED";

    private static final String EXTRA_MAX_AGE_MILLISECS = INTENT + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = INTENT + ".PlaylistManager.extra.STATUS";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = BROADCAST + ".ERROR";

    private static final String ACTION_SAVE = ACTION + ".SAVE";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST + ".PLAYLIST_SAVED";

    private static final String ACTION_CANCEL = ACTION + ".CANCEL";

    private static final String ACTION_EXPAND = ACTION + ".EXPAND";
    private static final String EXTRA_FILES_RES_ID = INTENT + ".PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = INTENT + ".PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = INTENT + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = INTENT + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = INTENT + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST + ".PLAYLIST_EXPANDED";

    /**
     * Used only as the shared-preferences key under which the status name is stored, not as an
     * intent extra.
     */
    private static final String EXTRA_STATUS_UNKNOWN = "STATUS";

    /**
     * ACTION and BROADCAST both extend PREFS_NAME, so every action and broadcast name starts with
     * this prefix and a receiver can match them all by it.
     */
    public static String getActionPrefix() {
        return PREFS_NAME + ".";
    }

    /**
     * Process-wide playlist written from the worker thread by LOAD and EXPAND and read by EXPAND
     * and SAVE as their input.
     */
    private static Playlist s_currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return s_currentPlaylist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        s_currentPlaylist = playlist;
    }

    /**
     * Set in onCreate, which runs before any onHandleIntent, so the broadcast helpers can rely on
     * it.
     */
    private LocalBroadcastManager m_broadcastManager;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread and
     * reach into the loader and expander the worker thread is using.
     */
    private volatile Playlist.PlaylistLoader m_playlistLoader;
    private volatile Playlist.PlaylistExpander m_playlistExpander;
    /**
     * Only ever set to true, so once a CANCEL arrives every later LOAD or EXPAND handled by this
     * service instance ends as cancelled.
     */
    private volatile boolean m_cancelled;

    /**
     * In-memory copy of the persisted status; its name is what error and not-loaded broadcasts
     * send.
     */
    private volatile PlaylistStatus m_status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1579003688_9ba3da9d72_f4664f5a99_PlaylistManager() {
        super(CLASS_NAME);
    }

    /**
     * Every status change is written with commit, which writes synchronously, so readStatus from
     * another component sees the new value once this returns.
     */
    private void setStatus(final PlaylistStatus status) {
        m_status = status;
        persistStatus(EXTRA_STATUS_UNKNOWN, m_status);
    }

    /**
     * A max age of 0 turns the age check in loadPlaylist off, so a file of any age is accepted;
     * the one-day default in onHandleIntent applies only to intents built without this extra.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intentLoad;

        intentLoad = new Intent(ACTION_LOAD, null, context, Audioplayer_1579003688_9ba3da9d72_f4664f5a99_PlaylistManager.class);
        intentLoad.putExtra(EXTRA_FILENAME, filename);
        intentLoad.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intentLoad;
    }

    /**
     * Returns null when the read is cancelled or failed, when the file is stale or missing, or on
     * an IO error; each case sets its own status. The time is taken before
     * reading, so read time does not count toward the age. With a one-day limit of 86,400,000 ms
     * and a file written two days ago, actualAge is 172,800,000 and the result is STALE. A
     * timestamp in the future gives a negative age, which is also treated as stale.
     */
    private Playlist loadPlaylist(final String filename, final long maxPlaylistAge) {
        Playlist playlist;
        final long now;
        long actualAge;

        playlist = null;

        // Kept in a field rather than a local so onStartCommand can mark it cancelled while load()
        // is still running.
        m_playlistLoader = new Playlist.PlaylistLoader();
        if (m_playlistLoader != null) {
            try {
                now = System.currentTimeMillis();
                m_playlistLoader.load(this, filename);

                if (!m_playlistLoader.isCancelled() && !m_playlistLoader.hasFailed()) {
                    actualAge = now - m_playlistLoader.timestamp;
                    // A limit of zero or less accepts any age, which is what createLoadIntent
                    // requests.
                    if ((maxPlaylistAge <= 0) || (actualAge >= 0 && actualAge <= maxPlaylistAge)) {
                        playlist = m_playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before the LOADED broadcast in
                        // onHandleIntent goes out.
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

    /**
     * The first parameter is the preferences key the status name is stored under.
     */
    private void persistStatus(final String stringExtraStatusUnknown, final PlaylistStatus status) {
        SharedPreferences prefs;
        SharedPreferences.Editor prefsEdit;

        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString(stringExtraStatusUnknown, status.name());
                prefsEdit.commit();
            }
        }
    }

    /**
     * Reads the same preferences file the service writes, so any ContextWrapper in the app sees
     * the last recorded status; with no stored value it returns UNKNOWN.
     */
    static PlaylistStatus readStatus(final ContextWrapper ctx) {
        SharedPreferences prefs;
        PlaylistStatus status;

        status = PlaylistStatus.UNKNOWN;
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(EXTRA_STATUS_UNKNOWN)) {
                status = PlaylistStatus.valueOf(prefs.getString(EXTRA_STATUS_UNKNOWN, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    static boolean isExpanding(final ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, because an expand reads the
     * current playlist and may end by saving it.
     */
    static boolean isLoading(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Sends the current m_status so receivers can tell which failure or cancellation ended the
     * request; filename and playlist id are added only when not null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intentPlaylistEvent;

        intentPlaylistEvent = new Intent();
        intentPlaylistEvent.setAction(BROADCAST_ERROR);
        intentPlaylistEvent.addCategory(Intent.CATEGORY_DEFAULT);

        intentPlaylistEvent.putExtra(EXTRA_STATUS, m_status.name());
        if (filename != null) {
            intentPlaylistEvent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intentPlaylistEvent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        m_broadcastManager.sendBroadcast(intentPlaylistEvent);
    }

    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING without touching storage;
     * otherwise the playlist is wrapped in a loader and written, ending in SAVED or ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // This replaces m_playlistLoader, so a CANCEL during the save marks this saving loader
            // cancelled; onDestroy, by contrast, leaves it alone while the status is SAVING.
            m_playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (m_playlistLoader == null) return;

            try {
                m_playlistLoader.save(this, filename);

                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intentPlaylistEvent;

        intentPlaylistEvent = new Intent();
        intentPlaylistEvent.setAction(BROADCAST_PLAYLIST_SAVED);
        intentPlaylistEvent.addCategory(Intent.CATEGORY_DEFAULT);

        intentPlaylistEvent.putExtra(EXTRA_FILENAME, filename);

        m_broadcastManager.sendBroadcast(intentPlaylistEvent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalBroadcastManager delivers only to receivers registered in this process.
        m_broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Playlist playlist;
        String filename;
        String playlistId;

        Playlist inputPlaylist;
        Resources resources;
        int filesResId;
        int titlesResId;
        int descriptionsResId;
        int trackTypesResId;
        boolean saveAfterExpanding;

        String[] tracks;
        String[] titles;
        String[] descriptions;
        String[] trackTypes;

        Intent intentPlaylistEvent;

        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set before the filename is checked so isLoading reports true for the whole
                // request, including the early failure path.
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(EXTRA_FILENAME);
                // One day is used only when the extra is absent; createLoadIntent always sets 0.
                final long maxPlaylistAge
                        = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

                // An empty or missing filename fails at once with ERROR_LOADING and a broadcast,
                // without creating a loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    playlist = loadPlaylist(filename, maxPlaylistAge);

                    // Checked after the load returns: a CANCEL handled meanwhile, or a cancelled
                    // expander left from an earlier EXPAND, overrides any result, so even a loaded
                    // playlist is dropped and does not become current.
                    if (m_cancelled
                            || (m_playlistLoader != null && m_playlistLoader.isCancelled())
                            || (m_playlistExpander != null && m_playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                intentPlaylistEvent = new Intent();
                                intentPlaylistEvent.setAction(BROADCAST_PLAYLIST_LOADED);
                                intentPlaylistEvent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The loaded playlist becomes the input for later EXPAND and SAVE
                                // requests.
                                s_currentPlaylist = playlist;
                                intentPlaylistEvent.putExtra(EXTRA_FILENAME, filename);
                                intentPlaylistEvent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                m_broadcastManager.sendBroadcast(intentPlaylistEvent);
                            }
                        } else {
                            intentPlaylistEvent = new Intent();
                            intentPlaylistEvent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intentPlaylistEvent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            intentPlaylistEvent.putExtra(EXTRA_STATUS, m_status.name());
                            intentPlaylistEvent.putExtra(EXTRA_FILENAME, filename);
                            m_broadcastManager.sendBroadcast(intentPlaylistEvent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND needs a current playlist; without one it ends as ERROR_EXPANDING with a
                // null playlist id.
                setStatus(PlaylistStatus.EXPANDING);

                playlistId = null;
                inputPlaylist = getCurrentPlaylist();
                if (inputPlaylist != null) {
                    playlistId = inputPlaylist.id;
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename passes this test, so the
                    // boolean extra decides, and savePlaylist then ends in ERROR_SAVING.
                    saveAfterExpanding
                            = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    playlist = null;
                    if (m_cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inputPlaylist.id);
                        return;
                    } else {
                        if ((inputPlaylist != null) && ((resources = getResources()) != null)) {
                            // The expander starts from the current playlist's id and title, copies
                            // its description, artwork, author and category, and builds a new
                            // playlist from the four string arrays; each resource id is 0 when its
                            // extra is missing.
                            m_playlistExpander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.title);
                            if (m_playlistExpander != null) {
                                tracks = resources.getStringArray(filesResId);
                                titles = resources.getStringArray(titlesResId);
                                descriptions = resources.getStringArray(descriptionsResId);
                                trackTypes = resources.getStringArray(trackTypesResId);
                                m_playlistExpander.description = inputPlaylist.description;
                                m_playlistExpander.artwork = inputPlaylist.artwork;
                                m_playlistExpander.author = inputPlaylist.author;
                                m_playlistExpander.category = inputPlaylist.category;
                                playlist = m_playlistExpander.addTracks(tracks, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel that reaches the expander while addTracks or build runs takes
                    // priority over any result.
                    if (m_playlistExpander != null && m_playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService is told of the expanded playlist before the broadcast
                            // and before any save.
                            AudioService.onPlaylistExpanded(playlist);

                            if (playlist != null) {
                                intentPlaylistEvent = new Intent();
                                intentPlaylistEvent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                intentPlaylistEvent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The expanded playlist replaces the current one, so a later SAVE
                                // writes it.
                                s_currentPlaylist = playlist;
                                intentPlaylistEvent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                m_broadcastManager.sendBroadcast(intentPlaylistEvent);
                            }

                            // The save runs on this same worker thread, moving the status from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets the status again, to SAVING or to ERROR_SAVING if its inputs
                // are rejected.
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever is current; if nothing is, savePlaylist ends in ERROR_SAVING.
                playlist = getCurrentPlaylist();
                filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Already dealt with by onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent,
                              final int flags,
                              final int startId) {
        // Runs on the main thread before the intent is queued, so a CANCEL can flag the loader or
        // expander the worker is busy with; the intent is still passed on and later ignored by
        // onHandleIntent.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            m_cancelled = true;
            if (m_playlistLoader != null) {
                m_playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (m_playlistExpander != null) {
                m_playlistExpander.cancel();
            }

            // Stopping the service leads to onDestroy, which cancels any loader or expander still
            // pending or running.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone, so shutdown does not mark an
        // in-progress save as cancelled; a pending load is.
        if (m_status != PlaylistStatus.SAVING && m_playlistLoader != null && (m_playlistLoader.isPending() || m_playlistLoader.isPending())) {

            m_playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (m_playlistExpander != null && (m_playlistExpander.isPending() || m_playlistExpander.isRunning())) {
            m_playlistExpander.cancel();
        }

        super.onDestroy();
    }
}
