/*
 * Downloads an update into the app's files directory, in a file named after its hash, checking
 * its size and SHA-256. Progress and the outcome go to the preferences and the notification.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.Service;
import android.content.SharedPreferences;

import com.mivario.clash.LanQUpdateDownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Holds what one download needs; run() does the work, then records the status, clears runningHash
 * and stops the service for its start id when download ends normally or with an IOException or
 * NoSuchAlgorithmException.
 */
public final class DownloadTask implements Runnable {
    private final LanQUpdateDownloadService service;
    private final String hash;
    private final String url;
    private final long expectedSize;
    private final SharedPreferences prefs;
    /**
     * Passed to stopSelf(int), which stops the service only if this is still its most recent start
     * id, so a newer start is not cut short.
     */
    private final int startId;
    private final NotificationManager manager;

    public DownloadTask(LanQUpdateDownloadService service, long code, String hash, String url, long expectedSize,
            SharedPreferences prefs, int startId, NotificationManager manager) {
        this.service = service;
        this.hash = hash;
        this.url = url;
        this.expectedSize = expectedSize;
        this.prefs = prefs;
        this.startId = startId;
        this.manager = manager;
    }

    @Override
    public void run() {
        // The file is named by the expected hash, so a later download of the same hash writes over
        // it.
        File file = new File(service.getFilesDir(), hash);
        String status = "completed";
        try {
            download(file);
        } catch (IOException | NoSuchAlgorithmException e) {
            // Cancellation is told apart from failure by the service flag, not by the exception,
            // since a disconnect from another thread also surfaces here as an IOException.
            status = service.cancelled ? "cancelled" : "failed";
            if (!service.cancelled) LanQUpdateDownloadService.pendingMessage = e.getMessage();
            // Removes a partial or unverified file, so a file under the hash name is left only
            // after the size and SHA-256 checks passed.
            file.delete();
        }
        prefs.edit().putString("status", status).apply();
        LanQUpdateDownloadService.runningHash = null;
        // STOP_FOREGROUND_REMOVE also takes down the progress notification.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        service.stopSelf(startId);
    }

    private void download(File file) throws IOException, NoSuchAlgorithmException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Hands the service a way to disconnect this connection, so a read blocked on the network
        // can be broken off from outside.
        service.downloadTask = connection::disconnect;
        // getResponseCode sends the request; any status but 200, such as 404, ends the download as
        // failed with the code in the message.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        long total = 0;
        long shown = 0;
        try (InputStream in = connection.getInputStream();
                OutputStream out = new DigestOutputStream(new FileOutputStream(file), digest)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                // Checked before each chunk is written, so a cancel stops the copy within one
                // buffer of 8192 bytes.
                if (service.cancelled) throw new IOException("Cancelled");
                out.write(buffer, 0, read);
                total += read;
                // Updated after every chunk, so readers of the preferences see progress while the
                // download runs.
                prefs.edit().putLong("received", total).apply();
                // The notification shows hundredths of a percent: it is posted again when they change.
                if (expectedSize > 0 && total * 10000 / expectedSize != shown) {
                    // Example: expectedSize 100000 and total 8192 give 819200000 / 100000 = 8192,
                    // shown as 81.92%.
                    shown = total * 10000 / expectedSize;
                    // Posting again under the same id replaces the earlier progress notification
                    // rather than adding one.
                    manager.notify(14809, service.buildProgressNotification(total, expectedSize));
                }
            }
        }
        // A cancel that lands after the last read still counts as cancelled, not as completed.
        if (service.cancelled) throw new IOException("Cancelled");
        // Checked before the hash: a body of 100000 bytes with expectedSize 99999 or 0 fails here.
        if (total != expectedSize) throw new IOException("Size " + total + " is not " + expectedSize);
        // %064x pads to 64 hex digits, since BigInteger drops leading zero bytes; signum 1 keeps
        // the value positive.
        String actual = String.format("%064x", new BigInteger(1, digest.digest()));
        // equalsIgnoreCase lets the expected hash be given in capitals or lower case.
        if (!actual.equalsIgnoreCase(hash)) throw new IOException("SHA-256 " + actual + " is not " + hash);
    }
}
