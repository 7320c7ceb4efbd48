/*
 * Serves as the front end the app calls. Each public method wraps its arguments in a task and
 * hands it to a single-thread executor, so tasks reach the service one at a time, in the order
 * they were queued. Tasks read the service back through getService and the flag through
 * isDisabled, and they report failures through handleError. handleError can disable the connector
 * for good and queues an error log as one more task. Activity lifecycle events also reach the
 * service, through the observer registered at construction.
 */
package app.measure.service;

import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.common.util.Clock;
import com.google.android.gms.common.util.DefaultClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues calls to the measurement service and runs them in order on one thread. Without a service
 * the connector is disabled: its tasks are skipped, and the holders given to its methods are answered
 * with null.
 */
public final class ServiceConnector
{
    final Clock clock = DefaultClock.getInstance();
    private final ServiceInterface service;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ServiceThreadFactory(this));
    /**
     * Only the constructor and handleError write it, and handleError only ORs it in, so once true
     * it stays true.
     */
    private volatile boolean disabled;

    public ServiceConnector(Application application, ServiceInterface service)
    {
        this.service = service;
        disabled = service == null;
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleObserver(this));
    }

    static ServiceInterface getService(ServiceConnector connector)
    {
        return connector.service;
    }

    static boolean isDisabled(ServiceConnector connector)
    {
        return connector.disabled;
    }

    static void handleError(ServiceConnector connector, Exception exception, boolean disable, boolean logErrors)
    {
        connector.disabled |= disable;
        if (logErrors)
        {
            // The log is queued behind the tasks already waiting, so it reaches the service's
            // logMessage after them, with the exception as its value.
            enqueue(connector, new EventLogTask(connector, false, 5, "Error with data collection", exception, null, null));
        }
    }

    static void enqueue(ServiceConnector connector, ServiceTask task)
    {
        connector.executor.execute(task);
    }

    /**
     * A null timestamp logs the time of this call.
     */
    public final void logEvent(String name, String origin, Bundle params, boolean isDeferred, boolean isCritical, Long timestamp)
    {
        enqueue(this, new LogEventTask(this, timestamp, name, origin, params, isDeferred, isCritical));
    }

    public final void setUserProperty(String name, String origin, Object value, boolean persistent)
    {
        enqueue(this, new SetPropertyTask(this, name, origin, value, persistent));
    }

    public final void getUserProperties(String name, String value, boolean persistent, ResultHolder resultHolder)
    {
        enqueue(this, new RequestPropertiesTask(this, name, value, persistent, resultHolder));
    }

    public final void getAppInstanceId(String appId, ResultHolder resultHolder)
    {
        enqueue(this, new GetAppInstanceIdTask(this, appId, resultHolder));
    }

    public final void sendBundle(Bundle params, ResultHolder resultHolder)
    {
        enqueue(this, new SendBundleTask(this, params, resultHolder));
    }

    public final void requestResult(ResultHolder resultHolder)
    {
        enqueue(this, new ResultRemoteTask(this, resultHolder));
    }
}
