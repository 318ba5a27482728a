/*
 * The main-thread dispatcher: immediate runs a task in place when already on the main looper and
 * posts it there otherwise.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainDispatcherHolder {
    public static final MainDispatcherHolder dispatcher = new MainDispatcherHolder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    public final Executor immediate = task -> {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else handler.post(task);
    };
}
