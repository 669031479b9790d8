/*
 * Runs playlist jobs one intent at a time on an IntentService worker thread: LOAD reads a playlist
 * file, EXPAND rebuilds the current playlist with tracks from four string-array resources, and
 * SAVE writes the current playlist to a file. The result lives in the static currentPlaylist,
 * which is replaced before each success broadcast so receivers can read it at once. Each step
 * records a PlaylistStatus both in a field and in shared preferences, where the static is* helpers
 * read it from any component. Outcomes go out as local broadcasts carrying filename, playlist id
 * or status extras. A CANCEL intent is caught in onStartCommand on the main thread, marking the
 * running loader or expander cancelled so the worker can report a cancelled status.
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

public class Audioplayer_1579003683_4d1f71845a_79fe74c3d2_PlaylistManager extends IntentService {
    /**
     * Shared by every caller through the static accessors. It is replaced only by a successful
     * LOAD or EXPAND or by setCurrentPlaylist, and it stays as it is when a job fails.
     */
    private static Playlist currentPlaylist;
    /**
     * onDestroy reads this on the main thread while the worker writes it. broadcastError and the
     * not-loaded broadcast copy its name, so callers set the status before sending those.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;
    /**
     * A new loader is made for each load and save. onStartCommand and onDestroy mark it cancelled
     * from the main thread.
     */
    private volatile Playlist.PlaylistLoader store;
    /**
     * A new expander is built for each EXPAND. CANCEL and onDestroy cancel it from the main
     * thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only onStartCommand sets this flag. LOAD and EXPAND check it, but SAVE does not.
     */
    private volatile boolean cancelled;

    public Audioplayer_1579003683_4d1f71845a_79fe74c3d2_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1579003683_4d1f71845a_79fe74c3d2_PlaylistManager");
    }

    /**
     * Builds a LOAD request for the given file. A max age of 0 turns off the age check in
     * loadPlaylist, which only runs for positive values; an intent without this extra gets one day
     * (86400000 ms) instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent actionLoad = new Intent("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager.action.LOAD",
                null,
                context,
                Audioplayer_1579003683_4d1f71845a_79fe74c3d2_PlaylistManager.class);
        actionLoad.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
        actionLoad.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return actionLoad;
    }

    /**
     * Reads the status from shared preferences, so any context can query it without holding the
     * service. A missing preferences object or key gives UNKNOWN. Otherwise valueOf turns the
     * stored name back into the enum and throws IllegalArgumentException for a name that is not a
     * constant.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager",
                0);
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        if (sharedPreferences == null || !sharedPreferences.contains("STATUS")) {
            status = playlistStatus;
        } else {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
                    playlistStatus.name()));
        }
        return status;
    }

    /**
     * Keeps the field and the stored copy in step; getStatus and the is* helpers see only the
     * stored copy.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        this.status = playlistStatus;
        putStatus("STATUS", playlistStatus);
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * LocalBroadcastManager delivers only to receivers inside this app's process.
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * The filename and playlist id extras are added only when non-null, so receivers must allow
     * for their absence. The status extra is whatever the field holds at send time.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    // Expanding counts as loading.
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    // Expanding counts as saving.
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * commit() writes synchronously, so a getStatus call made right after this sees the new value.
     * A null preferences object or editor is skipped without writing.
     */
    private void putStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager",
                0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * Returns a playlist only on success, with status FRESH. Every failure returns null and leaves
     * NOT_FOUND, STALE or ERROR_LOADING in the status for onHandleIntent to broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        this.store = new Playlist.PlaylistLoader();
        if (this.store != null) {
            PlaylistStatus playlistStatus;
            try {
                // The clock is read before the load, so the age counts from the start of the
                // request rather than the end of the read.
                long currentTimeMillis = System.currentTimeMillis();
                this.store.load(this, filename);
                // A cancelled load is recorded here as ERROR_LOADING. onHandleIntent then checks
                // the loader again and replaces this with CANCELLED_LOADING.
                if (this.store.isCancelled() || this.store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                // Example: with maxAgeMillis 86400000 and a stored timestamp 90000000 ms before
                // the clock reading, age is 90000000, which is over the limit, so the result is
                // STALE.
                long age = currentTimeMillis - this.store.timestamp;
                // A positive maximum age rejects files that are too old or dated in the future.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                } else {
                    playlist = this.store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService receives the playlist here, before onHandleIntent publishes it
                    // as currentPlaylist and broadcasts it.
                    AudioService.onPlaylistLoaded(playlist);
                    return playlist;
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported apart from other I/O errors. This catch must stay
                // ahead of the IOException one, because Java rejects catching a subclass after its
                // superclass.
                playlistStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                playlistStatus = PlaylistStatus.ERROR_LOADING;
            }
            // Only the two catch blocks reach this line.
            setStatus(playlistStatus);
            return playlist;
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename skips the write and falls through to
     * ERROR_SAVING with an error broadcast. An IOException from the write ends the same way.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (!(playlist == null || filename == null || "".equals(filename))) {
            // SAVING is set before the write so that onDestroy leaves this loader alone instead of
            // cancelling it mid-save.
            setStatus(PlaylistStatus.SAVING);
            this.store = new Playlist.PlaylistLoader(playlist);
            if (this.store == null) {
                return;
            }
            try {
                this.store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getPrefsName() {
        return "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts depend on this manager, and onCreate runs before the first onHandleIntent.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is cancelled when the service goes away. The exception is a
        // status of SAVING, so that a save in progress is not cut off.
        if (!(this.status == PlaylistStatus.SAVING || this.store == null || (!this.store.isPending() && !this.store.isRunning()))) {
            this.store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on its single worker thread, one intent after another, so a
        // LOAD, EXPAND or SAVE never overlaps another.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String stringExtra = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
                long longExtra = intent.getLongExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                Playlist playlist;
                // A missing or empty filename fails at once, with no loader created.
                if (stringExtra == null || "".equals(stringExtra)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(stringExtra, null);
                    return;
                }
                playlist = loadPlaylist(stringExtra, longExtra);
                // This check runs after the load so that a CANCEL arriving meanwhile wins over
                // whatever loadPlaylist reported.
                if (this.cancelled || ((this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(stringExtra, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent intent2 = new Intent();
                        intent2.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        intent2.addCategory("android.intent.category.DEFAULT");
                        // The playlist is published before the broadcast so that a receiver
                        // calling getCurrentPlaylist sees the new one.
                        currentPlaylist = playlist;
                        intent2.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", stringExtra);
                        intent2.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.broadcastManager.sendBroadcast(intent2);
                    }
                } else {
                    // The status extra tells receivers why nothing loaded: NOT_FOUND, STALE or
                    // ERROR_LOADING, as left by loadPlaylist.
                    Intent intent2 = new Intent();
                    intent2.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    intent2.addCategory("android.intent.category.DEFAULT");
                    intent2.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.STATUS", this.status.name());
                    intent2.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME", stringExtra);
                    this.broadcastManager.sendBroadcast(intent2);
                }
            } else {
                // Rebuilds currentPlaylist from its id and title, adding tracks from four
                // string-array resources whose ids come as extras. With no current playlist it
                // ends as ERROR_EXPANDING.
                if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager.action.EXPAND".equals(action)) {
                    boolean saveAfterExpanding;
                    setStatus(PlaylistStatus.EXPANDING);
                    Playlist current = currentPlaylist;
                    if (current != null) {
                        // Kept for the error broadcasts below.
                        String playlistId = current.id;
                        Playlist expanded;
                        // Each id defaults to 0, which names no resource. All four extras must
                        // therefore point at string arrays, or getStringArray throws
                        // Resources.NotFoundException.
                        int intExtra = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILES_RES_ID", 0);
                        int intExtra2 = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TITLES_RES_ID", 0);
                        int intExtra3 = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                        int intExtra4 = intent.getIntExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                        String stringExtra2 = intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME");
                        // Saving needs the flag and a filename that is not empty. Example: with
                        // the flag true and no FILENAME extra, the filename is null, which is not
                        // "", so saving is chosen and savePlaylist then ends with ERROR_SAVING.
                        if ("".equals(stringExtra2) || !intent.getBooleanExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                            saveAfterExpanding = false;
                        } else {
                            saveAfterExpanding = true;
                        }
                        // A CANCEL seen before any work skips the build entirely.
                        if (this.cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, current.id);
                            expanded = null;
                            return;
                        } else if (current != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Metadata is copied from the current playlist so that the rebuilt
                                // one keeps its author, artwork, description and category.
                                this.expander = new Playlist.PlaylistExpander(current.id, current.title);
                                if (this.expander != null) {
                                    String[] files = resources.getStringArray(intExtra);
                                    String[] titles = resources.getStringArray(intExtra2);
                                    String[] descriptions = resources.getStringArray(intExtra3);
                                    String[] trackTypes = resources.getStringArray(intExtra4);
                                    Playlist.PlaylistExpander playlistExpander = this.expander;
                                    playlistExpander.author = current.author;
                                    playlistExpander.artwork = current.artwork;
                                    playlistExpander.description = current.description;
                                    playlistExpander.category = current.category;
                                    expanded = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                                } else {
                                    expanded = null;
                                }
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                        // A CANCEL during the build marks the expander cancelled. The job then
                        // reports CANCELLED_EXPANDING even if a playlist was built.
                        if (this.expander == null || !this.expander.isCancelled()) {
                            Intent intent4;
                            if (expanded != null) {
                                setStatus(PlaylistStatus.EXPANDED);
                                // AudioService is passed the expanded playlist,
                                // before currentPlaylist is replaced.
                                AudioService.onPlaylistExpanded(expanded);
                                if (expanded != null) {
                                    intent4 = new Intent();
                                    intent4.setAction("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                    intent4.addCategory("android.intent.category.DEFAULT");
                                    // As with LOAD, the playlist is replaced before the broadcast
                                    // so that receivers read the expanded one.
                                    currentPlaylist = expanded;
                                    intent4.putExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
                                    this.broadcastManager.sendBroadcast(intent4);
                                }
                                // The save runs after the expanded broadcast and sends its own
                                // saved or error broadcast, moving the status from EXPANDED
                                // through SAVING.
                                if (saveAfterExpanding) {
                                    savePlaylist(expanded, stringExtra2);
                                    return;
                                }
                                return;
                            }
                            // Reached when resources were unavailable or the build returned no
                            // playlist.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                            return;
                        }
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    // There is no current playlist to expand, so there is no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager.action.SAVE".equals(action)) {
                    // Saves whatever the last LOAD, EXPAND or setCurrentPlaylist left in
                    // currentPlaylist; savePlaylist sets SAVING again itself.
                    setStatus(PlaylistStatus.SAVING);
                    savePlaylist(currentPlaylist, intent.getStringExtra("com.evtatra.murottalalquran30juz.PlaylistManager.extra.FILENAME"));
                    return;
                } else if ("com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager.action.CANCEL".equals(action)) {
                    // Cancelling is handled in onStartCommand.
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued. A CANCEL therefore
        // takes effect at once instead of waiting behind the job the worker is running.
        if (intent != null && "com.evtatra.murottalalquran30juz.Audioplayer_1579003683_4d1f71845a_79fe74c3d2.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.store != null) {
                this.store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf asks for the service to stop. The intent still goes to super and into the
            // queue, where the CANCEL branch of onHandleIntent does nothing with it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
