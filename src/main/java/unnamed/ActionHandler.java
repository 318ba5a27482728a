/*
 * The one place that drives ProxyService: binds it, calls start() or stop() on its
 * ProxyController, unbinds and resumes the caller. A start also starts the service, so that it
 * outlives the binding.
 */
package unnamed;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mivario.clash.service.ProxyService;

public final class ActionHandler {
    // Stops the proxy and resumes the continuation once it is stopped.
    public Object handleRevoked(DispatchAction continuation) {
        control(false, continuation);
        return CoroutineIntrinsics.COROUTINE_SUSPENDED;
    }

    public void control(boolean start, Runnable then) {
        Application application = AppContext.application;
        Intent intent = new Intent(application, ProxyService.class);
        if (start) application.startService(intent);
        application.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    ProxyController controller = ((ProxyBinder) binder).controller;
                    if (start) controller.start();
                    else controller.stop();
                } finally {
                    application.unbindService(this);
                    then.run();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {}
        }, Context.BIND_AUTO_CREATE);
    }
}
