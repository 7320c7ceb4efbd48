/*
 * Static hooks, one for each of the nine LifecycleListener callbacks. None of them reads its
 * argument or calls the listener, so a null argument raises no exception and no listener method
 * runs through them.
 */
package app.lifecycle;

// Every handler here is a no-op.
public abstract class LifecycleDispatch {

    public static void dispatchOnCreate(final LifecycleListener listener) {
    }

    public static void dispatchOnDestroy(final LifecycleListener listener) {
    }

    public static void dispatchOnStart(final LifecycleListener listener) {
    }

    public static void dispatchOnResume(final LifecycleListener listener) {
    }

    public static void dispatchOnPause(final LifecycleListener listener) {
    }

    public static void dispatchOnStop(final LifecycleListener listener) {
    }

    public static void dispatchOnSaveState(final LifecycleListener listener) {
    }

    public static void dispatchOnLowMemory(final LifecycleListener listener) {
    }

    public static void dispatchOnConfigurationChanged(final LifecycleListener listener) {
    }
}
