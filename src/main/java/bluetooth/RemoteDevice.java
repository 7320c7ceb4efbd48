/*
 * Wraps a BluetoothDevice for the measurement code. The profile checks look up the device's cached
 * service UUIDs, and isBlocked reads its bond state. The counters and flags hold measurement state
 * that callers set, and BatteryMeasurer uses the failure count to decide when to stop retrying.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.util.Arrays;

import mag.com.test.headset.batt.service.BatteryBTService;

/**
 * A Bluetooth device with the state of its battery measurement. Two wrappers of the same address
 * are equal.
 */
public class RemoteDevice {
    private final BluetoothDevice device;
    private int progress;
    private int level;
    private boolean busy;
    private boolean reported;
    /**
     * Counts failed attempts in a row; BatteryMeasurer clears it after a success and after giving
     * up.
     */
    private int failures;

    public RemoteDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getName() {
        return device.getName();
    }

    public boolean isHeadset() {
        return hasService(BatteryBTService.parcelHeadset);
    }

    public boolean isHandsfree() {
        return hasService(BatteryBTService.parcelHandsfree);
    }

    public boolean isAudio() {
        return hasService(BatteryBTService.parcelAudioSink);
    }

    private boolean hasService(ParcelUuid uuid) {
        // getUuids can return null, and that counts as the device not offering the profile.
        ParcelUuid[] uuids = device.getUuids();
        return uuids != null && Arrays.asList(uuids).contains(uuid);
    }

    public boolean isMeasuring() {
        return busy;
    }

    /**
     * A device that is not bonded cannot be measured.
     */
    public boolean isBlocked() {
        return device.getBondState() != BluetoothDevice.BOND_BONDED;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    /**
     * Counts a failed attempt and returns how many attempts in a row have failed.
     */
    public int addFailure() {
        return ++failures;
    }

    public void clearFailures() {
        failures = 0;
    }

    @Override
    public boolean equals(Object o) {
        // BluetoothDevice compares by address, so two wrappers made from separate lookups of one
        // device are equal and hash alike, which lets a collection hold one entry per device.
        return o instanceof RemoteDevice && device.equals(((RemoteDevice) o).device);
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
