/*
 * Asks the remote service to add to an activity's saved state. The holder passed in receives the
 * answer through onResult, which wakes the observer waiting on it.
 */
package app.measure.service;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class ActivitySaveStateTask extends ServiceTask
{
    final ActivityLifecycleObserver observer;
    final Activity activity;
    final ResultHolder resultHolder;

    ActivitySaveStateTask(ActivityLifecycleObserver lifecycleObserver, Activity activity, ResultHolder resultHolder)
    {
        super(lifecycleObserver.owner, true);
        observer = lifecycleObserver;
        this.activity = activity;
        this.resultHolder = resultHolder;
    }

    @Override
    final void execute() throws RemoteException
    {
        ServiceInterface iface = Preconditions.checkNotNull(ServiceConnector.getService(observer.owner));
        // This task does not override onFailure, so it never completes the holder when the call is
        // skipped or fails.
        iface.onActivitySaveInstanceState(ObjectWrapper.wrap(activity), resultHolder, startElapsed);
    }
}
