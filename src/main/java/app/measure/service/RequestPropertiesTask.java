/*
 * Carries one properties request to the measurement service. ServiceConnector builds it on the
 * caller's thread, and its executor later runs execute, which hands the stored arguments and the
 * holder to the service. The service then answers through that holder.
 */
package app.measure.service;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Sends the name, value and persistent flag to requestProperties. The outcome is delivered through
 * resultHolder.
 */
final class RequestPropertiesTask extends ServiceTask
{
    final ServiceConnector connector;
    final String name;
    final String value;
    final boolean persistent;
    final ResultHolder resultHolder;

    @Override
    final void execute() throws RemoteException
    {
        // checkNotNull throws when the connector was built without a service.
        ServiceInterface iface = Preconditions.checkNotNull(ServiceConnector.getService(connector));
        iface.requestProperties(name, value, persistent, resultHolder);
    }

    /**
     * A skipped or failed call completes the holder with null rather than leaving it unset.
     */
    @Override
    protected final void onFailure()
    {
        resultHolder.onResult(null);
    }

    RequestPropertiesTask(ServiceConnector serviceconnector, String name, String value, boolean persistent, ResultHolder resultHolder)
    {
        super(serviceconnector, true);
        connector = serviceconnector;
        this.name = name;
        this.value = value;
        this.persistent = persistent;
        this.resultHolder = resultHolder;
    }
}
