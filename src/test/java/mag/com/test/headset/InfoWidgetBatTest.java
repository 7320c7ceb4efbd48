package mag.com.test.headset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import mag.com.test.headset.batt.service.BatteryBTService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import standin.HeadsetStandIn;
import standin.ShadowHeadsetDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class InfoWidgetBatTest {
    private final Application app = AppTestSupport.app();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private int large;
    private int small;

    @Before
    public void placeBothWidgets() {
        ShadowHeadsetDevice.pair("00:11:22:33:44:55", "Stand-in headset", new HeadsetStandIn(70));
        // levelBT 110 lies outside 0 to 100, so both widgets start out showing ??.
        prefs.edit().putString("btHeadName", "Stand-in headset").putString("btHeadAddress", "00:11:22:33:44:55")
                .putInt("levelBT", 110).commit();
        // These statics are set so every test starts from the same state; isRunnedT goes false
        // while a fetch runs and back to true when it ends.
        InfoWidgetBat.isRunnedT = true;
        MainActivity.isActive = false;
        large = widgets.createWidget(InfoWidgetBat.class, R.layout.widget_tik);
        small = widgets.createWidget(InfoWidgetBatsmall.class, R.layout.widget_tik_small);
        // Robolectric enables only the first provider placed; the system enables each
        new InfoWidgetBatsmall().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
    }

    private String level(int widget) {
        return ((TextView) widgets.getViewFor(widget).findViewById(R.id.txtWidgetBattaryLevel)).getText().toString();
    }

    private void refresh(int widget) throws InterruptedException {
        widgets.getViewFor(widget).findViewById(R.id.btnWidgetBattaryRefresh).performClick();
        // The service start is not recorded at once after the click, so the test waits for it
        // before running it.
        AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        AppTestSupport.runStartedServices(app);
        AppTestSupport.waitFor(() -> level(large).equals("70%") && level(small).equals("70%"));
    }

    @Test
    public void eachWidgetsRefreshEndsShowingTheHeadsetsLevel() throws Exception {
        refresh(large);
        // Resetting levelBT to 110 and calling updateWidget turns the small widget back to ??, so
        // its own refresh below must bring 70% back.
        prefs.edit().putInt("levelBT", 110).commit();
        InfoWidgetBat.updateWidget(app);
        assertEquals("??", level(small));
        refresh(small);
    }

    @Test
    public void noReadingShowsQuestionMarksAndATapWhileFetchingIsIgnored() throws Exception {
        assertEquals("??", level(large));
        prefs.edit().putInt("levelBT", -1).commit();
        InfoWidgetBat.updateWidget(app);
        assertEquals("??", level(small));

        widgets.getViewFor(large).findViewById(R.id.btnWidgetBattaryRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap marks a fetch as running, which is what makes the next tap ignored.
        assertFalse(InfoWidgetBat.isRunnedT);
        widgets.getViewFor(large).findViewById(R.id.btnWidgetBattaryRefresh).performClick();
        AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Gives a second start time to appear; after removing the first, none must be left.
        Thread.sleep(1500);
        shadowOf(app).getNextStartedService();
        assertNull(shadowOf(app).getNextStartedService());

        // A level broadcast with progress -1 ends the fetch without a reading: isRunnedT returns
        // to true while the display and levelBT keep 110.
        app.sendBroadcast(new Intent("mag.com.battery.Level").putExtra("btMessage", 7577).putExtra("progress", -1));
        AppTestSupport.waitFor(() -> InfoWidgetBat.isRunnedT);
        assertEquals("??", level(large));
        assertEquals(110, prefs.getInt("levelBT", 0));
    }

    @Test
    public void aMeasurementWithoutATapRedrawsBothWidgets() throws Exception {
        // The small widget's provider has a receiver registered for the level broadcast, found
        // through the receiver's enclosing class.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("mag.com.battery.Level")).stream()
                .anyMatch(receiver -> receiver.getClass().getEnclosingClass() == InfoWidgetBatsmall.class));
        // Starting the service directly, with no tap, must still update both widgets.
        app.startService(new Intent(app, BatteryBTService.class).putExtra(BatteryBTService.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        AppTestSupport.runStartedServices(app);
        AppTestSupport.waitFor(() -> level(large).equals("70%") && level(small).equals("70%"));
    }

    @Test
    public void timeUpLabels() {
        // batt_time_up index i selects labels[i], from 0 for OFF to 5 for 60 min.
        String[] labels = { "OFF", "3 min.", "10 min.", "20 min.", "30 min.", "60 min." };
        for (int i = 0; i < labels.length; i++) {
            prefs.edit().putInt("batt_time_up", i).commit();
            assertEquals(labels[i], InfoWidgetBat.getTimeUpLabel(app));
        }
    }
}
