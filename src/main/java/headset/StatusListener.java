/*
 * Callback interface; BatteryMeasurer calls it first on the thread that called start, then on its
 * worker thread.
 */
package headset;

import bluetooth.RemoteDevice;

/**
 * Receives the steps and the outcome of a measurement.
 */
public interface StatusListener {
    void onProgress(RemoteDevice device, int progress);

    void onMeasured(RemoteDevice device, int level);

    void onError(RemoteDevice device, int code);

    void onCancelled(RemoteDevice device);
}
