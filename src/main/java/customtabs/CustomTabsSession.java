/*
 * Wraps one session with a Custom Tabs service by keeping the service proxy, the callback that
 * identifies the session, the service component and an optional PendingIntent session id. Each
 * request builds fresh extras carrying that id and turns a RemoteException into a failure value
 * instead of throwing.
 */
package customtabs;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import android.support.customtabs.ICustomTabsCallback;
import android.support.customtabs.ICustomTabsService;

import androidx.browser.customtabs.CustomTabsService;

public final class CustomTabsSession {
  private final ICustomTabsCallback callback;

  private final ICustomTabsService service;

  private final PendingIntent sessionId;

  private final ComponentName componentName;

  private final Object lock = new Object();

  CustomTabsSession(ICustomTabsService service, ICustomTabsCallback callback,
                    ComponentName componentName, PendingIntent sessionId) {
    this.service = service;
    this.callback = callback;
    this.componentName = componentName;
    this.sessionId = sessionId;
  }

  IBinder getBinder() {
    return callback.asBinder();
  }

  ComponentName getComponentName() {
    return componentName;
  }

  PendingIntent getPendingIntent() {
    return sessionId;
  }

  private void addSessionId(Bundle extras) {
    if (sessionId != null) {
      extras.putParcelable("android.support.customtabs.extra.SESSION_ID", sessionId);
    }
  }

  /**
   * Builds a new Bundle rather than changing the caller's, copying explicitExtras when not null
   * and then adding the session id, which replaces any value the caller put under the same key.
   */
  private Bundle createExtras(Bundle explicitExtras) {
    Bundle extras = new Bundle();
    if (explicitExtras != null) extras.putAll(explicitExtras);

    addSessionId(extras);

    return extras;
  }

  public int postMessage(String message, Bundle extras) {
    Bundle finalExtras = createExtras(extras);

    int result;
    // Holding lock lets only one postMessage call at a time reach the service from this session; a
    // RemoteException becomes RESULT_FAILURE_REMOTE_ERROR instead of propagating.
    synchronized (lock) {
      try {
        result = service.postMessage(callback, message, finalExtras);
      } catch (RemoteException e) {
        result = CustomTabsService.RESULT_FAILURE_REMOTE_ERROR;
      }
    }

    return result;
  }

  public boolean requestPostMessageChannel(Uri uri) {
    boolean success;
    try {
      // With a session id, requestPostMessageChannelWithExtras is called with extras carrying
      // it; otherwise requestPostMessageChannel is called without extras. A RemoteException
      // gives false.
      if (sessionId != null) {
        success = service.requestPostMessageChannelWithExtras(callback, uri, createExtras(null));
      } else {
        success = service.requestPostMessageChannel(callback, uri);
      }
    } catch (RemoteException e) {
      success = false;
    }

    return success;
  }
}
