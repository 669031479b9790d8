/*
 * Runs an Android service that keeps the audio cache map for the currently selected cache file and
 * hands download, save and load work to FileDownloader, AudioCacheSaver and AudioCacheLoader.
 * Calls such as downloadFile and switchCacheFile start those services. Four inner receivers hear
 * their result broadcasts, update the map and the pending set, and re-announce the results as
 * AudioCache broadcasts for listeners. A static registry keeps AudioCacheMap instances by file
 * name, reachable through public static methods. activeDownloadCount keeps the service in the
 * foreground while downloads run, and the last download to end triggers a save.
 */
package com.evtatra.murottalalquran30juz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheManager {
    /**
     * Registry of cache maps by file name. It is static, so it outlives any single service
     * instance in the process. registerCache creates it lazily, and it is null until then.
     */
    private static Map<String, AudioCacheMap> caches;
    /**
     * lastChangeTime is stamped on every status change and on each load, and lastSaveTime on each
     * confirmed save. hasPendingChange compares the two, so any change made after the last save
     * makes the next saveIfChanged write.
     */
    private long lastChangeTime, lastSaveTime;
    /**
     * currentKey names the file behind cache. loadedFileName and savedFileName hold the name of a
     * load or save in flight, or "" when there is none, so a second request for the same name is
     * skipped. queuedKey is a name whose load starts once the running save finishes.
     */
    private String currentKey = "", loadedFileName, queuedKey = "", savedFileName;
    /**
     * Capacity passed to each new AudioCacheMap this service creates, and exposed through
     * getDefaultCacheSize.
     */
    private static int cacheSize = 1024;
    /**
     * Map for currentKey. The item calls of AudioCacheManager work on it and return defaults while
     * it is null, as after onDestroy.
     */
    private AudioCacheMap cache;
    LocalBroadcastManager localBroadcastManager;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Number of downloads holding the foreground notification. showForegroundNotification raises
     * it and decrementActiveDownloads lowers it, clamped at zero, where the service leaves the
     * foreground.
     */
    private int activeDownloadCount;
    /**
     * Names with a download under way. A name is added when this service starts a download or
     * hears a DOWNLOADING broadcast for it, and the field is kept null when empty. Receivers use
     * it to decide whether a finish event should lower activeDownloadCount.
     */
    private Set<String> pendingDownloads;
    private AudioCacheManager.StatusListener listener;

    /**
     * Handles FileDownloader broadcasts. Each broadcast carries the cache file name its download
     * was started for. An event counts as current when that name equals currentKey; otherwise it
     * is acted on only when the current map already contains the URI.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String key = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.AUDIO_CACHE_FILENAME");
            boolean current = key != null && key.equals(currentKey);
            if ("com.evtatra.murottalalquran30juz.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String index, path;
                index = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI");
                if (index != null && index.length() > 0 &&
                        (current || cache.contains(index))) {
                    path = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.TO_PATH");
                    // DOWNLOADING marks the item and adds it to the pending set, so a later finish
                    // lowers the active count even when that finish arrives for another cache
                    // file.
                    cache.setStatus(index, CacheItem.Status.DOWNLOADING);
                    addPendingDownload(index);
                    broadcastDownloading(index, path);
                }
            }
        if ("com.evtatra.murottalalquran30juz.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String index, path;
            index = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI");
            if (index != null && index.length() > 0) {
                if (current || cache.contains(index)) {
                    boolean doDecrement;
                    path = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.TO_PATH");
                    // Downloaded flag and status are set before the autoplay intent is sent, so
                    // the map already shows the item as downloaded when playback is asked for.
                    cache.setDownloaded(index, true);
                    cache.setStatus(index, CacheItem.Status.DOWNLOADED);
                    // Autoplay sends the PendingIntent that downloadFile passed along to the
                    // downloader. A cancelled PendingIntent is ignored.
                    if (intent.getBooleanExtra("com.evtatra.murottalalquran30juz.extra.AUTOPLAY", false)) {
                        PendingIntent p = intent.getParcelableExtra("com.evtatra.murottalalquran30juz.extra.AUTOPLAY_INTENT");
                        if (p != null) {
                            try {
                                p.send();
                            } catch (PendingIntent.CanceledException ignored) {
                            }
                        }
                    }
                    // The pending test is read before removePending clears the name. Reversing the
                    // two would skip the decrement for a non-current download.
                    doDecrement = current || isPending(index);
                    removePending(index);
                    broadcastDownloaded(index, path);
                    if (doDecrement) decrementActiveDownloads();
                }
                if (!current) {
                    // The download belongs to another cache file: let the updater record it there
                    path = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.TO_PATH");
                    // When the branch above ran, removePending has already cleared the name, so
                    // the updater's later SAVED broadcast does not count it down again. Otherwise,
                    // that SAVED broadcast does the decrement for a pending name.
                    setDownloadedInCache(key, index, path, intent);
                }
            }
            return;
        }
        if ("com.evtatra.murottalalquran30juz.FileDownloader.broadcast.PROGRESS".equals(action)) {
            String index = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI");
            if (index != null && index.length() > 0 &&
                    (current || cache.contains(index))) {
                long progress, total;
                String path, filename;
                progress = intent.getLongExtra("com.evtatra.murottalalquran30juz.extra.PROGRESS_BYTES", 0);
                total = intent.getLongExtra("com.evtatra.murottalalquran30juz.extra.TOTAL_BYTES", 0);
                path = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.TO_PATH");
                // fileNameOf keeps the text after the last slash; for example,
                // /files/audio/001.mp3 shows as 001.mp3.
                filename = path != null ? fileNameOf(path) : "";
                // The shared builder and the notification id are the ones startForeground uses, so
                // each progress event replaces the foreground notification's text and bar rather
                // than adding a new notification. Byte counts default to 0 when absent and are
                // narrowed to int for setProgress.
                NotificationCompat.Builder builder = getNotificationBuilder();
                builder.setContentText(filename).setProgress((int) total, (int) progress, false);
                Notification n = builder.build();
                notificationManager.notify(R.id.audio_download_notification, n);
            }
            return;
        }
        if ("com.evtatra.murottalalquran30juz.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String index = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI");
            if (index != null && index.length() > 0 &&
                    (current || cache.contains(index))) {
                // Only the status changes unconditionally. The pending set and the active count
                // are lowered only for the current file or a pending name, so a cancel for an
                // untracked item leaves the count untouched.
                cache.setStatus(index, CacheItem.Status.CANCELLED);
                if (current || isPending(index)) {
                    removePending(index);
                    decrementActiveDownloads();
                }
            }
            return;
        }
        if ("com.evtatra.murottalalquran30juz.FileDownloader.broadcast.ERROR".equals(action)) {
            String index = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI");
            if (index != null && index.length() > 0 &&
                    (current || cache.contains(index))) {
                cache.setStatus(index, CacheItem.Status.ERROR);
                String message = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.ERROR_MESSAGE");
                // A non-empty message is forwarded in the FILE extra of the AudioCache ERROR
                // broadcast. Without a message, broadcastError sends FILE as an empty string.
                if (message != null && message.length() > 0) {
                    Intent errorIntent = new Intent();
                    errorIntent.setAction("com.evtatra.murottalalquran30juz.AudioCache.broadcast.ERROR");
                    errorIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                    errorIntent.putExtra("com.evtatra.murottalalquran30juz.extra.FILE", message);
                    localBroadcastManager.sendBroadcast(errorIntent);
                } else broadcastError();
                if (current || isPending(index)) {
                    removePending(index);
                    decrementActiveDownloads();
                }
            }
        }
        }
    }

    /**
     * Tracks the AudioCacheSaver run started by startSaver and ignores broadcasts for any file
     * other than savedFileName. SAVED, CANCELLED and ERROR each clear savedFileName so the next
     * save of that name can start. Each then starts the load held in queuedKey, if there is one.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        public AudioCacheSaverReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evtatra.murottalalquran30juz.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FILENAME");
                if (filename != null && filename.equals(savedFileName)) {
                    // Only a confirmed save stamps lastSaveTime. After CANCELLED or ERROR,
                    // hasPendingChange stays true and the next saveIfChanged tries again.
                    lastSaveTime = System.currentTimeMillis();
                    broadcastAudioCacheSaved(filename);
                    savedFileName = "";
                    if (queuedKey != null && queuedKey.length() > 0) {
                        startLoader(queuedKey);
                        queuedKey = "";
                    }
                }
                return;
            }
            if ("com.evtatra.murottalalquran30juz.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FILENAME");
                if (filename != null && filename.equals(savedFileName)) {
                    broadcastCancelled(filename);
                    savedFileName = "";
                    if (queuedKey != null && queuedKey.length() > 0) {
                        startLoader(queuedKey);
                        queuedKey = "";
                    }
                }
                return;
            }
            if ("com.evtatra.murottalalquran30juz.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FILENAME");
                if (filename != null && filename.equals(savedFileName)) {
                    broadcastError();
                    savedFileName = "";
                    if (queuedKey != null && queuedKey.length() > 0) {
                        startLoader(queuedKey);
                        queuedKey = "";
                    }
                }
            }
        }

    }

    /**
     * Handles AudioCacheLoader results. A plain load is adopted only when its file is still
     * currentKey. A MERGE_AND_DELETE load, started by mergeAndDelete, is instead folded into the
     * current map by removeMergedCache.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        public AudioCacheLoaderReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evtatra.murottalalquran30juz.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    boolean deleteAfter = intent.getBooleanExtra("com.evtatra.murottalalquran30juz.extra.MERGE_AND_DELETE", false);
                    if (deleteAfter) {
                        // removeMergedCache returns false when the file is the current one or
                        // nothing is registered under its name. In that case no change is recorded
                        // and nothing is announced.
                        if (removeMergedCache(filename)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastAudioCacheLoaded(filename);
                        }
                    } else if (filename.equals(currentKey)) {
                        // selectCache adopts the map registered under this name and merges the map
                        // in use into it. loadedFileName still holds the name while selectCache
                        // runs, so a startLoader call inside it does not start the same load
                        // again.
                        selectCache(filename, true);
                        if (filename.equals(queuedKey)) queuedKey = "";
                        lastChangeTime = System.currentTimeMillis();
                        broadcastAudioCacheLoaded(filename);
                        loadedFileName = "";
                    }
                }
                return;
            }
            if ("com.evtatra.murottalalquran30juz.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FILENAME");
                if (filename != null && filename.equals(loadedFileName)) {
                    broadcastCancelled(filename);
                    loadedFileName = "";
                }
                return;
            }
            if ("com.evtatra.murottalalquran30juz.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FILENAME");
                boolean delete = intent.getBooleanExtra("com.evtatra.murottalalquran30juz.extra.MERGE_AND_DELETE", false);
                // For a merge load, a missing file is remembered in preferences so that
                // mergeAndDelete skips that name from then on. Nothing is broadcast.
                if (delete) AudioCacheService.markNotFound(AudioCacheService.this, filename);
                else {
                    if (filename != null && filename.equals(loadedFileName)) {
                        broadcastError();
                        loadedFileName = "";
                    }
                }
                return;
            }
            if ("com.evtatra.murottalalquran30juz.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FILENAME");
                boolean delete = intent.getBooleanExtra("com.evtatra.murottalalquran30juz.extra.MERGE_AND_DELETE", false);
                // Errors from merge loads are dropped without a broadcast; only the tracked plain
                // load reports an error.
                if (!delete) {
                    if (filename != null && filename.equals(loadedFileName)) {
                        broadcastError();
                        loadedFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results for downloads that setDownloadedInCache recorded into
     * another cache file. SAVED fires the autoplay intent and announces the download. SAVED,
     * CANCELLED and ERROR each lower the active count only when the key is still pending.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evtatra.murottalalquran30juz.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.KEY");
                if (key != null && key.length() > 0) {
                    String path = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.PATH");
                    if (intent.getBooleanExtra("com.evtatra.murottalalquran30juz.extra.AUTOPLAY", false)) {
                        PendingIntent p = intent.getParcelableExtra("com.evtatra.murottalalquran30juz.extra.AUTOPLAY_INTENT");
                        if (p != null) {
                            try {
                                p.send();
                            } catch (PendingIntent.CanceledException ignored) {
                            }
                        }
                    }
                    if (isPending(key)) {
                        removePending(key);
                        broadcastDownloaded(key, path);
                        decrementActiveDownloads();
                    } else
                        broadcastDownloaded(key, path);
                }
                return;
            }
            if ("com.evtatra.murottalalquran30juz.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key)) {
                    removePending(key);
                    decrementActiveDownloads();
                }
                return;
            }
            if ("com.evtatra.murottalalquran30juz.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.KEY");
                if (key != null && key.length() > 0 && isPending(key)) {
                    removePending(key);
                    decrementActiveDownloads();
                }
            }
        }
    }

    /**
     * Receivers are created and registered in onCreate, then unregistered and set to null in
     * onDestroy. The null checks keep a receiver from being registered twice.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter;

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Android O and later need a channel before any notification is posted. Its id matches the
        // one in getNotificationBuilder, and low importance with no lights, vibration or badge
        // keeps progress updates quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.audio_manager_notification_channel);
            NotificationChannel channel = new NotificationChannel("audio_cache", name, NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // A map left as AudioCacheMap.EMPTY is replaced with a fresh one. The status listener is
        // attached even to a map that already existed, so every status change stamps
        // lastChangeTime.
        if (cache == null || cache == AudioCacheMap.EMPTY)
            cache = new AudioCacheMap(cacheSize, deleteListener);
        cache.statusListener = statusListener;

        if (downloaderReceiver == null) {
            intentFilter = new IntentFilter("com.evtatra.murottalalquran30juz.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.evtatra.murottalalquran30juz.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.evtatra.murottalalquran30juz.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.evtatra.murottalalquran30juz.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.evtatra.murottalalquran30juz.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }

        if (saverReceiver == null) {
            intentFilter = new IntentFilter("com.evtatra.murottalalquran30juz.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.evtatra.murottalalquran30juz.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.evtatra.murottalalquran30juz.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                // Registration resets savedFileName, so no stale in-flight name blocks startSaver.
                savedFileName = "";
            }
        }

        if (loaderReceiver == null) {
            intentFilter = new IntentFilter("com.evtatra.murottalalquran30juz.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.evtatra.murottalalquran30juz.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.evtatra.murottalalquran30juz.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.evtatra.murottalalquran30juz.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadedFileName = "";
            }
        }

        if (updaterReceiver == null) {
            intentFilter = new IntentFilter("com.evtatra.murottalalquran30juz.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.evtatra.murottalalquran30juz.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.evtatra.murottalalquran30juz.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    /**
     * Clients bind through a LocalBinder that wraps this instance and call AudioCacheManager
     * methods on it directly. A new binder is made for each bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<AudioCacheService>(this);
    }

    /**
     * Returning true asks Android to call onRebind when clients bind again after all of them have
     * unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Receivers are unregistered before saveIfChanged runs. A save started here still runs, but
     * its SAVED broadcast reaches no receiver of this instance. Listeners are then detached
     * because the map may stay in the static registry after this service is gone.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savedFileName = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadedFileName = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        cache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Entry point for startService commands. START and SET_ITEM do nothing beyond starting the
     * service. Every action returns START_NOT_STICKY, so Android does not recreate the service
     * after killing it unless new commands arrive.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("com.evtatra.murottalalquran30juz.AudioCache.action.START")) {
            return START_NOT_STICKY;
        }
        if (action.equals("com.evtatra.murottalalquran30juz.AudioCache.action.SAVE_CACHE")) {
            String key = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FILENAME");
            boolean pendingChangeOnly;
            // An empty or missing FILENAME falls back to currentKey. If both are empty, startSaver
            // gets an empty key and does nothing.
            if ((key == null || key.length() == 0) && currentKey != null && currentKey.length() > 0)
                key = currentKey;
            pendingChangeOnly = intent.getBooleanExtra("com.evtatra.murottalalquran30juz.extra.ONLY_IF_CHANGED", false);
            // With ONLY_IF_CHANGED, the save runs only when a status change or a load came after
            // the last confirmed save.
            if (pendingChangeOnly) {
                if (hasPendingChange()) saveCache(key);
            }
            else saveCache(key);
            return START_NOT_STICKY;
        }
        if (action.equals("com.evtatra.murottalalquran30juz.AudioCache.action.LOAD_CACHE")) {
            String key = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FILENAME");
            if ((key == null || key.length() == 0) && currentKey != null && currentKey.length() > 0)
                key = currentKey;
            startLoader(key);
            return START_NOT_STICKY;
        }
        if (action.equals("com.evtatra.murottalalquran30juz.AudioCache.action.SET_ITEM")) {
            return START_NOT_STICKY;
        }
        if (action.equals("com.evtatra.murottalalquran30juz.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.evtatra.murottalalquran30juz.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.evtatra.murottalalquran30juz.extra.AUTOPLAY", false);
            PendingIntent p = intent.getParcelableExtra("com.evtatra.murottalalquran30juz.extra.AUTOPLAY_INTENT");
            downloadFile(uri, overwrite, autoplay, p);
            return START_NOT_STICKY;
        }
        if (action.equals("com.evtatra.murottalalquran30juz.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI");
            deleteCachedFile(uri);
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    /**
     * Returns the part after the last '/', or after the last backslash when there is no slash;
     * null gives "". For example, a/b\c.mp3 gives b\c.mp3, because a slash takes precedence over a
     * backslash.
     */
    private static String fileNameOf(String path) {
        if (path == null) {
            return "";
        }
        int p = path.lastIndexOf('/');
        if (p < 0) p = path.lastIndexOf('\\');
        if (p >= 0) path = path.substring(p+1);
        return path;
    }
    public static int getDefaultCacheSize() {
        return cacheSize;
    }

    /**
     * Stores the map for a name, or removes it when the map is null. A null or empty name is
     * ignored. The registry is created as a ConcurrentHashMap on the first call.
     */
    public static void registerCache(String key, AudioCacheMap cache) {
        if (key == null || key.length() <= 0) return;
        if (caches == null) caches = new ConcurrentHashMap<> ();
        if (cache == null) caches.remove(key);
        else caches.put(key, cache);
    }

    /**
     * Returns null for an empty name, for an unknown name, or before any map has been registered.
     */
    public static AudioCacheMap getCache(String key) {
        if (key == null || key.length() <= 0 || caches == null) return null;
        return caches.get(key);
    }

    /**
     * Records notfound_<name> = true in the private AudioCacheService preferences, which
     * mergeAndDelete reads; apply writes in the background. A null or empty name is ignored.
     */
    private static void markNotFound(Context context, String name) {
        if (name != null && name.length() > 0) {
            SharedPreferences sp = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    String key = "notfound_" + name;
                    editor.putBoolean(key, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * True when lastChangeTime is later than lastSaveTime. For example, a change at 5000 ms after
     * a save at 4000 ms gives true, and equal stamps give false.
     */
    private boolean hasPendingChange() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * The builder is built once and reused, so content text set by one progress event stays until
     * the next sets it; downloadFile clears it to "" before going foreground. The channel id must
     * match the one created in onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false)
            ;
        }
        return notificationBuilder;
    }

    /**
     * ArraySet ignores duplicates, so a name added both by downloadFile and by the DOWNLOADING
     * broadcast is held once and removed by a single removePending.
     */
    private void addPendingDownload(String name) {
        if (pendingDownloads == null)
            pendingDownloads = new ArraySet<>();
        pendingDownloads.add(name);
    }

    /**
     * Drops the set once it is empty, which is why isPending checks for null.
     */
    private void removePending(String name) {
        if (pendingDownloads != null) {
            pendingDownloads.remove(name);
            if (pendingDownloads.isEmpty()) pendingDownloads = null;
        }
    }

    private boolean isPending(String name) {
        return pendingDownloads != null && name != null && pendingDownloads.contains(name);
    }

    /**
     * At zero or below, the count resets to 0, saves if anything changed and leaves the
     * foreground, removing the notification. For example, two downloads give a count of 2; the
     * first finish leaves 1 and the notification stays, and the second reaches 0 and stops it.
     */
    private void decrementActiveDownloads() {
        activeDownloadCount--;
        if (activeDownloadCount <= 0) {
            activeDownloadCount = 0;
            saveIfChanged();
            stopForeground(true);
        }
    }

    /**
     * Each call raises the count and posts the notification as foreground under the same id, so
     * several downloads share one notification.
     */
    private void showForegroundNotification(Notification notification) {
        activeDownloadCount++;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Saves the current file only when hasPendingChange is true. An empty currentKey makes
     * startSaver do nothing.
     */
    private void saveIfChanged() {
        if (hasPendingChange()) {
            System.currentTimeMillis();
            saveCache(currentKey);
        }
    }

    /**
     * Asks AudioCacheUpdater, started as a foreground service, to mark a download as finished
     * inside the named cache file. All downloader extras are copied first, then KEY, PATH and the
     * cache name are set, so these three replace any copied values. Any empty argument returns
     * without starting anything.
     */
    private void setDownloadedInCache(final String cacheName, String cacheKey, String path, Intent downloaderIntent) {
        if (cacheName == null || cacheName.isEmpty()) {
            return;
        }

        if (cacheKey == null || cacheKey.isEmpty()) {
            return;
        }

        if (path == null || path.isEmpty()) {
            return;
        }

        Intent intent = new Intent("com.evtatra.murottalalquran30juz.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
        if (downloaderIntent != null) {
            intent.putExtras(downloaderIntent.getExtras());
        }
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.AUDIO_CACHE_FILENAME", cacheName);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.KEY", cacheKey);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.PATH", path);
        ContextCompat.startForegroundService(this, intent);
    }

    /**
     * Completes a merge load. The map registered under key gets this service's listeners, has
     * merge called on it with the current map, becomes the current map and is registered under
     * currentKey. The loaded file is then deleted in the background, the name is marked not found
     * and its registry entry is removed. Returns false and changes nothing for an empty or current
     * key, or when no map is registered.
     */
    private boolean removeMergedCache(String key) {
        if (key == null || key.length() <= 0 || key.equals(currentKey)) return false;
        AudioCacheMap merger = AudioCacheService.getCache(key);
        if (merger != null) {
            if (merger != null) {
                merger.deleteListener = deleteListener;
                merger.statusListener = statusListener;
                if (merger != cache) {
                    if (cache != null) merger.merge(cache);
                }
                cache = merger;
                AudioCacheService.registerCache(currentKey, cache);
            }
            File f = getFileStreamPath(key);
            String file = f.getAbsolutePath();
            if (f.exists()) {
                new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                    @Override
                    public void onComplete(boolean success) {
                    }
                }).execute(new String[] { file });
            }
            markNotFound(this, key);
            AudioCacheService.registerCache(key, null);
            return true;
        }
        return false;
    }

    /**
     * Given to each map this service creates or adopts. It turns the map's file-delete results
     * into DELETED broadcasts, or into ERROR broadcasts that carry a formatted message and the
     * URI.
     */
    private AudioCacheMap.FileDeleteListener deleteListener = new AudioCacheMap.FileDeleteListener() {
        @Override
        public void onFileDeleted(String uri, String path, boolean success) {
            if (success) broadcastDeleted(uri, path);
            else broadcastErrorMessage(getString(R.string.unable_to_delete_file, path), uri);
        }
    };

    /**
     * Attached to the current map. Each status change stamps lastChangeTime, so the next
     * saveIfChanged writes; the change is then broadcast with the status name and passed to
     * listener when one is set.
     */
    private StatusListener statusListener = new StatusListener() {
        @Override
        public void onStatusChanged(String key, CacheItem.Status cacheItem) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(key, cacheItem.name());
            if (listener != null) listener.onStatusChanged(key, cacheItem);
        }
    };

    /**
     * Makes key the current file. A registered map is adopted and given this service's listeners,
     * and when mergeExisting is set the map in use is merged into it. Without a registered map, a
     * new empty map is registered and a load is started to fill it. currentKey is set last in both
     * cases.
     */
    private void selectCache(String key, boolean mergeExisting) {
        AudioCacheMap selected = AudioCacheService.getCache(key);
        if (selected == null) {
            cache = new AudioCacheMap(cacheSize, deleteListener);
            cache.statusListener = statusListener;
            AudioCacheService.registerCache(key, cache);
            startLoader(key);
        }
        else {
            selected.deleteListener = deleteListener;
            selected.statusListener = statusListener;
            if (mergeExisting) {
                if (cache != null) {
                    if (selected != cache)
                        selected.merge(cache);
                }
            }
            cache = selected;
        }
        currentKey = key;
    }

    private void saveCache(String key) {
        startSaver(key, cache);
    }

    /**
     * Starts AudioCacheSaver unless a save of the same name is already in flight. The map is
     * registered under the name before the saver starts, and savedFileName is set so the saver
     * receiver can match the result. An empty name or a null map does nothing.
     */
    private void startSaver(final String key, AudioCacheMap cache) {
        if (key != null && key.length() > 0 && cache != null) {
            if (!key.equals(savedFileName)) {
                Intent i = new Intent(this, AudioCacheSaver.class);
                AudioCacheService.registerCache(key, cache);
                i.putExtra("com.evtatra.murottalalquran30juz.extra.FILENAME", key);
                savedFileName = key;
                ContextCompat.startForegroundService(this, i);
            }
        }
    }

    /**
     * Starts AudioCacheLoader unless that name is already loading. loadedFileName is set so the
     * loader's result broadcast can be matched, and a matching queuedKey is cleared because its
     * load is now under way. Unlike startSaver, this uses startService rather than a foreground
     * start.
     */
    final void startLoader(String key) {
        if (key != null && key.length() > 0) {
            if (!key.equals(loadedFileName)) {
                Intent i = new Intent(this, AudioCacheLoader.class);
                i.putExtra("com.evtatra.murottalalquran30juz.extra.FILENAME", key);
                loadedFileName = key;
                startService(i);
                if (key.equals(queuedKey)) queuedKey = "";
            }
        }
    }

    /**
     * This method and the two status setters below pass straight to the current map and do nothing
     * when there is no map.
     */
    @Override
    public void setPriority(String key, int priority) {
        if (cache != null) cache.setPriority(key, priority);
    }

    @Override
    public void setPriorityStatus(String key, int priority, CacheItem.Status status) {
        if (cache != null) cache.setPriorityStatus(key, priority, status);
    }

    @Override
    public void setStatus(String key, CacheItem.Status status) {
        if (cache != null) cache.setStatus(key, status);
    }

    /**
     * The broadcast helpers below send AudioCache events only through the local broadcast manager,
     * all with CATEGORY_DEFAULT. The name argument is the source URI.
     */
    final void broadcastDownloading(String name, String path) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI", name);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String name, String path) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI", name);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(String name, String path) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.AudioCache.broadcast.DELETED");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI", name);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sent when downloadFile finds the file already on disk, in place of starting a download.
     */
    private void broadcastAlreadyInCache(String name, String path) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI", name);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the status enum's name as text in STATUS and the item key in FILE.
     */
    final void broadcastStatusChange(String name, String status) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.STATUS", status);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.FILE", name);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastAudioCacheSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.AudioCache.broadcast.SAVED");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastAudioCacheLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.AudioCache.broadcast.LOADED");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Error without a message: FILE is an empty string.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.AudioCache.broadcast.ERROR");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Error with a message and the URI in FILE. Both error helpers use the same action and differ
     * only in their extras.
     */
    final void broadcastErrorMessage(String message, String uri) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.AudioCache.broadcast.ERROR");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.FILE", uri);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.evtatra.murottalalquran30juz.AudioCache.broadcast.CANCELLED");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.evtatra.murottalalquran30juz.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Shortcut for downloadFile with no overwrite and no autoplay.
     */
    @Override
    public boolean download(String name) {
        return downloadFile(name, false, false, null);
    }

    /**
     * Returns true at once for a name that is already pending, without touching the count.
     * Otherwise it returns true when the file is already present or a download was started, and
     * false for an empty name, a missing map or no network.
     */
    @Override
    public boolean downloadFile(final String name, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        if (isPending(name)) return true;
        Notification n = getNotificationBuilder().setContentText("").build();
        // The count goes up before the cache and network checks, on every call that gets past
        // isPending; a call that starts no download takes it down again. Receivers decrement only
        // for pending names or for the current cache file, and the counter is clamped at zero.
        showForegroundNotification(n);
        boolean success = false;
        if (cache != null && name != null && name.length() > 0) {
            // A cached entry whose file has gone from disk falls through to a fresh download. With
            // overwrite set, this check is skipped entirely.
            if (!overwrite && cache.isCached(name)) {
                String path = cache.getPath(name);
                if (new File(path).exists()) {
                    cache.setStatus(name, CacheItem.Status.READY);
                    broadcastAlreadyInCache(name, path);
                    decrementActiveDownloads();
                    return true;
                }
            }
            // Without a network the call returns false.
            if (NetworkUtils.isAvailable()) {
                success = true;
                // QUEUED is set before the downloader starts; the downloader's own broadcasts then
                // move the item to DOWNLOADING and later states.
                cache.setStatus(name, CacheItem.Status.QUEUED);
                new File(cache.getDirectory()).mkdirs();
                String path = cache.createPath(name);
                cache.setPath(name, path);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI", name);
                intent.putExtra("com.evtatra.murottalalquran30juz.extra.TO_PATH", cache.getPath(name));
                intent.putExtra("com.evtatra.murottalalquran30juz.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.evtatra.murottalalquran30juz.extra.AUTOPLAY", autoplay);
                // currentKey goes with the request, so FileDownloaderReceiver can tell whether the
                // file still belongs to the current map when the result arrives.
                intent.putExtra("com.evtatra.murottalalquran30juz.extra.AUDIO_CACHE_FILENAME", currentKey);
                intent.putExtra("com.evtatra.murottalalquran30juz.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoplayIntent != null) intent.putExtra("com.evtatra.murottalalquran30juz.extra.AUTOPLAY_INTENT", autoplayIntent);
                intent.putExtra("com.evtatra.murottalalquran30juz.extra.OVERWRITE", false);
                ArrayList<String> mimeTypes = new ArrayList<>();
                mimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.evtatra.murottalalquran30juz.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
                startService(intent);
                // The name becomes pending after startService. The DOWNLOADING broadcast adds it
                // as well, and the set absorbs the duplicate.
                addPendingDownload(name);
            }
        }
        if (!success) decrementActiveDownloads();
        return success;
    }

    /**
     * Switches to another cache file. When a file is already current, its map is registered and
     * saved first, and the new map is not merged with it. When no file was current, the entries
     * gathered so far are merged into the selected map. With a map in place, the current key
     * returns at once, and an empty key does nothing.
     */
    @Override
    public void switchCacheFile(String key) {
        boolean mergeExisting = true;
        if (key.length() > 0) {
            if (cache != null) {
                if (key.equals(currentKey)) return;
                if (currentKey != null && currentKey.length() > 0) {
                    AudioCacheService.registerCache(currentKey, cache);
                    saveCache(currentKey);
                    mergeExisting = false;
                }
            }
            selectCache(key, mergeExisting);
        }
    }

    @Override
    public String getCacheDirectory() {
        String dir = "";
        if (cache != null) dir = cache.getDirectory();
        return dir;
    }

    @Override
    public void cancelDownload(String name) {
        // Only a QUEUED or DOWNLOADING item is cancelled. The downloader answers with a CANCELLED
        // broadcast, where the pending set and the active count are lowered.
        if (cache != null && name != null && name.length() > 0) {
            CacheItem.Status status = cache.getStatus(name);
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.evtatra.murottalalquran30juz.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.evtatra.murottalalquran30juz.extra.FROM_URI", name);
                intent.putExtra("com.evtatra.murottalalquran30juz.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.evtatra.murottalalquran30juz.extra.AUDIO_CACHE_FILENAME", currentKey);
                startService(intent);
            }
        }
    }

    /**
     * Returns true as soon as the item is cached, before the background delete finishes, so a
     * failed delete is reported only through an ERROR broadcast. When the file is already missing,
     * the item is reset without any broadcast.
     */
    @Override
    public boolean deleteCachedFile(final String name) {
        boolean success = false;
        if (cache != null && name != null && name.length() > 0 && cache.isCached(name)) {
            success = true;
            final String path = cache.getPath(name);
            if (path != null && path.length() > 0) {
                if (new File(path).exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public void onComplete(boolean deleted) {
                            if (deleted) {
                                cache.setDownloaded(name, false);
                                cache.setStatus(name, CacheItem.Status.READY);
                                broadcastDeleted(name, path);
                            } else {
                                broadcastErrorMessage(getString(R.string.unable_to_delete_file, path), name);
                            }
                        }
                    }).execute(new String[] { path });
                } else {
                    cache.setDownloaded(name, false);
                    cache.setStatus(name, CacheItem.Status.READY);
                }
            }
        }
        return success;
    }

    /**
     * Returns CacheItem.empty() when no map is set; the lookups below likewise return false or ""
     * in that case.
     */
    @Override
    public CacheItem getCacheItem(String name) {
        if (cache != null) {
            return cache.getItem(name);
        }
        return CacheItem.empty();
    }

    /**
     * Ready means the map contains an entry for the name, which is a different test from isCached
     * below.
     */
    @Override
    public boolean isReady(String name) {
        boolean result = false;
        if (cache != null) {
            result = cache.contains(name);
        }
        return result;
    }

    @Override
    public boolean isCached(String name) {
        boolean result = false;
        if (cache != null) {
            result = cache.isCached(name);
        }
        return result;
    }

    @Override
    public String getCachedPath(String name) {
        String path = "";
        if (cache != null) {
            path = cache.getPath(name);
        }
        return path;
    }

    @Override
    public String getCachedFileName(String name) {
        String filename = "";
        if (cache != null) {
            filename = cache.getFileName(name);
        }
        return filename;
    }

    @Override
    public void setDownloaded(String name, boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(name, downloaded);
        }
    }

    /**
     * Loads another cache file so that its entries can be merged into the current map and the file
     * removed; its LOADED broadcast with MERGE_AND_DELETE then reaches removeMergedCache. Names
     * marked not found, and the current file, are skipped.
     */
    @Override
    public void mergeAndDelete(String name) {
        if (name.length() > 0) {
            boolean notfound = false;
            if (name.length() > 0) {
                SharedPreferences sp = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (sp != null) {
                    String key = "notfound_" + name;
                    notfound = sp.getBoolean(key, false);
                }
            }
            if (!notfound && !name.equals(currentKey)) {
                Intent i = new Intent(this, AudioCacheLoader.class);
                i.putExtra("com.evtatra.murottalalquran30juz.extra.FILENAME", name);
                i.putExtra("com.evtatra.murottalalquran30juz.extra.MERGE_AND_DELETE", true);
                startService(i);
            }
        }
    }
}
