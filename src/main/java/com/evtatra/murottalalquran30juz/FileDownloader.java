/*
 * Requests arrive as intents: onStartCommand sees each one first on the main thread and only
 * records cancellations, then onHandleIntent handles them one by one on the worker. A download
 * request is checked against the cancelled set, the existing file, the HTTP status and the content
 * type before any bytes are written. Every outcome goes out through one of the broadcast helpers,
 * which copy the request's extras into the broadcast. The cancelled set is the only state that the
 * two threads share.
 */
package com.evtatra.murottalalquran30juz;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP, one file at a time on the IntentService worker, and
 * reports DOWNLOADING, PROGRESS, then DOWNLOADED, CANCELLED or ERROR by local broadcast. Each
 * broadcast carries the request's extras. The file is written under TO_PATH + ".part" and renamed
 * once complete, so TO_PATH only ever holds a whole file.
 */
public class FileDownloader extends IntentService {
    /**
     * Prefix of both the CANCEL action and every broadcast action, so receivers build their
     * filters from it.
     */
    private static final String PREFIX = "com.evtatra.murottalalquran30juz.FileDownloader.";
    private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
    /**
     * Prefix of every extra key, both those read from requests and those added to broadcasts.
     */
    private static final String EXTRA = "com.evtatra.murottalalquran30juz.extra.";
    /**
     * Throttles PROGRESS broadcasts to at most one per half second while bytes arrive.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 500;

    /**
     * Addresses to cancel. A CANCEL adds its address on the main thread, so the running download
     * sees it; once the CANCEL itself reaches the worker, all downloads queued before it have
     * ended and the address is dropped.
     */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();
    private LocalBroadcastManager broadcastManager;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so the address reaches the set
        // while an earlier download is still looping on the worker.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String uri = intent.getStringExtra(EXTRA + "FROM_URI");
            if (uri != null) cancelled.add(uri);
        }
        // The CANCEL intent is queued like any other, so it later reaches onHandleIntent and
        // clears its address there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String uri = intent.getStringExtra(EXTRA + "FROM_URI");
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // If the running download already consumed the address, this remove does nothing;
            // otherwise it keeps the address from cancelling later requests for the same file.
            if (uri != null) cancelled.remove(uri);
            return;
        }
        String path = intent.getStringExtra(EXTRA + "TO_PATH");
        // remove returns true only once, so a request queued before the CANCEL is answered
        // CANCELLED without opening a connection, and the next request for that address runs
        // normally.
        if (cancelled.remove(uri)) {
            broadcast(intent, "CANCELLED");
            return;
        }
        File file = new File(path);
        // An existing whole file counts as done, with no network use, unless OVERWRITE is set.
        if (file.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            broadcast(intent, "DOWNLOADED");
            return;
        }
        // Bytes go to this sibling file first, so a failed or cancelled download never leaves a
        // partial file at TO_PATH.
        File part = new File(path + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) connection.setRequestProperty("Accept", accept);
            // getResponseCode sends the request; any status other than 200 becomes ERROR, for
            // example "HTTP 404 Not Found: " followed by the address.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                broadcastError(intent, "HTTP " + code + " " + connection.getResponseMessage() + ": " + uri);
                return;
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (type != null && unacceptable != null) {
                // Parameters and case are dropped before the lookup, for example "Text/HTML;
                // charset=utf-8" becomes "text/html".
                String mime = type.split(";")[0].trim().toLowerCase(Locale.ROOT);
                if (unacceptable.contains(mime)) {
                    broadcastError(intent, "Not a track but " + mime + ": " + uri);
                    return;
                }
            }
            // DOWNLOADING is sent only after every check has passed, so a rejected address goes
            // straight to ERROR.
            broadcast(intent, "DOWNLOADING");
            // getContentLength gives -1 when the server sends no length; the clamp reports such
            // downloads with a TOTAL_BYTES of 0.
            long total = Math.max(connection.getContentLength(), 0);
            long bytes = 0, lastProgress = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                int n;
                // read returns -1 at the end of the stream, and the cancel check comes before each
                // write, so a cancel takes effect within one 8 KB buffer.
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled.remove(uri)) {
                        // The stream is closed before the delete so the part file is not held
                        // open; the try-with-resources close that follows has nothing left to do.
                        out.close();
                        part.delete();
                        broadcast(intent, "CANCELLED");
                        // Returning here still runs the finally block, so the connection is
                        // disconnected.
                        return;
                    }
                    out.write(buffer, 0, n);
                    bytes += n;
                    long now = System.currentTimeMillis();
                    // lastProgress starts at zero, so the first chunk always broadcasts; with
                    // chunks arriving every 40 ms, roughly every thirteenth chunk sends another.
                    if (now - lastProgress >= PROGRESS_INTERVAL_MILLIS) {
                        lastProgress = now;
                        broadcastProgress(intent, bytes, total);
                    }
                }
            }
            // One last report with the final count, so receivers see the whole length even when
            // the last throttled report was older.
            broadcastProgress(intent, bytes, total);
            // renameTo is not promised to replace an existing file, so an old file being
            // overwritten is removed first.
            if (file.exists()) file.delete();
            // A failed rename is turned into an IOException so it takes the same cleanup and ERROR
            // path as a failed transfer.
            if (!part.renameTo(file)) throw new IOException("Unable to write " + path);
            broadcast(intent, "DOWNLOADED");
        } catch (IOException e) {
            // Removes whatever part file was written, whether the failure came from connecting,
            // reading, writing or renaming.
            part.delete();
            broadcastError(intent, e.toString());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private Intent broadcastIntent(Intent request, String name) {
        Intent intent = new Intent(PREFIX + "broadcast." + name);
        // An intent matches a receiver's filter only if the filter holds every category the intent
        // carries, so receivers must list CATEGORY_DEFAULT.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Copies every request extra, such as FROM_URI and TO_PATH, so a receiver can tell which
        // request a broadcast answers.
        intent.putExtras(request);
        return intent;
    }

    private void broadcast(Intent request, String name) {
        broadcastManager.sendBroadcast(broadcastIntent(request, name));
    }

    private void broadcastProgress(Intent request, long bytes, long total) {
        Intent intent = broadcastIntent(request, "PROGRESS");
        intent.putExtra(EXTRA + "PROGRESS_BYTES", bytes);
        intent.putExtra(EXTRA + "TOTAL_BYTES", total);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(Intent request, String message) {
        Intent intent = broadcastIntent(request, "ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
        broadcastManager.sendBroadcast(intent);
    }
}
