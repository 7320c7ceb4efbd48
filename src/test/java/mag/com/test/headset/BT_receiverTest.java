/*
 * Checks that a headset connection broadcast reaches the app's receiver and is remembered. The
 * receiver stores the flag and address in default SharedPreferences and in
 * BT_receiver.headsetAddress. The already open battery screen's spinner then moves its selection
 * to that headset.
 */
package mag.com.test.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import device.BtDeviceInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.HeadsetStandIn;
import standin.ShadowHeadsetDevice;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class BT_receiverTest {
    @Test
    public void aConnectingHeadsetIsStoredAndSelectedOnTheBatteryScreen() throws Exception {
        Application app = AppTestSupport.app();
        BluetoothDevice headset = ShadowHeadsetDevice.pair("00:11:22:33:44:55", "Stand-in headset", new HeadsetStandIn(70));
        MainActivity activity = AppTestSupport.launch(app, new Intent()).get();
        Spinner spinner = activity.findViewById(R.id.spinnerHeadsets);
        // Nothing is selected yet: position 0 is the entry before the bonded devices.
        assertEquals(0, spinner.getSelectedItemPosition());

        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        // sendBroadcast only queues delivery on the main looper, so idling is needed before the
        // receiver's effects can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("connectHeadset", false));
        assertEquals("00:11:22:33:44:55", prefs.getString("btHeadAddress", ""));
        assertEquals("00:11:22:33:44:55", BT_receiver.headsetAddress);
        // The screen was open before the broadcast, so this shows the change reaching a live
        // spinner and not just a fresh launch.
        assertEquals("00:11:22:33:44:55", ((BtDeviceInfo) spinner.getSelectedItem()).address);
    }
}
