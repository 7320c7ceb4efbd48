/*
 * Checks the headset battery screen's device list, its icons and descriptions, and the connect
 * flow that ends showing a level. Devices are registered as bonded on Robolectric's Bluetooth
 * adapter. The headset goes through ShadowHeadsetDevice with a HeadsetStandIn reporting 70, and
 * other devices go through pair. The connect test launches the app, picks the headset in the
 * spinner, runs the started battery service by hand and waits for the level to appear.
 */
package headset.battery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import app.bluetooth.BluetoothUuids;
import device.BtDeviceInfo;
import mag.com.test.headset.AppTestSupport;
import mag.com.test.headset.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.HeadsetStandIn;
import standin.ShadowHeadsetDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class HeadsetBatteryFragmentTest {
    private static final String HEADSET = "00:11:22:33:44:55";
    private final Application app = AppTestSupport.app();

    /**
     * Adds the device to the adapter's current bonded set rather than replacing it, so a headset
     * paired earlier stays listed.
     */
    private static void pair(String address, String name, int deviceClass, ParcelUuid... uuids) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(device).setUuids(uuids);
        shadowOf(device).setBluetoothClass(new BluetoothClass(deviceClass));
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
    }

    private static int iconOf(TextView row) {
        // Index 0 of getCompoundDrawables is the left drawable; its resource id identifies the
        // row's icon.
        return shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void listsThePairedDevicesAndConnectEndsShowingTheLevel() throws Exception {
        ShadowHeadsetDevice.pair(HEADSET, "Stand-in headset", new HeadsetStandIn(70));
        pair("00:11:22:33:44:66", "Phone", BluetoothClass.Device.PHONE_SMART);
        Activity activity = AppTestSupport.launch(app, new Intent()).get();
        Spinner spinner = activity.findViewById(R.id.spinnerHeadsets);
        // Two bonded devices sit at positions 1 and 2, after the entry at position 0.
        assertEquals(3, spinner.getCount());
        // The bonded set has no fixed order, so the headset's position is searched for; 3 -
        // headset is then the other of positions 1 and 2, e.g. a headset at 2 puts the phone at 1.
        int headset = 1;
        while (!HEADSET.equals(((BtDeviceInfo) spinner.getItemAtPosition(headset)).address)) headset++;
        assertEquals(R.drawable.btico_handsfree, iconOf((TextView) spinner.getAdapter().getView(headset, null, spinner)));
        assertEquals(R.drawable.btico_phone, iconOf((TextView) spinner.getAdapter().getView(3 - headset, null, spinner)));
        assertEquals("Phone", ((TextView) spinner.getAdapter().getDropDownView(3 - headset, null, spinner)).getText());
        // With position 0 still selected, the click does not hide the button.
        activity.findViewById(R.id.connectButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connectButton).getVisibility());
        spinner.setSelection(headset);

        activity.findViewById(R.id.connectButton).performClick();
        // Robolectric only records started services, so the battery service has to be run here.
        AppTestSupport.runStartedServices(app);
        TextView level = activity.findViewById(R.id.t_status);
        AppTestSupport.waitFor(() -> "70%".contentEquals(level.getText()));
        assertEquals(R.drawable.batt_70, shadowOf(((ImageView) activity.findViewById(R.id.bluetoothIcon)).getDrawable()).getCreatedFromResId());
        assertTrue(((TextView) activity.findViewById(R.id.at_output)).getText().toString().contains("AT+BRSF"));
    }

    @Test
    public void batteryIconRanges() {
        assertEquals(R.drawable.batt_0, HeadsetBatteryFragment.getBatteryIcon(0));
        // 57 falls to batt_50, the step below it; values above 100 or below 0 get batt_unknown.
        assertEquals(R.drawable.batt_50, HeadsetBatteryFragment.getBatteryIcon(57));
        assertEquals(R.drawable.batt_100, HeadsetBatteryFragment.getBatteryIcon(100));
        assertEquals(R.drawable.batt_unknown, HeadsetBatteryFragment.getBatteryIcon(110));
        assertEquals(R.drawable.batt_unknown, HeadsetBatteryFragment.getBatteryIcon(-1));
    }

    @Test
    public void entriesOfAHandsFreeHeadsetAPhoneAndAKeyboard() {
        ShadowHeadsetDevice.pair(HEADSET, "Stand-in headset", new HeadsetStandIn(70));
        pair("00:11:22:33:44:66", "Phone", BluetoothClass.Device.PHONE_SMART, BluetoothUuids.UUID_111F, BluetoothUuids.UUID_110A);
        pair("00:11:22:33:44:77", "Keyboard", BluetoothClass.Device.PERIPHERAL_KEYBOARD, BluetoothUuids.UUID_1124);
        // Entries are matched by name because the bonded set has no fixed order; anything other
        // than Phone or Keyboard is the headset.
        for (BtDeviceInfo entry : new HeadsetBatteryFragment().loadBondedDevices("")) {
            if (entry.name.equals("Phone")) {
                assertEquals("PHONE", entry.description);
                assertEquals(R.drawable.btico_phone, entry.iconRes);
                // Advertised UUIDs alone leave the phone's profileFlags at 0.
                assertEquals(0, entry.profileFlags);
            } else if (entry.name.equals("Keyboard")) {
                assertEquals("KEYBOARD", entry.description);
                assertEquals(R.drawable.btico_kbd, entry.iconRes);
                assertEquals(0, entry.profileFlags);
            } else {
                assertTrue(entry.description.contains("Hands-Free (HFP)"));
                assertTrue(entry.description.contains("Headset (HSP)"));
                assertTrue(entry.description.contains("Advanced Audio Distribution (A2DP)"));
                assertEquals(R.drawable.btico_handsfree, entry.iconRes);
                assertEquals(2, entry.profileFlags);
            }
        }
    }
}
