/*
 * Turns a shortcut launch into an app action. The intent's action is matched against every
 * Shortcut entry, the match is reported to the system as used, and a HandleShortcut job is
 * launched. The activity finishes right after handling in onCreate, while onNewIntent handles a
 * further intent without finishing.
 */
package com.mivario.clash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;

import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import unnamed.AppContext;
import unnamed.ChannelFactory;
import unnamed.CloseableUtils;
import unnamed.ErrorLog;
import unnamed.HandleShortcut;
import unnamed.Intents;
import unnamed.Shortcut;
import unnamed.ShortcutIterator;

public final class QuickActionActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleShortcutIntent(getIntent());
        finish();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleShortcutIntent(intent);
    }

    public final void handleShortcutIntent(Intent intent) {
        ShortcutIterator entryIterator = new ShortcutIterator(Shortcut.entries, (byte) 0);
        Shortcut shortcut = null;
        while (entryIterator.hasNext()) {
            Shortcut candidate = entryIterator.next();
            // A null action never equals a shortcut action, so such an intent matches nothing and
            // the method returns without side effects.
            if (Intents.shortcutAction(candidate).equals(intent.getAction())) {
                shortcut = candidate;
                break;
            }
        }
        if (shortcut == null) return;
        // The lower-cased enum name is the id reported to ShortcutManager; for example, TOGGLE
        // becomes "toggle".
        String shortcutId = shortcut.name().toLowerCase(Locale.ROOT);
        // reportShortcutUsed exists only from API 25, so older devices skip the report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            getSystemService(ShortcutManager.class).reportShortcutUsed(shortcutId);
        }
        Iterator<Shortcut> iterator = CloseableUtils.activeShortcuts(this).iterator();
        if (!iterator.hasNext()) {
            ChannelFactory.launch(AppContext.context, null, new HandleShortcut(shortcut, null), 3);
            return;
        }
        if (iterator.next() == null) {
            Collections.singletonList(shortcutId);
            throw null;
        }
        ErrorLog.report();
    }
}
