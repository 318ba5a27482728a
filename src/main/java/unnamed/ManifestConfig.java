/*
 * The proxy engine of ProxyService: runs the core on the app's files directory and keeps
 * ServiceState in step with it.
 */
package unnamed;

import android.app.Service;

import com.mivario.clash.core.mobile.Mobile;

public final class ManifestConfig {
    private final Service service;

    public ManifestConfig(Service service) {
        this.service = service;
    }

    public void startEngine() {
        Mobile.start(service.getFilesDir().getAbsolutePath());
        ServiceState.update(VpnStatus.RUNNING);
    }

    public void stopEngine() {
        VpnStatus status = ServiceState.status;
        if (status == null || !status.running) return;
        Mobile.stop();
        ServiceState.update(VpnStatus.STOPPED);
    }
}
