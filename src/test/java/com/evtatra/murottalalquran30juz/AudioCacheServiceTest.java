/*
 * Drives a live AudioCacheService through the calls the screen makes, and checks the results
 * through the broadcasts it sends, the files it leaves and its own queries. A loopback HttpServer
 * on a free port serves fixed byte patterns, a slow track and an HTML page. A local receiver
 * records the last status per address plus the downloaded, deleted and error reports. Queued
 * services are run with the Host helper, and Host.waitFor is used wherever the outcome is not
 * ready when the call returns.
 */
package com.evtatra.murottalalquran30juz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The cache as the screen uses it, downloading from a small HTTP server on the loopback. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String BROADCAST = "com.evtatra.murottalalquran30juz.AudioCache.broadcast.";
    /**
     * The same extra prefix FileDownloader uses, since the cache's broadcasts carry keys built
     * from it.
     */
    private static final String EXTRA = "com.evtatra.murottalalquran30juz.extra.";
    /**
     * Two bodies of different lengths and patterns, so any mix-up of files fails the byte
     * comparison.
     */
    private static final byte[] ONE = track(3000, 1), TWO = track(5000, 2);

    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each exchange runs on its own pool thread, so the slow response does not hold up the other
     * addresses.
     */
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    /**
     * Only the last STATUS_CHANGE per address is kept, so assertions see the final state, not the
     * path taken to reach it.
     */
    private final Map<String, String> statuses = new HashMap<>();
    private final List<String> downloaded = new ArrayList<>(), deleted = new ArrayList<>(), errors = new ArrayList<>();
    private HttpServer server;
    private AudioCacheService cache;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/one.mp3", e -> answer(e, "audio/mpeg", ONE, 0));
        server.createContext("/two.mp3", e -> answer(e, "audio/mpeg", TWO, 0));
        // 128 pieces of 1 KB with a 40 ms pause after each take about five seconds, long enough to
        // see progress and cancel midway.
        server.createContext("/slow.mp3", e -> answer(e, "audio/mpeg", track(128 * 1024, 3), 40));
        // Served with status 200, so it can only be refused by its content type.
        server.createContext("/page.html", e -> answer(e, "text/html", "<html>Moved</html>".getBytes(), 0));
        server.setExecutor(serverThreads);
        server.start();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATUS_CHANGE", "DOWNLOADED", "DELETED", "ERROR"}) filter.addAction(BROADCAST + action);
        // An intent matches only if the filter holds every category the intent carries, so
        // broadcasts in CATEGORY_DEFAULT are let through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction().substring(BROADCAST.length());
                if (action.equals("STATUS_CHANGE")) statuses.put(intent.getStringExtra(EXTRA + "FILE"), intent.getStringExtra(EXTRA + "STATUS"));
                if (action.equals("DOWNLOADED")) downloaded.add(intent.getStringExtra(EXTRA + "FROM_URI"));
                if (action.equals("DELETED")) deleted.add(intent.getStringExtra(EXTRA + "FROM_URI"));
                // The checks on the HTML page look for the message text here, so this records
                // whatever the ERROR broadcast carries under FILE.
                if (action.equals("ERROR")) errors.add(intent.getStringExtra(EXTRA + "FILE"));
            }
        }, filter);
        // The running instance stands for the one that bindService hands the screen.
        cache = host.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        // Services stop before the server, so no download is still reading from it when it shuts
        // down.
        host.stop();
        server.stop(0);
        serverThreads.shutdownNow();
    }

    @Test
    public void downloadsTwoTracksThenDeletesOne() throws IOException {
        cache.switchCacheFile("tracks.cache");
        // downloadFile returns true when the request is accepted; the files arrive only once the
        // queued services run.
        assertTrue(cache.downloadFile(url("one.mp3"), false, false, null));
        assertTrue(cache.downloadFile(url("two.mp3"), false, false, null));
        host.runServices();
        assertEquals("DOWNLOADED", statuses.get(url("one.mp3")));
        assertEquals("DOWNLOADED", statuses.get(url("two.mp3")));
        assertArrayEquals(ONE, Files.readAllBytes(new File(cache.getCachedPath(url("one.mp3"))).toPath()));
        assertArrayEquals(TWO, Files.readAllBytes(new File(cache.getCachedPath(url("two.mp3"))).toPath()));

        // A track already on disk is not downloaded again, and the service leaves the foreground.
        assertTrue(cache.downloadFile(url("two.mp3"), false, false, null));
        // A request for a track already on disk queues nothing, so the service drops out of the
        // foreground straight away.
        assertTrue(shadowOf(cache).isForegroundStopped());

        // Deleting a downloaded track needs no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File file = new File(cache.getCachedPath(url("one.mp3")));
        assertTrue(cache.deleteCachedFile(url("one.mp3")));
        // The delete finishes after the call returns, so the test waits for the DELETED broadcast
        // before looking at the disk.
        assertTrue(Host.waitFor(() -> deleted.contains(url("one.mp3"))));
        assertFalse(file.exists());
        // A deleted track goes back to READY rather than to some state of its own.
        assertEquals("READY", statuses.get(url("one.mp3")));
        assertFalse(cache.isCached(url("one.mp3")));
        assertTrue(cache.isCached(url("two.mp3")));
    }

    @Test
    public void showsProgressAndCancelsMidwayRefusesHtmlAndNeedsANetwork() {
        cache.switchCacheFile("tracks.cache");
        // Runs the load of the new index first, so only the download is left for the next start.
        host.runServices();
        String slow = url("slow.mp3");
        assertTrue(cache.downloadFile(slow, false, false, null));
        // Starts just the next queued service, the download, instead of running services to the
        // end, so the test can act while bytes arrive.
        host.start(shadowOf(app).getNextStartedService());
        assertTrue(Host.waitFor(() -> progressShown() > 0));
        // The cancel goes out as another service start, which must be delivered for the running
        // download to see it.
        cache.cancelDownload(slow);
        host.start(shadowOf(app).getNextStartedService());
        assertTrue(Host.waitFor(() -> "CANCELLED".equals(statuses.get(slow))));
        // A cancelled download leaves nothing in the cache folder, not even its part file.
        assertEquals(0, new File(cache.getCacheDirectory()).list().length);

        String page = url("page.html");
        assertTrue(cache.downloadFile(page, false, false, null));
        host.runServices();
        assertEquals("ERROR", statuses.get(page));
        assertTrue(errors.contains("Not a track but text/html: " + page));
        // The refused page leaves no file behind, because the content type is checked before
        // anything is written.
        assertEquals(0, new File(cache.getCacheDirectory()).list().length);

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Without a network the request is refused at once and nothing is queued.
        assertFalse(cache.downloadFile(url("one.mp3"), false, false, null));
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void indexSurvivesARestartAndTakesInAMergedFile() {
        cache.switchCacheFile("old.cache");
        cache.downloadFile(url("one.mp3"), false, false, null);
        host.runServices();
        cache.switchCacheFile("new.cache");
        cache.downloadFile(url("two.mp3"), false, false, null);
        host.runServices();

        // A new process: the service starts again, and no map is left in memory.
        host.stop();
        AudioCacheService.registerCache("old.cache", null);
        AudioCacheService.registerCache("new.cache", null);
        cache = host.service(AudioCacheService.class);
        // Loads new.cache from its file before it is made current, the way the screen asks for an
        // index at start.
        app.startService(new Intent("com.evtatra.murottalalquran30juz.AudioCache.action.LOAD_CACHE", null, app, AudioCacheService.class)
                .putExtra(EXTRA + "FILENAME", "new.cache"));
        host.runServices();
        cache.switchCacheFile("new.cache");
        assertTrue(cache.isCached(url("two.mp3")));
        assertEquals(CacheItem.Status.DOWNLOADED, cache.getCacheItem(url("two.mp3")).status);
        // one.mp3 was recorded only in old.cache, so the current index does not know it yet.
        assertFalse(cache.isCached(url("one.mp3")));

        // Brings old.cache's entries into the current index, then removes the old file.
        cache.mergeAndDelete("old.cache");
        host.runServices();
        assertTrue(cache.isCached(url("one.mp3")));
        assertTrue(cache.isCached(url("two.mp3")));
        // The old file is removed after the call returns, so the test waits for it.
        assertTrue(Host.waitFor(() -> !app.getFileStreamPath("old.cache").exists()));
    }

    @Test
    public void downloadEndingAfterASwitchIsRecordedInItsOwnFile() throws IOException {
        cache.switchCacheFile("first.cache");
        host.runServices();
        assertTrue(cache.downloadFile(url("one.mp3"), false, false, null));
        // The switch comes while the download is still queued, so it finishes after another index
        // has become current.
        cache.switchCacheFile("second.cache");
        host.runServices();
        assertTrue(downloaded.contains(url("one.mp3")));
        // The finished download is not put into the index that is current when it ends.
        assertFalse(cache.isCached(url("one.mp3")));

        // Forget the map in memory, so that switching back reads the file.
        AudioCacheService.registerCache("first.cache", null);
        cache.switchCacheFile("first.cache");
        host.runServices();
        assertTrue(cache.isCached(url("one.mp3")));
        assertArrayEquals(ONE, Files.readAllBytes(new File(cache.getCachedPath(url("one.mp3"))).toPath()));
    }

    private int progressShown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(R.id.audio_download_notification);
        // Reads the progress stored in the download notification, or 0 while none is posted.
        return notification == null ? 0 : notification.extras.getInt(Notification.EXTRA_PROGRESS);
    }

    private String url(String file) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
    }

    /**
     * Byte i is i times seed cut to 8 bits; for example, seed 2 gives 0, 2, 4 and so on up to 254,
     * then starts again at 0.
     */
    private static byte[] track(int size, int seed) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * seed);
        return bytes;
    }

    /** Sends the body in 1 KB pieces, pausing between them when asked. */
    private static void answer(HttpExchange exchange, String type, byte[] body, int pauseMillis) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A fixed length sends a Content-Length header, so the client knows the total size.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < body.length; i += 1024) {
                out.write(body, i, Math.min(1024, body.length - i));
                // Each piece is flushed so the client receives it before the pause.
                out.flush();
                Thread.sleep(pauseMillis);
            }
        } catch (InterruptedException e) {
            // shutdownNow interrupts a handler that is still pausing; the flag is set again and
            // the body is left unfinished.
            Thread.currentThread().interrupt();
        }
    }
}
