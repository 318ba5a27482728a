/*
 * Tracks the shortcuts whose handling is in progress.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CloseableUtils {
    static final List<Shortcut> active = Collections.synchronizedList(new ArrayList<>());

    public static ArrayList<Shortcut> activeShortcuts(Context context) {
        return new ArrayList<>(active);
    }
}
