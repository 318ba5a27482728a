/*
 * Runs one update download as a foreground service. A start intent carrying hash, url, code and
 * size is recorded in private preferences and in static fields, a low-importance progress
 * notification is posted, and a DownloadTask is handed to a single-thread executor. Timeout and
 * destruction both raise the cancelled flag and cancel whatever Cancellable is held in
 * downloadTask; destruction also shuts the executor down.
 */
package com.mivario.clash;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Cancellable;
import unnamed.DownloadSession;
import unnamed.DownloadTask;
import unnamed.NotificationBuilder;
import unnamed.NotificationChannels;

public final class LanQUpdateDownloadService extends Service {
    /**
     * Public, static and volatile, so the running hash is visible across threads without a
     * reference to the service instance.
     */
    public static volatile String runningHash;
    public static volatile String pendingMessage;
    /**
     * One worker thread, so download work runs off the main thread and queued tasks never overlap.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile Cancellable downloadTask;
    public volatile boolean cancelled;
    public String currentHash;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        String hash = intent.getStringExtra("hash");
        // A second start while currentHash is set is ignored, so one instance never runs two
        // downloads; a missing hash or url also drops the request.
        if (hash == null || currentHash != null) return START_NOT_STICKY;
        long code = intent.getLongExtra("code", 0L);
        long expectedSize = intent.getLongExtra("size", 0L);
        String url = intent.getStringExtra("url");
        if (url == null) return START_NOT_STICKY;
        DownloadSession.start(url, hash, expectedSize, code);
        this.currentHash = hash;
        cancelled = false;
        SharedPreferences prefs = getSharedPreferences("lanq.update.download", MODE_PRIVATE);
        // Received is reset to 0 and status set to running before the work is queued, so progress
        // stored by an earlier download is overwritten.
        prefs.edit()
                .putString("hash", hash)
                .putLong("code", code)
                .putLong("size", expectedSize)
                .putLong("received", 0)
                .putBoolean("started", true)
                .putString("status", "running")
                .apply();
        runningHash = hash;
        pendingMessage = null;
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannels.ensure();
            manager.createNotificationChannel(new NotificationChannel(
                    "lanq-update-download",
                    "云帆版本下载",
                    NotificationManager.IMPORTANCE_LOW
            ));
        }
        // Promoted to the foreground before the work is queued, with the first notification
        // showing 0 of expectedSize.
        startForeground(14809, buildProgressNotification(0L, expectedSize));
        executor.execute(new DownloadTask(this, code, hash, url, expectedSize, prefs, startId, manager));
        return START_NOT_STICKY;
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        cancelled = true;
        // Read into a local once, so the null check and the cancel act on the same task even if
        // the field changes between them.
        Cancellable task = downloadTask;
        if (task != null) task.cancel();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        Cancellable task = downloadTask;
        if (task != null) task.cancel();
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * The percentage text and the progress bar both come from total / expectedSize; for example,
     * total 250 and expectedSize 1000 give "25.00%" and a progress of 250 out of 1000. No size shows 0.
     */
    public final Notification buildProgressNotification(long total, long expectedSize) {
        PendingIntent clickIntent = null;
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            clickIntent = PendingIntent.getActivity(this, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        NotificationBuilder builder = new NotificationBuilder(this, "lanq-update-download");
        builder.notification.icon = android.R.drawable.stat_sys_download;
        builder.contentTitle = NotificationBuilder.limitLength("云帆正在下载更新");
        builder.contentText = NotificationBuilder.limitLength(
                String.format("%.2f%%", expectedSize > 0 ? total * 100.0 / expectedSize : 0.0));
        builder.contentIntent = clickIntent;
        builder.addFlag(Notification.FLAG_ONLY_ALERT_ONCE);
        builder.addFlag(Notification.FLAG_ONGOING_EVENT);
        builder.progressMax = 1000;
        builder.progress = expectedSize > 0 ? (int) (total * 1000L / expectedSize) : 0;
        return builder.build();
    }

}
