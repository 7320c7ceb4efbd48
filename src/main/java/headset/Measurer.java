/*
 * Interface through which a measurement is started, one device per call.
 */
package headset;

import bluetooth.RemoteDevice;

public interface Measurer {
    /**
     * Starts measuring the device's battery and returns at once; the result goes to the
     * measurer's StatusListener.
     */
    void start(RemoteDevice device);
}
