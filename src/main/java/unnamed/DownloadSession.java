/*
 * Logs each update download as it begins.
 */
package unnamed;

import android.util.Log;

public final class DownloadSession {
    public static void start(String url, String hash, long size, long code) {
        Log.i("DownloadSession", "Downloading " + url + " (hash " + hash + ", " + size + " bytes, code " + code + ")");
    }
}
