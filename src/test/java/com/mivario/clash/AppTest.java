/*
 * App start, proxy service, toggle shortcut, tile and VPN-revoked receiver, each through the
 * app's own entry point.
 */
package com.mivario.clash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.service.quicksettings.IQSService;
import android.service.quicksettings.Tile;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivario.clash.service.ProxyService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.AppContext;
import unnamed.EventType;
import unnamed.Intents;
import unnamed.ProxyBinder;
import unnamed.ServiceState;
import unnamed.Shortcut;
import unnamed.VpnStatus;

/**
 * Runs on Robolectric, so the Application, services, looper and logs are its simulated ones.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The same Application that AppContext.application is expected to hold.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName proxyService = new ComponentName(app, ProxyService.class);
    /**
     * Carries only the action; QuickActionActivity chooses the shortcut by it.
     */
    private final Intent toggle = new Intent(Intents.shortcutAction(Shortcut.TOGGLE));

    @After
    public void forgetProxyState() {
        // ServiceState.status is static, so without this reset one test's RUNNING would leak into
        // the next.
        ServiceState.status = null;
    }

    // Plays the host's part: creates ProxyService and hands its binder to a client that binds it.
    private ProxyService hostProxyService() {
        // Created but not bound, so tests can call its start() and stop() directly.
        ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
        // From here on every bindService for ProxyService gets this binder, so ActionHandler's
        // cast to ProxyBinder reaches this service.
        shadowOf(app).setComponentNameAndServiceForBindService(proxyService, service.onBind(new Intent()));
        return service;
    }

    /**
     * Polls every 5 ms, idling the main looper each round so that connection callbacks and posted
     * tasks run, while background threads work on.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(5)) {
            // Fails after 5 seconds rather than hanging.
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void applicationIsPublishedAndMainActivityShowsTheAppName() {
        // Set when the Application class was created.
        assertSame(app, AppContext.application);
        ViewGroup content = Robolectric.setupActivity(MainActivity.class).findViewById(android.R.id.content);
        // The first child of the activity's content view.
        assertEquals("云帆", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void boundServiceStartsAndStopsTheEngine() {
        ProxyService service = hostProxyService();
        ((ProxyBinder) service.onBind(new Intent())).controller.start();
        assertEquals(VpnStatus.RUNNING, ServiceState.status);
        service.stop();
        assertEquals(VpnStatus.STOPPED, ServiceState.status);
        // Stopping the engine also stops the service itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        // A weak reference to an object nothing else holds is cleared only by a garbage
        // collection, so this checks that onLowMemory collects garbage.
        WeakReference<Object> garbage = new WeakReference<>(new Object());
        service.onLowMemory();
        assertNull(garbage.get());
    }

    @Test
    public void failedStartOrStopStillStopsTheService() {
        ProxyService service = hostProxyService();
        // A second start while running is refused with a message ending in the files directory,
        // and leaves the status STOPPED and the service stopped.
        service.start();
        Exception refused = assertThrows(IllegalStateException.class, service::start);
        assertTrue(refused.getMessage().endsWith(app.getFilesDir().getAbsolutePath()));
        assertEquals(VpnStatus.STOPPED, ServiceState.status);
        assertTrue(shadowOf(service).isStoppedBySelf());

        ProxyService other = hostProxyService();
        // Forced to RUNNING so stopEngine does not return early and reaches Mobile.stop, which is
        // expected to throw here.
        ServiceState.status = VpnStatus.RUNNING;
        assertThrows(IllegalStateException.class, other::stop);
        assertTrue(shadowOf(other).isStoppedBySelf());
    }

    @Test
    public void toggleShortcutTogglesTheProxyOneLaunchAtATime() throws Exception {
        // A launch with no action starts no service.
        Robolectric.buildActivity(QuickActionActivity.class, new Intent()).create();
        assertNull(shadowOf(app).getNextStartedService());
        hostProxyService();
        // Status is null, so this launch starts the proxy.
        Robolectric.buildActivity(QuickActionActivity.class, toggle).create();
        // A launch while the first is handled is refused and logged.
        Robolectric.buildActivity(QuickActionActivity.class, toggle).create();
        // Exactly one entry: the second launch came while the first shortcut was still listed as
        // active.
        assertEquals(1, ShadowLog.getLogsForTag("ErrorLog").size());
        // The handling runs on the app scope's background threads and the service connection on
        // the main looper, so the test waits.
        await(() -> ServiceState.status == VpnStatus.RUNNING);
        // Now that the status is RUNNING, the same shortcut stops the proxy.
        Robolectric.buildActivity(QuickActionActivity.class, toggle).create();
        await(() -> ServiceState.status == VpnStatus.STOPPED);
    }

    @Test
    public void tileOpensTheToggleAndFollowsTheStateWhileListening() {
        // Plays the Quick Settings host: it keeps what the tile opens.
        PendingIntent[] opened = new PendingIntent[1];
        // A dynamic proxy stands in for the host; it answers every call with null.
        IQSService host = (IQSService) Proxy.newProxyInstance(IQSService.class.getClassLoader(),
                new Class<?>[] {IQSService.class}, (proxy, method, args) -> {
                    // The second argument of startActivity is the PendingIntent the tile opens.
                    if (method.getName().equals("startActivity")) opened[0] = (PendingIntent) args[1];
                    return null;
                });
        Binder hostBinder = new Binder();
        // attachInterface makes queryLocalInterface return host directly, with no binder
        // transaction.
        hostBinder.attachInterface(host, IQSService.Stub.DESCRIPTOR);
        // The tile finds its host binder under EXTRA_SERVICE in the bind intent.
        Intent bind = new Intent().putExtra(TileService.EXTRA_SERVICE, hostBinder);
        TileService tile = Robolectric.buildService(TileService.class, bind).create().bind().get();
        tile.onClick();
        Intent opens = shadowOf(opened[0]).getSavedIntent();
        assertEquals(toggle.getAction(), opens.getAction());
        assertEquals(QuickActionActivity.class.getName(), opens.getComponent().getClassName());

        tile.onStartListening();
        // A null status shows as inactive.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        ServiceState.update(VpnStatus.RUNNING);
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        tile.onStopListening();
        ServiceState.update(VpnStatus.STOPPED);
        // After onStopListening the tile misses updates, so it stays ACTIVE though the proxy is
        // STOPPED.
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
    }

    // Sends an event and hands back the future that completes when its result is finished.
    private Future<?> broadcast(EventType type) {
        // setPackage limits delivery to this app's receivers.
        Intent intent = new Intent(Intents.eventAction(type)).setPackage(app.getPackageName());
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The future of the receiver's PendingResult completes when finish() is called on it.
        return shadowOf(shadowOf(shadowOf(app).getReceiversForIntent(intent).get(0)).getOriginalPendingResult())
                .getFuture();
    }

    @Test
    public void revokedVpnStopsTheRunningProxyThenFinishesOnce() throws Exception {
        // The proxy runs, so the revoke has something to stop.
        hostProxyService().start();
        await(broadcast(EventType.VPN_REVOKED)::isDone);
        assertEquals(VpnStatus.STOPPED, ServiceState.status);
        // The timeout was removed, so it neither finishes the result again nor logs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(ShadowLog.getLogsForTag("ServiceBroadcastReceiver").isEmpty());
    }

    @Test
    public void otherEventsFinishAtOnceAndAStuckOneTimesOut() throws Exception {
        // A start request, and a revoke with nothing running, finish without waiting for the
        // service.
        await(broadcast(EventType.VPN_START_REQUESTED)::isDone);
        await(broadcast(EventType.VPN_REVOKED)::isDone);
        ServiceState.status = VpnStatus.RUNNING;
        // Binding now fails, so the stop never comes back and only the timeout can finish the
        // result.
        shadowOf(app).declareComponentUnbindable(proxyService);
        Future<?> finished = broadcast(EventType.VPN_REVOKED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // The timeout has not fired 8 seconds after the broadcast but has within 9.
        assertFalse(finished.isDone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(finished.isDone());
        // Exactly one log line: the timeout, which fired once.
        assertEquals(1, ShadowLog.getLogsForTag("ServiceBroadcastReceiver").size());
    }
}
