/*
 * Forwards an activity-destroyed event to the remote measurement service with the wrapped activity
 * and the elapsed time stamped when the task was built, not when it runs.
 */
package app.measure.service;

import android.app.Activity;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class ActivityDestroyedTask extends ServiceTask
{
    final ActivityLifecycleObserver observer;
    final Activity activity;

    ActivityDestroyedTask(ActivityLifecycleObserver activitylifecycleobserver, Activity activity)
    {
        super(activitylifecycleobserver.owner, true);
        observer = activitylifecycleobserver;
        this.activity = activity;
    }

    @Override
    final void execute() throws RemoteException
    {
        // If no service is bound, checkNotNull throws, and ServiceTask.run catches that and
        // reports it through handleError.
        ServiceInterface iface = Preconditions.checkNotNull(ServiceConnector.getService(observer.owner));
        iface.onActivityDestroyed(ObjectWrapper.wrap(activity), startElapsed);
    }
}
