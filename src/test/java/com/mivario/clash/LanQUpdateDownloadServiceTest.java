/*
 * The update download service, started as the update flow starts it, against a local server.
 */
package com.mivario.clash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Each test starts the service the way the update flow does and waits for its executor to finish.
 */
@RunWith(RobolectricTestRunner.class)
public class LanQUpdateDownloadServiceTest {
    /**
     * 100,000 bytes; every size check in these tests compares against this length.
     */
    private final byte[] body = new byte[100_000];
    /**
     * The same preferences file the download writes its status and progress to.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("lanq.update.download", 0);
    private final HttpServer server;
    // The SHA-256 of the body, in capitals: the check takes either case.
    private final String hash = "9192C25B734FCBADBE32DADC28089C60DB0E39F90CC20CE2E5733F57261ACC0C";

    public LanQUpdateDownloadServiceTest() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With a query the body trickles out in chunks of 10 bytes until the client goes away.
        server.createContext("/update.apk", exchange -> {
            int step = exchange.getRequestURI().getQuery() != null ? 10 : body.length;
            // A length of 0 makes the response chunked with no Content-Length; otherwise the full
            // length is announced.
            exchange.sendResponseHeaders(200, step == 10 ? 0 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int sent = 0; sent < body.length; sent += step) {
                    // 100,000 divides by 10, so no chunk runs past the end of the body.
                    out.write(body, sent, step);
                    out.flush();
                    // 20 ms per 10-byte chunk would take 200 seconds for the whole body, so the
                    // download is still running when the test cancels it.
                    if (step == 10) LockSupport.parkNanos(20_000_000);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServing() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private ServiceController<LanQUpdateDownloadService> start(String path, String hash, long size) {
        // The code 42 is only carried through.
        Intent intent = new Intent().putExtra("hash", hash).putExtra("code", 42L).putExtra("size", size);
        // With a null path the url extra is left out, to test a start without it.
        if (path != null) intent.putExtra("url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        // Start id 3 is what the service must later pass to stopSelf.
        return Robolectric.buildService(LanQUpdateDownloadService.class, intent).create().startCommand(0, 3);
    }

    private static LanQUpdateDownloadService finish(LanQUpdateDownloadService service) throws Exception {
        // shutdown() lets the queued download finish; awaitTermination is true only if it did
        // within 10 seconds.
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(10, TimeUnit.SECONDS));
        return service;
    }

    @Test
    public void downloadsChecksAndReportsAnUpdate() throws Exception {
        LanQUpdateDownloadService service = start("/update.apk", hash, body.length).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The first notification shows 0.00% before any byte arrives.
        assertEquals("0.00%", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(Notification.FLAG_ONGOING_EVENT, shown.flags & Notification.FLAG_ONGOING_EVENT);
        finish(service);
        assertEquals("completed", prefs.getString("status", null));
        assertEquals(body.length, prefs.getLong("received", 0));
        assertArrayEquals(body, Files.readAllBytes(new File(service.getFilesDir(), hash).toPath()));
        assertNull(LanQUpdateDownloadService.runningHash);
        // The stop uses the start id 3 given at startCommand.
        assertEquals(3, shadowOf(service).getStopSelfId());
        // Stopping the foreground state removed the progress notification.
        assertTrue(shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void failsOnAWrongHashSizeOrHttpStatus() throws Exception {
        // The reversed hash has the right length but the wrong value, so only the SHA-256 check
        // fails.
        assertFails("/update.apk", new StringBuilder(hash).reverse().toString(), body.length);
        // 100,000 bytes arrive against 99,999 expected, so the size check fails.
        assertFails("/update.apk", hash, body.length - 1);
        // A size of 0 posts no progress and fails the size check.
        assertFails("/update.apk", hash, 0);
        // The server has no context for this path and answers 404.
        assertFails("/missing.apk", hash, body.length);
    }

    private void assertFails(String path, String hash, long size) throws Exception {
        LanQUpdateDownloadService service = finish(start(path, hash, size).get());
        assertEquals("failed", prefs.getString("status", null));
        assertNotNull(LanQUpdateDownloadService.pendingMessage);
        // The failed file is deleted.
        assertFalse(new File(service.getFilesDir(), hash).exists());
    }

    @Test
    public void destroyCancelsARunningDownload() throws Exception {
        ServiceController<LanQUpdateDownloadService> controller = start("/update.apk?trickle", hash, body.length);
        // Waits until the first chunk is stored, so the cancel lands mid-download.
        for (long end = System.currentTimeMillis() + 5000; prefs.getLong("received", 0) == 0; Thread.sleep(5)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        controller.destroy();
        // No shutdown is called here, so this is true only if destroying the service also ended
        // its executor.
        assertTrue(controller.get().executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals("cancelled", prefs.getString("status", null));
    }

    @Test
    public void startWithoutHashOrUrlDoesNothing() {
        // Without a url or a hash the service shows no notification and writes no status.
        assertNull(shadowOf(start(null, hash, body.length).get()).getLastForegroundNotification());
        assertNull(shadowOf(start("/update.apk", null, body.length).get()).getLastForegroundNotification());
        assertNull(prefs.getString("status", null));
    }
}
