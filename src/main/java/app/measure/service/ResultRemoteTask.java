/*
 * Asks the remote service for a result delivered into a ResultHolder. If the call is skipped or
 * fails, onFailure completes the holder with null so a waiter returns at once.
 */
package app.measure.service;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class ResultRemoteTask extends ServiceTask
{
    final ServiceConnector connector;
    final ResultHolder resultHolder;

    ResultRemoteTask(ServiceConnector serviceconnector, ResultHolder resultHolder)
    {
        super(serviceconnector, true);
        connector = serviceconnector;
        this.resultHolder = resultHolder;
    }

    @Override
    final void execute() throws RemoteException
    {
        ServiceInterface iface = Preconditions.checkNotNull(ServiceConnector.getService(connector));
        iface.requestResult(resultHolder);
    }

    @Override
    protected final void onFailure()
    {
        resultHolder.onResult(null);
    }
}
