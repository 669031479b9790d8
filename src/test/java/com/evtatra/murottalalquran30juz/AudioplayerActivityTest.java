/*
 * Exercises the screen end to end against a loopback server, with the base address stored in
 * preferences before launch. launch builds the activity and runs the services it starts, row lays
 * the list out so a holder exists for the wanted position, and download clicks a row's action and
 * waits for it to show as downloaded. The tests cover the saved playlist and cache index across a
 * restart, the landscape grid, the track info dialog for tagged, untagged, missing and unreadable
 * tracks, and playback moving from track to track.
 */
package com.evtatra.murottalalquran30juz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {
    private final Host host = new Host();
    private HttpServer server;
    private String baseUrl;
    private AudioplayerActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every address answers 200 with its own path as the body, for example
        // "/murottal/juz01.mp3", so any track name downloads.
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().getBytes();
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/murottal/";
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(AudioplayerActivity.BASE_URL_KEY, baseUrl).commit();
        host.bindable(AudioCacheService.class);
        // Every data source is reported as a track 60 seconds long with no delay, so the player
        // can prepare any cached path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop(0);
    }

    private ActivityController<AudioplayerActivity> launch() {
        ActivityController<AudioplayerActivity> controller = Robolectric.buildActivity(AudioplayerActivity.class).setup();
        // Runs the services the screen started, so the playlist and cache index are ready before
        // any row is read.
        host.runServices();
        screen = controller.get();
        list = screen.findViewById(R.id.track_list);
        return controller;
    }

    private View row(int position) {
        // A measure with unspecified specs followed by a 4000-pixel-tall layout gives rows up to
        // at least position 9 a holder; a row outside the laid-out area would have none.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String cachedPath(int juz) {
        // Juz numbers start at 1 and use two digits, so cachedPath(1) is the local path for
        // baseUrl + "juz01.mp3".
        return AudioCacheService.getCache(AudioplayerActivity.CACHE_FILENAME).getPath(baseUrl + String.format("juz%02d.mp3", juz));
    }

    private void download(int position) {
        row(position).findViewById(R.id.track_action).performClick();
        host.runServices();
        assertEquals("Downloaded", text(row(position), R.id.track_status));
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void closeDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        // Lets the main thread handle the dismissal before the test goes on.
        Host.idleMain();
    }

    @Test
    public void listsThe30JuzThenLoadsThemAndTheirCacheIndexFromTheSavedFiles() {
        // The first run builds and saves the playlist and downloads Juz 1; the second runs as a
        // new process and must find both in the saved files.
        for (int run = 0; run < 2; run++) {
            ActivityController<AudioplayerActivity> controller = launch();
            assertEquals(30, list.getAdapter().getItemCount());
            assertEquals("Juz 1", text(row(0), R.id.track_title));
            assertEquals(run == 0 ? "Not downloaded" : "Downloaded", text(row(0), R.id.track_status));
            assertEquals(run == 0 ? "Download" : "Delete", text(row(0), R.id.track_action));
            // SAVED means the playlist was built and written on this launch; FRESH means it was
            // read back from the file saved on the first run.
            assertEquals(run == 0 ? PlaylistStatus.SAVED : PlaylistStatus.FRESH, PlaylistManager.getStatus(screen));
            if (run == 0) download(0);
            controller.pause().stop().destroy();
            // A new process: the services start anew and the cache index is read back from its file.
            host.stop();
            AudioCacheService.registerCache(AudioplayerActivity.CACHE_FILENAME, null);
            host.bindable(AudioCacheService.class);
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void listsInTwoColumnsInLandscapeAndKeepsThemWhenTheListIsAttachedAgain() {
        launch();
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        ViewGroup parent = (ViewGroup) list.getParent();
        parent.removeView(list);
        // Removing the list and adding it back must keep the landscape count of two columns.
        parent.addView(list);
        assertEquals(2, grid.getSpanCount());
    }

    @Test
    public void showsTrackInfoOfTaggedUntaggedAndMissingTracksAndAToastOnFailure() {
        launch();
        download(0);
        download(1);
        download(2);
        ShadowMediaMetadataRetriever.addMetadata(cachedPath(1), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Reciter");
        ShadowMediaMetadataRetriever.addMetadata(cachedPath(1), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Murottal");
        ShadowMediaMetadataRetriever.addMetadata(cachedPath(1), MediaMetadataRetriever.METADATA_KEY_GENRE, "Quran");
        // cachedPath(3) is row 2's file, so reading that row's tags fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(cachedPath(3)), new IllegalArgumentException("bad file"));

        row(0).performLongClick();
        // The dialog appears after the click returns, so the test waits for the flag.
        assertTrue(Host.waitFor(() -> screen.showingTrackInfo));
        assertEquals("Title: Juz 1", dialogText(R.id.info_title));
        assertEquals("Artist: Reciter", dialogText(R.id.info_artist));
        assertEquals("Album: Murottal", dialogText(R.id.info_album));
        assertEquals("Genre: Quran", dialogText(R.id.info_genre));
        assertEquals("Path: " + baseUrl + "juz01.mp3", dialogText(R.id.info_path));
        closeDialog();

        row(1).performLongClick();
        assertTrue(Host.waitFor(() -> screen.showingTrackInfo));
        assertEquals("Title: Juz 2", dialogText(R.id.info_title));
        // A downloaded file without tags shows the field labels with nothing after them.
        assertEquals("Artist: ", dialogText(R.id.info_artist));
        closeDialog();

        // Row 9 was never downloaded; its dialog still shows the title and gives the track's
        // address as the path.
        row(9).performLongClick();
        assertTrue(Host.waitFor(() -> screen.showingTrackInfo));
        assertEquals("Title: Juz 10", dialogText(R.id.info_title));
        assertEquals("Path: " + baseUrl + "juz10.mp3", dialogText(R.id.info_path));
        closeDialog();

        row(2).performLongClick();
        assertTrue(Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        // An unreadable file shows a toast, records the path it could not read, and opens no
        // dialog.
        assertEquals("Unable to read " + cachedPath(3), screen.errorMessage);
        assertFalse(screen.showingTrackInfo);
    }

    @Test
    public void playsADownloadedTrackThenDownloadsAndPlaysAnotherThenSwitchesToAThird() {
        launch();
        download(0);
        row(0).performClick();
        host.runServices();
        AudioService player = host.service(AudioService.class);
        assertPlaying(player, cachedPath(1));

        // Clicking a row that is not downloaded first downloads it, then plays the new file.
        row(1).performClick();
        host.runServices();
        assertEquals("Downloaded", text(row(1), R.id.track_status));
        assertPlaying(player, cachedPath(2));
        ShadowMediaPlayer second = Shadow.extract(player.player);

        row(2).performClick();
        host.runServices();
        assertPlaying(player, cachedPath(3));
        // The previous player has been released, so the service plays each new track on a new
        // MediaPlayer object.
        assertEquals(ShadowMediaPlayer.State.END, second.getState());
    }

    private static void assertPlaying(AudioService service, String path) {
        ShadowMediaPlayer shadow = Shadow.extract(service.player);
        // Compares the player's data source with the cached path, so a player streaming the
        // address instead fails.
        assertEquals(DataSource.toDataSource(path), shadow.getDataSource());
        assertTrue(service.player.isPlaying());
    }
}
