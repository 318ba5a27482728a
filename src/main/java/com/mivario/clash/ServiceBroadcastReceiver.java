/*
 * Receives service broadcasts and runs their handling as a coroutine after goAsync, with a delayed
 * timeout posted on the main looper. handleAction is the suspending step: it acts only on the
 * VPN-revoked event action and passes COROUTINE_SUSPENDED back when the handler suspends, so the
 * caller resumes later.
 */
package com.mivario.clash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import unnamed.ActionHandler;
import unnamed.ActionHandlers;
import unnamed.AppContext;
import unnamed.ChannelFactory;
import unnamed.CoroutineIntrinsics;
import unnamed.DispatchAction;
import unnamed.EventType;
import unnamed.Intents;
import unnamed.ReceiverJob;
import unnamed.ResultFinisher;
import unnamed.ServiceState;
import unnamed.TimeoutRunnable;
import unnamed.UnitValue;
import unnamed.VpnStatus;

public final class ServiceBroadcastReceiver extends BroadcastReceiver {
    private static final long RECEIVER_TIMEOUT_MS = 9_000;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Handles a revoked VPN only while the service state reports it as running.
    public static Object handleAction(String action, DispatchAction continuation) {
        CoroutineIntrinsics suspended = CoroutineIntrinsics.COROUTINE_SUSPENDED;
        UnitValue unit = UnitValue.INSTANCE;
        // Only the VPN_REVOKED action gets past this test; every other action, including
        // VPN_START_REQUESTED, returns unit at once.
        if (!action.equals(Intents.eventAction(EventType.VPN_START_REQUESTED))
                && action.equals(Intents.eventAction(EventType.VPN_REVOKED))) {
            ActionHandler handler = ActionHandlers.handler;
            VpnStatus status = ServiceState.status;
            Object result;
            // Short-circuiting means handleRevoked is called only when status is non-null and
            // running; for example, a null status yields unit without calling the handler.
            if (status == null || !status.running || (result = handler.handleRevoked(continuation)) != suspended) {
                result = unit;
            }
            if (result != suspended) {
                result = unit;
            }
            if (result == suspended) {
                return result;
            }
        }
        return unit;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or action returns before goAsync, so no pending result is left open.
        if (intent == null) return;
        String action = intent.getAction();
        if (action == null) return;
        BroadcastReceiver.PendingResult pending = goAsync();
        ReceiverJob finishOnce = new ReceiverJob(new ResultFinisher(pending, (byte) 5));

        TimeoutRunnable timeoutRunnable = new TimeoutRunnable(finishOnce, action, (byte) 9);
        // Posted on the main looper with a 9 s delay, so the timeout path can run even if the
        // dispatched job never completes.
        mainHandler.postDelayed(timeoutRunnable, RECEIVER_TIMEOUT_MS);

        ChannelFactory.launch(AppContext.context, null,
                new DispatchAction(this, action, timeoutRunnable, finishOnce, null), 3);
    }
}
