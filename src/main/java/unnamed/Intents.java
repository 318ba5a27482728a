/*
 * The app's intent actions, under its package name, and the intents that open its shortcuts. The
 * manifest and res/xml/shortcuts.xml use the same action strings.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Intent;

import com.mivario.clash.QuickActionActivity;

public final class Intents {
    private static final String PACKAGE = "com.lanqsz.app";

    public static String shortcutAction(Shortcut shortcut) {
        return PACKAGE + ".action." + shortcut.name();
    }

    public static String eventAction(EventType type) {
        return PACKAGE + ".action." + type.name();
    }

    public static Intent shortcutIntent(Shortcut shortcut) {
        return new Intent(shortcutAction(shortcut))
                .setClassName(PACKAGE, QuickActionActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static PendingIntent toPendingIntent(Intent intent) {
        return PendingIntent.getActivity(AppContext.application, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
