/*
 * Logs a shortcut launch that is refused because an earlier one is still being handled.
 */
package unnamed;

import android.util.Log;

public final class ErrorLog {
    public static void report() {
        Log.w("ErrorLog", "A shortcut is still being handled; this launch is refused");
    }
}
