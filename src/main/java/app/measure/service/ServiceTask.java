/*
 * Base for calls queued on the connector. The constructor stamps wall-clock and elapsed time from
 * the connector's clock, and run calls execute unless the connector is disabled.
 */
package app.measure.service;

import android.os.RemoteException;

abstract class ServiceTask implements Runnable
{
    final ServiceConnector owner;
    final long startTime;
    final long startElapsed;
    final boolean logErrors;

    abstract void execute() throws RemoteException;

    // Called when the task is skipped or its call fails.
    protected void onFailure()
    {
    }

    @Override
    public final void run()
    {
        if (ServiceConnector.isDisabled(owner))
        {
            onFailure();
            return;
        }
        try
        {
            execute();
        } catch (Exception exception)
        {
            // Any exception, including a checkNotNull failure for an unbound service, goes to
            // handleError with this task's logErrors value, and then onFailure runs.
            ServiceConnector.handleError(owner, exception, false, logErrors);
            onFailure();
        }
    }

    ServiceTask(ServiceConnector owner, boolean logErrors)
    {
        this.owner = owner;
        startTime = owner.clock.currentTimeMillis();
        startElapsed = owner.clock.elapsedRealtime();
        this.logErrors = logErrors;
    }
}
