/*
 * Drives the main screen. onCreate registers local receivers for playlist and cache broadcasts,
 * asks PlaylistManager to load the saved playlist, and binds AudioCacheService. When loading
 * fails, expandPlaylist builds the playlist from resources instead. showPlaylist turns tracks into
 * AudioItems keyed by base address plus file name, and the adapter asks the bound cache manager
 * for each row's status. A row tap calls play, the button calls runCacheAction, and a long press
 * calls showTrackInfo, which uses dialogs 3 and 2 together with an AudioInfoLoader and a timeout
 * runnable.
 */
package com.evtatra.murottalalquran30juz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ads.InterstitialAds;

/**
 * The app's one screen: lists the 30 juz with their download status and a download, cancel or
 * delete button each; a tap plays a track, a long press shows its info.
 */
public class AudioplayerActivity extends Activity {
    static final String PLAYLIST_ID = "murottal_30_juz";
    static final String PLAYLIST_FILENAME = "murottal_30_juz.playlist";
    static final String CACHE_FILENAME = "murottal_30_juz.cache";
    /** The setting that holds the address the track files are fetched from. */
    static final String BASE_URL_KEY = "base_url";
    /**
     * After this many milliseconds without a result, trackInfoFailed runs as a timeout.
     */
    private static final long TRACK_INFO_TIMEOUT_MILLIS = 10000L;
    private static final String PLAYLIST_EXTRA = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.";
    private static final String AUDIO_CACHE_BROADCAST = "com.evtatra.murottalalquran30juz.AudioCache.broadcast.";

    /**
     * These fields are read by updateTrackInfoViews when dialog 2 is prepared.
     */
    String errorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
    boolean showingTrackInfo;

    private final List<AudioItem> items = new ArrayList<>();
    /**
     * This list runs parallel to items: the same index is the same track, and showPlaylist
     * rebuilds both together.
     */
    private final List<String> descriptions = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView trackList;
    private LocalBroadcastManager broadcastManager;
    private AudioInfoLoader trackInfoLoader;
    /**
     * One runnable serves as both the timeout posted on handler and the loader's onFailure.
     * stopTrackInfoLookup removes it from the handler.
     */
    private AudioplayerActivity$19 trackInfoFailed;
    private Dialog trackInfoDialog;
    /**
     * cacheManager is null until the service connects and after it disconnects. Rows bound
     * meanwhile get a disabled button.
     */
    private AudioCacheManager cacheManager;
    /**
     * The labels are indexed by CacheItem.Status ordinal, so the resource array must follow the
     * enum's order.
     */
    private String[] statusLabels;

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Switches to this screen's cache file, then redraws every row, since rows bound
            // before the connection showed no status.
            cacheManager = ((LocalBinder<AudioCacheService>) binder).getService();
            cacheManager.switchCacheFile(CACHE_FILENAME);
            trackList.getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Rows bound after this point show no new status and have their button disabled.
            cacheManager = null;
        }
    };

    /** Each row shows its track's cache status as it changes or is read back; an error shows its message. */
    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every cache broadcast redraws the list. Only ERROR also shows a toast, with
            // ERROR_MESSAGE as its text, or FILE when that is missing.
            if (intent.getAction().equals(AUDIO_CACHE_BROADCAST + "ERROR")) {
                String message = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.ERROR_MESSAGE");
                if (message == null) message = intent.getStringExtra("com.evtatra.murottalalquran30juz.extra.FILE");
                if (message != null && message.length() > 0) Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            trackList.getAdapter().notifyDataSetChanged();
        }
    };

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the saved playlist did not load, the screen builds one from resources. LOADED
            // and EXPANDED both show PlaylistManager's current playlist.
            if (intent.getAction().endsWith("PLAYLIST_NOT_LOADED")) {
                expandPlaylist();
            } else {
                showPlaylist(PlaylistManager.getPlaylist());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioplayer);
        statusLabels = getResources().getStringArray(R.array.cache_status_labels);
        trackList = findViewById(R.id.track_list);
        trackList.setLayoutManager(new ColumnGridLayoutManager(this, 1));
        trackList.setAdapter(new TrackAdapter());

        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlaylistManager.getPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(PlaylistManager.getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(PlaylistManager.getPrefix() + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(playlistReceiver, filter);
        // The receiver is registered before the load starts, so the result broadcast cannot arrive
        // unheard.
        startService(PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME));

        IntentFilter cacheFilter = new IntentFilter();
        for (String name : new String[] {"STATUS_CHANGE", "DOWNLOADED", "DELETED", "ERROR", "LOADED"}) {
            cacheFilter.addAction(AUDIO_CACHE_BROADCAST + name);
        }
        cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastManager.registerReceiver(cacheReceiver, cacheFilter);
        // BIND_AUTO_CREATE starts the service if needed. cacheManager stays null until
        // onServiceConnected runs.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        broadcastManager.unregisterReceiver(playlistReceiver);
        broadcastManager.unregisterReceiver(cacheReceiver);
        unbindService(cacheConnection);
        // Stops any track-info lookup so that its late callback cannot reach the destroyed screen.
        stopTrackInfoLookup(this);
        super.onDestroy();
    }

    /** No saved playlist: build it from the string arrays, and save it for the next start. */
    private void expandPlaylist() {
        // An empty playlist is set first. The EXPAND request then names four arrays by resource id
        // and asks for the result to be saved to PLAYLIST_FILENAME.
        PlaylistManager.setPlaylist(new Playlist(PLAYLIST_ID, getString(R.string.app_name)));
        Intent intent = new Intent(PlaylistManager.getPrefix() + "action.EXPAND", null, this, PlaylistManager.class);
        intent.putExtra(PLAYLIST_EXTRA + "FILES_RES_ID", R.array.juz_files);
        intent.putExtra(PLAYLIST_EXTRA + "TITLES_RES_ID", R.array.juz_titles);
        intent.putExtra(PLAYLIST_EXTRA + "DESCRIPTIONS_RES_ID", R.array.juz_descriptions);
        intent.putExtra(PLAYLIST_EXTRA + "TRACK_TYPES_RES_ID", R.array.juz_track_types);
        intent.putExtra(PLAYLIST_EXTRA + "FILENAME", PLAYLIST_FILENAME);
        intent.putExtra(PLAYLIST_EXTRA + "SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    private void showPlaylist(Playlist playlist) {
        if (playlist == null) return;
        // The base address comes from settings, with a resource default. Changing it changes every
        // key, so tracks cached under the old address no longer match any row.
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(BASE_URL_KEY, getString(R.string.default_base_url));
        items.clear();
        descriptions.clear();
        for (Playlist.Track track : playlist.tracks) {
            // The base and file name are joined with no separator added between them.
            items.add(new AudioItem(track.title, baseUrl + track.file));
            descriptions.add(track.description);
        }
        trackList.getAdapter().notifyDataSetChanged();
    }

    /**
     * A downloaded track plays from its file; any other is downloaded first, and AudioService plays
     * it once the download is done.
     */
    void play(AudioItem item) {
        Intent intent = new Intent(AudioService.ACTION_PLAY, null, this, AudioService.class);
        intent.putExtra(AudioService.EXTRA_FROM_URI, item.path);
        intent.putExtra(AudioService.EXTRA_AUDIO_CACHE_FILENAME, CACHE_FILENAME);
        if (cacheManager.isCached(item.path)) {
            startService(intent);
        } else {
            // The request code is the address hash, so each track gets its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes the extras of one made earlier. The download starts
            // with autoplay on and carries this intent.
            cacheManager.downloadFile(item.path, false, true, PendingIntent.getService(this, item.path.hashCode(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
    }

    /** Download, cancel or delete, by where the track's download stands. */
    private void runCacheAction(AudioItem item) {
        // Being cached takes precedence: a downloaded track is deleted whatever its status. A
        // queued or downloading track is cancelled. Any other status starts a download without
        // overwrite or autoplay.
        CacheItem.Status status = cacheManager.getCacheItem(item.path).status;
        if (cacheManager.isCached(item.path)) {
            cacheManager.deleteCachedFile(item.path);
        } else if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
            cacheManager.cancelDownload(item.path);
        } else {
            cacheManager.downloadFile(item.path, false, false, null);
        }
    }

    /** Dialog 3 shows while the item's info is looked up; the callbacks then show dialog 2. */
    void showTrackInfo(AudioItem item, String cachedPath) {
        // Any earlier lookup is stopped first, so only one loader and one timeout are ever live.
        stopTrackInfoLookup(this);
        showDialog(3);
        // With no cached file there is nothing to read, so the posted runnable handles this case
        // instead of a loader.
        if (cachedPath == null || cachedPath.length() == 0) {
            handler.post(new AudioplayerActivity$18(this, item));
            return;
        }
        errorMessage = null;
        trackInfoFailed = new AudioplayerActivity$19(this);
        trackInfoLoader = new AudioInfoLoader(cachedPath, new AudioplayerActivity$16(this, item), trackInfoFailed);
        // The same runnable is both the timeout and the loader's failure callback.
        handler.postDelayed(trackInfoFailed, TRACK_INFO_TIMEOUT_MILLIS);
        trackInfoLoader.start();
    }

    /** The item's media info arrived: its tags go to dialog 2. */
    static void showMediaInfo(AudioplayerActivity activity, AudioItem item, MediaInfo info) {
        new AudioplayerActivity$17(activity, item).onTrackInfo(info.trackInfo);
    }

    /** Puts the info fields into dialog 2. */
    static void updateTrackInfoViews(AudioplayerActivity activity) {
        // Nothing happens until dialog 2 has been created once.
        Dialog dialog = activity.trackInfoDialog;
        if (dialog == null) return;
        ((TextView) dialog.findViewById(R.id.info_title)).setText(activity.getString(R.string.info_title, activity.infoTitle));
        ((TextView) dialog.findViewById(R.id.info_artist)).setText(activity.getString(R.string.info_artist, activity.infoArtist));
        ((TextView) dialog.findViewById(R.id.info_album)).setText(activity.getString(R.string.info_album, activity.infoAlbum));
        ((TextView) dialog.findViewById(R.id.info_genre)).setText(activity.getString(R.string.info_genre, activity.infoGenre));
        ((TextView) dialog.findViewById(R.id.info_path)).setText(activity.getString(R.string.info_path, activity.infoPath));
    }

    /** Stops the running track-info lookup, so that no late result or toast follows. */
    static void stopTrackInfoLookup(AudioplayerActivity activity) {
        // Cancelling stops delivery on the main thread, but the background read still finishes.
        if (activity.trackInfoLoader != null) {
            activity.trackInfoLoader.cancel();
            activity.trackInfoLoader = null;
        }
        if (activity.trackInfoFailed != null) {
            // removeCallbacks drops a pending timeout that has not yet run.
            activity.handler.removeCallbacks(activity.trackInfoFailed);
            activity.trackInfoFailed = null;
        }
    }

    /** Where the interstitial ad is shown. */
    static void showInterstitialAds(AudioplayerActivity activity) {
        InterstitialAds.show(activity);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 3 is a plain loading message shown while the lookup runs.
        if (id == 3) {
            return new AlertDialog.Builder(this).setMessage(R.string.loading_track_info).create();
        }
        if (id == 2) {
            trackInfoDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info)
                    .setView(R.layout.dialog_track_info)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            // Dismissing the dialog clears showingTrackInfo.
            trackInfoDialog.setOnDismissListener(dialog -> showingTrackInfo = false);
            return trackInfoDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // create() builds the dialog's views, so updateTrackInfoViews can find them even on
            // the first show.
            dialog.create();
            updateTrackInfoViews(this);
        }
    }

    private final class TrackHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final TextView status;
        final Button action;

        TrackHolder(View row) {
            super(row);
            title = row.findViewById(R.id.track_title);
            description = row.findViewById(R.id.track_description);
            status = row.findViewById(R.id.track_status);
            action = row.findViewById(R.id.track_action);
        }
    }

    private final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
        @Override
        public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TrackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.track_row, parent, false));
        }

        @Override
        public void onBindViewHolder(TrackHolder holder, int position) {
            AudioItem item = items.get(position);
            holder.title.setText(item.title);
            holder.description.setText(descriptions.get(position));
            // Without a bound manager, only the title and description are set here. The status
            // text and click listeners are left as they were.
            holder.action.setEnabled(cacheManager != null);
            if (cacheManager == null) return;
            CacheItem.Status status = cacheManager.getCacheItem(item.path).status;
            boolean cached = cacheManager.isCached(item.path);
            // The status ordinal picks the row's label.
            holder.status.setText(statusLabels[status.ordinal()]);
            // The button text follows runCacheAction's choice: delete when cached, cancel when
            // queued or downloading, download otherwise.
            holder.action.setText(cached ? R.string.delete
                    : (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) ? R.string.cancel : R.string.download);
            holder.action.setOnClickListener(v -> runCacheAction(item));
            holder.itemView.setOnClickListener(v -> play(item));
            holder.itemView.setOnLongClickListener(v -> {
                // cached is captured when the row is bound, while the path is looked up when the
                // row is pressed.
                showTrackInfo(item, cached ? cacheManager.getCachedPath(item.path) : null);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
