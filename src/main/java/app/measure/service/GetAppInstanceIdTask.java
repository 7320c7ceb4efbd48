/*
 * Requests an id for the given app id from the remote service and delivers the answer into a
 * ResultHolder, which a caller then reads back.
 */
package app.measure.service;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class GetAppInstanceIdTask extends ServiceTask
{
    final ServiceConnector connector;
    final String appId;
    final ResultHolder resultHolder;

    GetAppInstanceIdTask(ServiceConnector serviceconnector, String appId, ResultHolder resultHolder)
    {
        super(serviceconnector, true);
        connector = serviceconnector;
        this.appId = appId;
        this.resultHolder = resultHolder;
    }

    @Override
    final void execute() throws RemoteException
    {
        ServiceInterface iface = Preconditions.checkNotNull(ServiceConnector.getService(connector));
        iface.requestForId(appId, resultHolder);

    }

    @Override
    protected final void onFailure()
    {
        // Completing with null wakes a waiter at once instead of leaving it to its timeout;
        // awaitString then returns null.
        resultHolder.onResult(null);
    }
}
