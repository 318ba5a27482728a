/*
 * Bound service that exposes a ProxyBinder and drives the engine in ManifestConfig. start runs
 * startEngine and, if it throws, stops the engine and the service before rethrowing; stop always
 * calls stopSelf even when stopEngine fails. The engine is stopped again on destroy, and memory
 * pressure triggers Mobile.forceGC.
 */
package com.mivario.clash.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivario.clash.core.mobile.Mobile;

import unnamed.ManifestConfig;
import unnamed.ProxyBinder;
import unnamed.ProxyController;

public final class ProxyService extends Service implements ProxyController {
    public final ManifestConfig engine = new ManifestConfig(this);
    public final ProxyBinder binder = new ProxyBinder(this);

    @Override
    public void start() {
        try {
            engine.startEngine();
        } catch (Exception ex) {
            stop();
            // Rethrown after cleanup, so the caller still sees the original failure.
            throw ex;
        }
    }

    @Override
    public void stop() {
        try {
            engine.stopEngine();
        } finally {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system after the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        try {
            engine.stopEngine();
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Only the two severe running levels force a collection; TRIM_MEMORY_RUNNING_MODERATE and
        // background levels just reach the superclass.
        if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL) {
            Mobile.forceGC();
        }
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        Mobile.forceGC();
        super.onLowMemory();
    }
}
