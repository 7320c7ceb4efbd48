/*
 * Nine callbacks, one per lifecycle event, each matched by a static hook in LifecycleDispatch.
 */
package app.lifecycle;

public interface LifecycleListener {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveState();

    void onLowMemory();

    void onConfigurationChanged();
}
