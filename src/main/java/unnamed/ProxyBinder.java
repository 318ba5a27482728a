/*
 * The Binder that ProxyService hands a bound client: it carries the service's ProxyController.
 */
package unnamed;

import android.os.Binder;

public final class ProxyBinder extends Binder {
    public final ProxyController controller;

    public ProxyBinder(ProxyController controller) {
        this.controller = controller;
    }
}
