/*
 * Forwards an activity-created lifecycle event to the remote measurement service. The constructor
 * keeps the activity and its saved-state bundle, and the base class stamps the time. When the task
 * runs, execute builds a reduced copy of the bundle and calls the service with the wrapped
 * activity and the elapsed time from construction.
 */
package app.measure.service;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

final class ActivityCreatedTask extends ServiceTask
{
    final ActivityLifecycleObserver observer;
    final Bundle bundle;
    final Activity activity;

    ActivityCreatedTask(ActivityLifecycleObserver lifecycleObserver, Bundle bundle, Activity activity)
    {
        super(lifecycleObserver.owner, true);
        observer = lifecycleObserver;
        this.bundle = bundle;
        this.activity = activity;
    }

    @Override
    final void execute() throws RemoteException
    {
        Bundle outBundle;
        if (bundle == null)
        {
            outBundle = null;
        } else
        {
            outBundle = new Bundle();

            // Only this one entry is copied, and only when its value is itself a Bundle. Every
            // other saved-state key is dropped, and a null input stays null.
            if (bundle.containsKey("com.google.app_measurement.screen_service"))
            {
                Object obj = bundle.get("com.google.app_measurement.screen_service");

                if (obj instanceof Bundle)
                {
                    outBundle.putBundle("com.google.app_measurement.screen_service", (Bundle)obj);
                }
            }

        }
        ServiceInterface iface = Preconditions.checkNotNull(ServiceConnector.getService(observer.owner));

        iface.onActivityCreated(ObjectWrapper.wrap(activity), outBundle, startElapsed);
    }
}
