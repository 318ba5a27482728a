/*
 * Collects a notification's parts and builds it with android.app.Notification.Builder. The icon
 * is taken from notification.icon and the flags added with addFlag are set on the result.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * The public fields are filled in by the caller before build(); each build() makes a new
 * Notification from their current values.
 */
public final class NotificationBuilder {
    /**
     * 5 * 1024 = 5120 characters.
     */
    private static final int MAX_LENGTH = 5 * 1024;
    /**
     * Serves only as a holder for the icon and the flags; it is never posted itself.
     */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int progressMax;
    public int progress;
    private final Context context;
    private final String channelId;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitLength(CharSequence text) {
        // Example: a text of 6000 characters is cut to its first 5120; null and shorter text pass
        // through unchanged.
        return text != null && text.length() > MAX_LENGTH ? text.subSequence(0, MAX_LENGTH) : text;
    }

    public void addFlag(int flag) {
        notification.flags |= flag;
    }

    public Notification build() {
        Notification built = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setProgress(progressMax, progress, false)
                .build();
        // The flags are added after build() so ones set with addFlag, such as FLAG_ONGOING_EVENT,
        // survive alongside the builder's own.
        built.flags |= notification.flags;
        return built;
    }
}
