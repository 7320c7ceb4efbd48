/*
 * Carries one Bundle reply from a remote call to a waiting thread. onResult stores the bundle and
 * notifies under the AtomicReference's monitor, and awaitResult waits with a timeout under that
 * same monitor. castResult takes the value stored under key r and checks its type.
 */
package app.measure.service;

import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public final class ResultHolder extends ResultCallback
{
    private final AtomicReference result;
    /**
     * Set together with the result under the result monitor, so a reply that arrives before
     * awaitResult is seen and the wait is skipped instead of missed.
     */
    private boolean resultReady;

    public ResultHolder()
    {
        result = new AtomicReference();
    }

    public static final Object castResult(Bundle bundle, Class type)
    {
        if (bundle == null)
        {
            return null;
        }
        Object value = bundle.get("r");

        if (value == null)
        {
            return null;
        }

        try
        {
            return type.cast(value);
        }
        catch (ClassCastException exception)
        {
            Log.w("AM", String.format("Unexpected object type. Expected, Received: %s, %s", new Object[] {
                        type.getCanonicalName(), value.getClass().getCanonicalName()
                    }), exception);
            // Logged and then rethrown, so callers see a type mismatch as an exception rather than
            // as null.
            throw exception;
        }
    }

    public final Bundle awaitResult(long timeoutMillis)
    {
        synchronized (result)
        {
            if (!resultReady)
            {
                try
                {
                    // Waits at most timeoutMillis. After a timeout the stored value, possibly null, is
                    // returned.
                    result.wait(timeoutMillis);
                }
                catch (InterruptedException exception)
                {
                    // An interrupted wait gives null, the same as no reply.
                    return null;
                }
            }
            return(Bundle) result.get();
        }
    }

    public final String awaitString(long timeoutMillis)
    {
        Bundle bundle = awaitResult(timeoutMillis);

        return (String)castResult(bundle, String.class);
    }

    @Override
    public final void onResult(Bundle bundle)
    {
        synchronized (result)
        {
            try
            {
                result.set(bundle);
                resultReady = true;
            } finally {
                // notify wakes only one waiting thread.
                result.notify();
            }
        }
    }
}
