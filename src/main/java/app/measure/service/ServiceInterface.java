/*
 * Lists the calls that the connector's tasks make on the measurement service, each of which can
 * throw RemoteException. Activity callbacks pass the activity wrapped, plus the elapsed realtime
 * at which the event was queued. Calls that take a ResultCallback answer through it instead of
 * returning a value.
 */
package app.measure.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * The measurement service's calls. Requests answer through the given callback.
 */
public interface ServiceInterface
{
    void onActivityCreated(IObjectWrapper activity, Bundle bundle, long elapsed) throws RemoteException;

    void onActivityDestroyed(IObjectWrapper activity, long elapsed) throws RemoteException;

    void onActivityPaused(IObjectWrapper activity, long elapsed) throws RemoteException;

    void onActivityResumed(IObjectWrapper activity, long elapsed) throws RemoteException;

    /**
     * The Bundle sent to the callback is merged into the saved state under the service's own key.
     */
    void onActivitySaveInstanceState(IObjectWrapper activity, ResultCallback callback, long elapsed) throws RemoteException;

    void onActivityStarted(IObjectWrapper activity, long elapsed) throws RemoteException;

    void onActivityStopped(IObjectWrapper activity, long elapsed) throws RemoteException;

    void logMessage(int code, String message, IObjectWrapper value, IObjectWrapper extra1, IObjectWrapper extra2) throws RemoteException;

    void requestForId(String appId, ResultCallback callback) throws RemoteException;

    void setProperty(String name, String origin, IObjectWrapper value, boolean persistent, long time) throws RemoteException;

    /**
     * timestamp is the caller's time, or the time of queueing when the caller gave none.
     */
    void logEvent(String name, String origin, Bundle params, boolean isDeferred, boolean isCritical, long timestamp) throws RemoteException;

    void requestResult(ResultCallback callback) throws RemoteException;

    void sendBundle(Bundle params, ResultCallback callback, long time) throws RemoteException;

    void requestProperties(String name, String value, boolean persistent, ResultCallback callback) throws RemoteException;
}
