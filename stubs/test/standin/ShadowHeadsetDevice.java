// Stands in for a paired Bluetooth headset under Robolectric: a shadow of BluetoothDevice whose
// RFCOMM sockets connect to the HeadsetStandIn registered for the device's address.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import mag.com.test.headset.batt.service.BatteryBTService;

@Implements(BluetoothDevice.class)
public class ShadowHeadsetDevice extends ShadowBluetoothDevice {
    private static final Map<String, HeadsetStandIn> standIns = new ConcurrentHashMap<>();

    @RealObject
    private BluetoothDevice device;

    /**
     * Pairs the adapter with a hands-free headset at address, played by standIn.
     */
    public static BluetoothDevice pair(String address, String name, HeadsetStandIn standIn) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setUuids(new ParcelUuid[] {BatteryBTService.parcelHandsfree, BatteryBTService.parcelHeadset, BatteryBTService.parcelAudioSink});
        shadow.setBluetoothClass(new BluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE));
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        standIns.put(address, standIn);
        return device;
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // Robolectric hands out one socket to every call until reset; each connection needs its own.
        reset();
        BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        standIns.get(device.getAddress()).play(link.getOutputStreamSink(), link.getInputStreamFeeder());
        return socket;
    }
}
