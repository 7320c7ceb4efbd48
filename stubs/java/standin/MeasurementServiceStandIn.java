// Stands in for the phone's measurement service (analytics), which these machines lack: it records
// every call it receives, with wrapped objects unwrapped, keeps user properties (as text), bundles
// sent to it and an instance id per app id, and answers requests from them; its current screen, the
// class of the activity last resumed, answers requestResult and goes into saved state. Its calls
// are synchronized on it, so whoever holds its lock holds the thread that calls it.
package standin;

import android.os.Bundle;

import app.measure.service.ResultCallback;
import app.measure.service.ServiceInterface;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MeasurementServiceStandIn implements ServiceInterface
{
    /** Each call: its method name, then its arguments. */
    public final List<List<Object>> calls = new ArrayList<>();
    private final Bundle properties = new Bundle();
    private final Bundle sent = new Bundle();
    private final Bundle ids = new Bundle();
    private String screen;

    private void record(Object... call)
    {
        calls.add(Arrays.asList(call));
    }

    private static Bundle result(String value)
    {
        Bundle bundle = new Bundle();
        bundle.putString("r", value);
        return bundle;
    }

    @Override
    public synchronized void onActivityCreated(IObjectWrapper activity, Bundle bundle, long elapsed)
    {
        record("onActivityCreated", ObjectWrapper.unwrap(activity), bundle, elapsed);
    }

    @Override
    public synchronized void onActivityDestroyed(IObjectWrapper activity, long elapsed)
    {
        record("onActivityDestroyed", ObjectWrapper.unwrap(activity), elapsed);
    }

    @Override
    public synchronized void onActivityPaused(IObjectWrapper activity, long elapsed)
    {
        record("onActivityPaused", ObjectWrapper.unwrap(activity), elapsed);
    }

    @Override
    public synchronized void onActivityResumed(IObjectWrapper activity, long elapsed)
    {
        Object resumed = ObjectWrapper.unwrap(activity);
        screen = resumed.getClass().getName();
        record("onActivityResumed", resumed, elapsed);
    }

    @Override
    public synchronized void onActivitySaveInstanceState(IObjectWrapper activity, ResultCallback callback, long elapsed)
    {
        record("onActivitySaveInstanceState", ObjectWrapper.unwrap(activity), elapsed);
        Bundle screenService = new Bundle();
        screenService.putString("name", screen);
        Bundle state = new Bundle();
        state.putBundle("com.google.app_measurement.screen_service", screenService);
        callback.onResult(state);
    }

    @Override
    public synchronized void onActivityStarted(IObjectWrapper activity, long elapsed)
    {
        record("onActivityStarted", ObjectWrapper.unwrap(activity), elapsed);
    }

    @Override
    public synchronized void onActivityStopped(IObjectWrapper activity, long elapsed)
    {
        record("onActivityStopped", ObjectWrapper.unwrap(activity), elapsed);
    }

    @Override
    public synchronized void logMessage(int code, String message, IObjectWrapper value, IObjectWrapper extra1, IObjectWrapper extra2)
    {
        record("logMessage", code, message, ObjectWrapper.unwrap(value), ObjectWrapper.unwrap(extra1), ObjectWrapper.unwrap(extra2));
    }

    @Override
    public synchronized void requestForId(String appId, ResultCallback callback)
    {
        record("requestForId", appId);
        if (!ids.containsKey(appId))
        {
            ids.putString(appId, UUID.randomUUID().toString());
        }
        callback.onResult(result(ids.getString(appId)));
    }

    @Override
    public synchronized void setProperty(String name, String origin, IObjectWrapper value, boolean persistent, long time)
    {
        Object unwrapped = ObjectWrapper.unwrap(value);
        record("setProperty", name, origin, unwrapped, persistent, time);
        properties.putString(name, String.valueOf(unwrapped));
    }

    @Override
    public synchronized void logEvent(String name, String origin, Bundle params, boolean isDeferred, boolean isCritical, long timestamp)
    {
        record("logEvent", name, origin, params, isDeferred, isCritical, timestamp);
    }

    @Override
    public synchronized void requestResult(ResultCallback callback)
    {
        record("requestResult");
        callback.onResult(result(screen));
    }

    @Override
    public synchronized void sendBundle(Bundle params, ResultCallback callback, long time)
    {
        record("sendBundle", params, time);
        sent.putAll(params);
        callback.onResult(new Bundle(sent));
    }

    @Override
    public synchronized void requestProperties(String name, String value, boolean persistent, ResultCallback callback)
    {
        record("requestProperties", name, value, persistent);
        callback.onResult(new Bundle(properties));
    }
}
