/*
 * Sends one log message through the remote service with the fixed first argument 5, the name and
 * the wrapped value, followed by two wrapped nulls. The flag, the code and the two trailing
 * objects are accepted but not stored.
 */
package app.measure.service;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class EventLogTask extends ServiceTask
{
    final ServiceConnector connector;
    final String name;
    final Object value;

    EventLogTask(ServiceConnector serviceconnector, boolean flag, int code, String name, Object value,
                 Object obj1, Object obj2)
    {
        // false is the logErrors value that ServiceTask.run passes to handleError.
        super(serviceconnector, false);
        connector = serviceconnector;
        this.name = name;
        this.value = value;
    }

    @Override
    final void execute() throws RemoteException
    {
        ServiceInterface iface = Preconditions.checkNotNull(ServiceConnector.getService(connector));
        iface.logMessage(5, name, ObjectWrapper.wrap(value), ObjectWrapper.wrap(null), ObjectWrapper.wrap(null));
    }
}
