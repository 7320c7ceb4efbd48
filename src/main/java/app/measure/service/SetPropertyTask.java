/*
 * Is the task that ServiceConnector.setUserProperty queues. When the executor runs it, execute
 * looks up the connector's service and forwards the property, and no answer comes back.
 */
package app.measure.service;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Forwards name, origin, the wrapped value, the persistent flag and the construction time to
 * setProperty.
 */
final class SetPropertyTask extends ServiceTask
{
    final ServiceConnector connector;
    final String name;
    final String origin;
    final Object value;
    final boolean persistent;

    SetPropertyTask(ServiceConnector serviceconnector, String name, String origin, Object value, boolean persistent)
    {
        super(serviceconnector, true);
        connector = serviceconnector;
        this.name = name;
        this.origin = origin;
        this.value = value;
        this.persistent = persistent;
    }

    @Override
    final void execute() throws RemoteException
    {
        ServiceInterface iface = Preconditions.checkNotNull(ServiceConnector.getService(connector));
        // ObjectWrapper.wrap lets a value of any type cross to the service as an IObjectWrapper,
        // and startTime comes from the base task rather than from when execute runs.
        iface.setProperty(name, origin, ObjectWrapper.wrap(value), persistent, startTime);
    }
}
