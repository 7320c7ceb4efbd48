// Stands in for a browser's Custom Tabs service (ICustomTabsService, as a browser such as Chrome
// serves it), which these machines lack: it keeps the sessions opened on it, the origin of each
// session's post-message channel, and the messages posted; kill() makes it behave as a browser
// whose process has died.
package standin;

import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomTabsServiceStandIn extends ICustomTabsService.Stub {
    /** Extras each session was opened with (null for none), by the binder of its callback. */
    public final Map<IBinder, Bundle> sessions = new HashMap<>();
    /** Origin of each session's post-message channel. */
    public final Map<IBinder, Uri> channels = new HashMap<>();
    /** Extras of the last channel request or message; null when the request carried none. */
    public Bundle lastExtras;
    public final List<String> messages = new ArrayList<>();
    private boolean dead;

    public void kill() {
        dead = true;
    }

    private void checkAlive() throws RemoteException {
        // A browser's service never throws DeadObjectException itself; the binder layer raises it
        // in the caller once the browser's process has died. Here the stub throws it from the
        // service method.
        if (dead) throw new DeadObjectException();
    }

    @Override
    public boolean newSession(ICustomTabsCallback callback) throws RemoteException {
        return newSessionWithExtras(callback, null);
    }

    @Override
    public boolean newSessionWithExtras(ICustomTabsCallback callback, Bundle extras)
            throws RemoteException {
        checkAlive();
        sessions.put(callback.asBinder(), extras);
        return true;
    }

    @Override
    public boolean requestPostMessageChannel(ICustomTabsCallback callback, Uri origin)
            throws RemoteException {
        return requestPostMessageChannelWithExtras(callback, origin, null);
    }

    @Override
    public boolean requestPostMessageChannelWithExtras(ICustomTabsCallback callback, Uri origin,
            Bundle extras) throws RemoteException {
        checkAlive();
        lastExtras = extras;
        if (!sessions.containsKey(callback.asBinder())) return false;
        channels.put(callback.asBinder(), origin);
        return true;
    }

    /** 0 once posted; -1 (disallowed) for an unknown session, -3 (messaging error) with no channel. */
    @Override
    public int postMessage(ICustomTabsCallback callback, String message, Bundle extras)
            throws RemoteException {
        checkAlive();
        lastExtras = extras;
        if (!sessions.containsKey(callback.asBinder())) return -1;
        if (!channels.containsKey(callback.asBinder())) return -3;
        messages.add(message);
        return 0;
    }

    /**
     * This call and all those below throw UnsupportedOperationException here, whereas a browser's
     * Custom Tabs service returns a result for them.
     */
    @Override
    public boolean warmup(long flags) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean mayLaunchUrl(ICustomTabsCallback callback, Uri url, Bundle extras,
            List<Bundle> otherLikelyBundles) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle extraCommand(String commandName, Bundle args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean updateVisuals(ICustomTabsCallback callback, Bundle bundle) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean validateRelationship(ICustomTabsCallback callback, int relation, Uri origin,
            Bundle extras) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean receiveFile(ICustomTabsCallback callback, Uri uri, int purpose, Bundle extras) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEngagementSignalsApiAvailable(ICustomTabsCallback callback, Bundle extras) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean setEngagementSignalsCallback(ICustomTabsCallback callback, IBinder signalsCallback,
            Bundle extras) {
        throw new UnsupportedOperationException();
    }
}
