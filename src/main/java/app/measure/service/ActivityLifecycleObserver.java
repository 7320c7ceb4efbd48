/*
 * Receives the application's activity lifecycle callbacks and turns each one into a task queued on
 * the owning connector, so every remote call goes through that queue. Only the save-state callback
 * waits for an answer: it gives a ResultHolder to its task and blocks briefly for the bundle the
 * service returns.
 */
package app.measure.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks
{
    final ServiceConnector owner;

    ActivityLifecycleObserver(ServiceConnector serviceconnector)
    {
        owner = serviceconnector;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle)
    {
        ServiceConnector.enqueue(owner, new ActivityCreatedTask(this, bundle, activity));
    }

    @Override
    public final void onActivityDestroyed(Activity activity)
    {
        ServiceConnector.enqueue(owner, new ActivityDestroyedTask(this, activity));
    }

    @Override
    public final void onActivityPaused(Activity activity)
    {
        ServiceConnector.enqueue(owner, new ActivityPausedTask(this, activity));
    }

    @Override
    public final void onActivityResumed(Activity activity)
    {
        ServiceConnector.enqueue(owner, new ActivityResumedTask(this, activity));
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
        ResultHolder resultHolder = new ResultHolder();
        ServiceConnector.enqueue(owner, new ActivitySaveStateTask(this, activity, resultHolder));
        // Blocks the calling thread for at most 50 ms. ActivitySaveStateTask has no onFailure, so
        // a skipped or failed call lets the full 50 ms pass and yields null.
        Bundle savedState = resultHolder.awaitResult(50L);

        // On a timeout or a null reply, nothing is added to the activity's saved state.
        if (savedState != null)
        {
            bundle.putAll(savedState);
        }
    }

    @Override
    public final void onActivityStarted(Activity activity)
    {
        ServiceConnector.enqueue(owner, new ActivityStartedTask(this, activity));
    }

    @Override
    public final void onActivityStopped(Activity activity)
    {
        ServiceConnector.enqueue(owner, new ActivityStoppedTask(this, activity));
    }
}
