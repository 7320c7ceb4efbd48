package mag.com.test.headset;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;

import device.BtDeviceInfo;
import mag.com.test.headset.ui.CustomPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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

        activity = AppTestSupport.launch(app, new Intent().putExtra("keystart", 3)).get();
        assertEquals(1, ((CustomPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
