/*
 * Checks the mapping from a service UUID to a profile id, and from that id to a display name, for
 * known profiles and for an unknown UUID.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.ParcelUuid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothProfilesTest {

    @Test
    public void uuidGivesProfileIdAndName() {
        int serialPort = BluetoothUuids.getProfileId(
                ParcelUuid.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        assertEquals(22, serialPort);
        assertEquals("Serial Port (SPP)", BluetoothProfileNames.profileName(serialPort));
        assertEquals(4, BluetoothUuids.getProfileId(ParcelUuid.fromString("00001119-0000-1000-8000-00805f9b34fb")));
        // A UUID outside the known set maps to -1, and -1 has no name, so callers get null rather
        // than an exception.
        int unknown = BluetoothUuids.getProfileId(
                ParcelUuid.fromString("12345678-0000-1000-8000-00805f9b34fb"));
        assertEquals(-1, unknown);
        assertNull(BluetoothProfileNames.profileName(unknown));
    }
}
