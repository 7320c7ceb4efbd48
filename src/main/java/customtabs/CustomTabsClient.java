/*
 * Is the client side of a browser's Custom Tabs service. bindCustomTabsService starts the binding,
 * and a client built around the connected service's binder opens sessions. Each session is
 * returned as a CustomTabsSession tied to the same service, callback, component and session id.
 */
package customtabs;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

public class CustomTabsClient {
    private final ICustomTabsService service;
    private final ComponentName componentName;

    CustomTabsClient(ICustomTabsService service, ComponentName componentName, Context context) {
        this.service = service;
        this.componentName = componentName;
    }

    /**
     * Binds the Custom Tabs service of the browser with this package name; the connection gets
     * the application context first, as onServiceConnected needs it.
     */
    public static boolean bindCustomTabsService(Context context, String packageName,
            CustomTabsServiceConnection connection) {
        connection.attachContext(context.getApplicationContext());
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        intent.setPackage(packageName);
        // BIND_AUTO_CREATE starts the browser's service if needed, and BIND_WAIVE_PRIORITY keeps
        // the binding from raising that process's priority to this app's; false means no such
        // service could be bound.
        return context.bindService(intent, connection,
                Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }

    /**
     * Opens a session for the callback, passing the session id when there is one; null when the
     * service refuses or cannot be reached.
     */
    public CustomTabsSession newSession(ICustomTabsCallback callback, PendingIntent sessionId) {
        try {
            boolean opened;
            if (sessionId != null) {
                Bundle extras = new Bundle();
                extras.putParcelable("android.support.customtabs.extra.SESSION_ID", sessionId);
                // The id can only travel in extras, so newSessionWithExtras is used instead of
                // newSession.
                opened = service.newSessionWithExtras(callback, extras);
            } else {
                opened = service.newSession(callback);
            }
            if (!opened) return null;
        } catch (RemoteException e) {
            return null;
        }
        return new CustomTabsSession(service, callback, componentName, sessionId);
    }
}
