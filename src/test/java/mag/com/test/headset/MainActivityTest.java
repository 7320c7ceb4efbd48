package mag.com.test.headset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Spinner;

import java.util.Arrays;

import device.BtDeviceInfo;
import mag.com.test.headset.ui.CustomPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import standin.HeadsetStandIn;
import standin.ShadowHeadsetDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class MainActivityTest {
    @Test
    public void theLauncherOpensTheBatteryPageWithThePairedDevicesAndKeystartThreeTheHistory() throws Exception {
        Application app = AppTestSupport.app();
        ShadowHeadsetDevice.pair("00:11:22:33:44:55", "Stand-in headset", new HeadsetStandIn(70));
        MainActivity activity = AppTestSupport.launch(app, new Intent()).get();
        assertEquals(0, ((CustomPager) activity.findViewById(R.id.pager)).getCurrentItem());
        Spinner spinner = activity.findViewById(R.id.spinnerHeadsets);
        assertEquals(2, spinner.getCount());
        assertEquals("Stand-in headset", ((BtDeviceInfo) spinner.getItemAtPosition(1)).name);

        // Launched again in the same test, now with keystart set to 3, the activity must open on
        // page 1 instead of page 0.
        activity = AppTestSupport.launch(app, new Intent().putExtra("keystart", 3)).get();
        assertEquals(1, ((CustomPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void grantingBluetoothOnTheFirstStartListsThePairedHeadsets() throws Exception {
        Application app = AppTestSupport.app();
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ActivityController<? extends MainActivity> controller = AppTestSupport.launch(app, new Intent());
        // Denied and with nothing paired yet, the spinner holds no entries at all, not even the
        // one seen at position 0 in the first test, and the first permission the activity asks for
        // is BLUETOOTH_CONNECT.
        assertEquals(0, ((Spinner) controller.get().findViewById(R.id.spinnerHeadsets)).getCount());
        String[] asked = shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked[0]);

        // Robolectric does not enforce the permission: the headset is paired now, as getBondedDevices shows it only then
        ShadowHeadsetDevice.pair("00:11:22:33:44:55", "Stand-in headset", new HeadsetStandIn(70));
        shadowOf(app).grantPermissions(asked);
        // The grant is delivered by hand as an all-granted array the length of the request, with
        // request code 1. The main looper is then idled so that work posted from the result runs
        // before the count of 2 is read.
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        controller.get().onRequestPermissionsResult(1, asked, granted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((Spinner) controller.get().findViewById(R.id.spinnerHeadsets)).getCount());
    }
}
