/*
 * Sends a parameter bundle to the remote service with the wall-clock time taken at construction,
 * and routes the reply into a ResultHolder.
 */
package app.measure.service;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;

final class SendBundleTask extends ServiceTask
{
    final ServiceConnector connector;
    final Bundle params;
    final ResultHolder resultHolder;

    SendBundleTask(ServiceConnector serviceconnector, Bundle params, ResultHolder resultHolder)
    {
        super(serviceconnector, true);
        connector = serviceconnector;
        this.params = params;
        this.resultHolder = resultHolder;
    }

    @Override
    final void execute() throws RemoteException
    {
        ServiceInterface iface = Preconditions.checkNotNull(ServiceConnector.getService(connector));
        iface.sendBundle(params, resultHolder, startTime);
    }

    @Override
    protected final void onFailure()
    {
        // Completes the holder with null when the call is skipped or fails, so a waiting caller is
        // not held until its timeout.
        resultHolder.onResult(null);
    }
}
