/*
 * Creates the notification channel that update downloads post to.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public final class NotificationChannels {
    public static void ensure() {
        AppContext.application.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("lanq-update-download", "云帆版本下载", NotificationManager.IMPORTANCE_LOW));
    }
}
