/*
 * Logs one named event, with its origin, parameters and two flags, through the remote service,
 * choosing the event time when the task runs.
 */
package app.measure.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class LogEventTask extends ServiceTask
{
    final ServiceConnector connector;
    final Long timestamp;
    final String name;
    final String origin;
    final Bundle params;
    final boolean isDeferred;
    final boolean isCritical;

    LogEventTask(ServiceConnector serviceconnector, Long timestamp, String name, String origin, Bundle params, boolean isDeferred, boolean isCritical)
    {
        super(serviceconnector, true);
        connector = serviceconnector;
        this.timestamp = timestamp;
        this.name = name;
        this.origin = origin;
        this.params = params;
        this.isDeferred = isDeferred;
        this.isCritical = isCritical;
    }

    @Override
    final void execute() throws RemoteException
    {
        // A null timestamp falls back to the wall-clock time stamped at construction, so queueing
        // delay does not shift it. For example, a task built at 1000 ms and run at 1200 ms logs
        // 1000.
        long time = timestamp != null ? timestamp.longValue() : startTime;
        ServiceInterface iface = Preconditions.checkNotNull(ServiceConnector.getService(connector));
        iface.logEvent(name, origin, params, isDeferred, isCritical, time);
    }
}
