/*
 * App-wide handles: the running Application, published by the Application class, and the
 * app-wide scope that shortcut and broadcast work is launched in.
 */
package unnamed;

import android.app.Application;

public final class AppContext {
    public static volatile Application application;
    public static final ApplicationScope context = new ApplicationScope();
}
