/*
 * Tests PlaylistManager as a started service, with Host standing in for the platform. Each run
 * clears the recorded broadcasts, starts one explicit intent, lets Host run every queued start to
 * completion, and then reads the status PlaylistManager reports. A local receiver registered
 * before each test collects the playlist broadcasts in arrival order, so assertions look at the
 * first or last of them. Before each test the shared playlist is reset, and after each test Host
 * destroys its services.
 */
package com.evtatra.murottalalquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Extra keys are this prefix plus a name, as in EXTRA + "FILENAME".
     */
    private static final String EXTRA = "com.evtatra.murottalalquran30juz.PlaylistManager.extra.";
    /**
     * The same name is used for expanding, saving and loading, so a load reads what the expansion
     * wrote.
     */
    private static final String FILE = "test.playlist";
    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    /**
     * Every broadcast received, in order; run clears the list.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(PlaylistManager.getPrefix() + "broadcast." + name);
        }
        // An intent carrying CATEGORY_DEFAULT matches only if the filter lists that category too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // The first test asserts that a file expanded from this playlist loads back with the title
        // "Murottal".
        PlaylistManager.setPlaylist(new Playlist("juz", "Murottal"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Intent expandIntent() {
        Intent intent = new Intent(PlaylistManager.getPrefix() + "action.EXPAND", null, context, PlaylistManager.class);
        // Four array resources give each track's file, title, description and type;
        // SAVE_AFTER_EXPANDING makes the service also write FILE, so the run ends at SAVED.
        intent.putExtra(EXTRA + "FILES_RES_ID", R.array.juz_files);
        intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.juz_titles);
        intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.juz_descriptions);
        intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.juz_track_types);
        intent.putExtra(EXTRA + "FILENAME", FILE);
        intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    private PlaylistStatus run(Intent intent) {
        // Clearing first makes index 0 and the last index refer only to this run's broadcasts.
        broadcasts.clear();
        context.startService(intent);
        host.runServices();
        // The status is read after runServices returns, when both loopers have gone idle.
        return PlaylistManager.getStatus(RuntimeEnvironment.getApplication());
    }

    private String lastAction() {
        String action = broadcasts.get(broadcasts.size() - 1).getAction();
        // Keeps the text after the last dot, so "...broadcast.PLAYLIST_LOADED" gives
        // "PLAYLIST_LOADED".
        return action.substring(action.lastIndexOf('.') + 1);
    }

    private Intent loadIntent(long maxAge) {
        return PlaylistManager.createLoadIntent(context, FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    @Test
    public void expandsAndSavesThenLoadsTheSavedFileFresh() throws Exception {
        assertEquals(PlaylistStatus.SAVED, run(expandIntent()));
        // Skips the prefix plus the 10 characters of "broadcast.", leaving the bare name of the
        // first broadcast.
        assertEquals("PLAYLIST_EXPANDED", broadcasts.get(0).getAction().substring(PlaylistManager.getPrefix().length() + 10));
        // The player is handed the expanded playlist, the one the screen lists.
        Field played = AudioService.class.getDeclaredField("playlist");
        played.setAccessible(true);
        // The field is static, so it is read with a null receiver.
        assertSame(PlaylistManager.getPlaylist(), played.get(null));
        // Cleared so the following load must come from the saved file rather than memory.
        PlaylistManager.setPlaylist(null);

        // The file was written moments ago, well under the 60000 ms maximum age, so it is FRESH.
        assertEquals(PlaylistStatus.FRESH, run(loadIntent(60000L)));
        assertEquals("PLAYLIST_LOADED", lastAction());
        Playlist loaded = PlaylistManager.getPlaylist();
        assertEquals("Murottal", loaded.title);
        assertEquals(30, loaded.tracks.size());
        Playlist.Track last = loaded.tracks.get(29);
        assertEquals("juz30.mp3", last.file);
        assertEquals("Juz 30", last.title);
        assertEquals("An-Naba' 1 - An-Nas 6", last.description);
        assertEquals("audio/mpeg", last.type);
    }

    @Test
    public void loadReportsStaleMissingAndUnreadableFiles() throws Exception {
        // Nothing has been saved yet in this test, so the load finds no file.
        assertEquals(PlaylistStatus.NOT_FOUND, run(loadIntent(0L)));
        assertEquals("PLAYLIST_NOT_LOADED", lastAction());

        run(expandIntent());
        // Sleeping 20 ms makes the file older than the 5 ms maximum age below, so the load reports
        // STALE.
        Thread.sleep(20);
        assertEquals(PlaylistStatus.STALE, run(loadIntent(5L)));
        assertEquals("STALE", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
        // A maximum age of 0, as the screen's load intent has it, accepts any age.
        assertEquals(PlaylistStatus.FRESH, run(PlaylistManager.createLoadIntent(context, FILE)));

        // Three bytes that do not form a playlist; with a maximum age of 0, age cannot be the
        // cause of the failure.
        try (FileOutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE)) {
            out.write(new byte[] {1, 2, 3});
        }
        assertEquals(PlaylistStatus.ERROR_LOADING, run(loadIntent(0L)));
    }

    @Test
    public void cancelStopsTheExpansionAndLoadThatFollow() {
        // Starting only records the intent, so the cancel is drained ahead of the expand intent
        // within the next run.
        context.startService(new Intent(PlaylistManager.getPrefix() + "action.CANCEL", null, context, PlaylistManager.class));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, run(expandIntent()));
        // Only one broadcast arrives during the run, so handling the cancel itself sends none.
        assertEquals(1, broadcasts.size());
        assertEquals("CANCELLED_EXPANDING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
        assertTrue(PlaylistManager.getPlaylist().tracks.isEmpty());
        // A cancelled expansion leaves no tracks and writes no file.
        assertFalse(context.getFileStreamPath(FILE).exists());
        // The cancel also reaches the load started after it, which ends in an ERROR broadcast.
        assertEquals(PlaylistStatus.CANCELLED_LOADING, run(loadIntent(0L)));
        assertEquals("ERROR", lastAction());
    }
}
