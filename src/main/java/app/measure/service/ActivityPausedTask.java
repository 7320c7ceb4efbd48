/*
 * Forwards an activity-paused event to the remote measurement service with the wrapped activity
 * and the elapsed time taken when the task was built.
 */
package app.measure.service;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class ActivityPausedTask extends ServiceTask
{
    final ActivityLifecycleObserver observer;
    final Activity activity;

    ActivityPausedTask(ActivityLifecycleObserver lifecycleObserver, Activity activity)
    {
        super(lifecycleObserver.owner, true);
        observer = lifecycleObserver;
        this.activity = activity;
    }

    @Override
    final void execute() throws RemoteException
    {
        // Throws if no service is bound; ServiceTask.run then reports the error and calls
        // onFailure.
        ServiceInterface iface = Preconditions.checkNotNull(ServiceConnector.getService(observer.owner));
        iface.onActivityPaused(ObjectWrapper.wrap(activity), startElapsed);
    }
}
