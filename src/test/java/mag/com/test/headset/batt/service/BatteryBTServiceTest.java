package mag.com.test.headset.batt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import standin.HeadsetStandIn;
import standin.ShadowHeadsetDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHeadsetDevice.class)
public class BatteryBTServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        // Granted before every test; no test here covers the denied case.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Each Intent is stored whole, so values can later read any extra from it.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("mag.com.battery.Level"), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Only creates the service, passing the device under device.extra with device.new set to true.
     * onStartCommand runs when a test calls startCommand, so one service can be started several
     * times.
     */
    private ServiceController<BatteryBTService> service(BluetoothDevice device) {
        return Robolectric.buildService(BatteryBTService.class, new Intent(app, BatteryBTService.class)
                .putExtra("device.extra", device).putExtra("device.new", true)).create();
    }

    /** Idles the main looper until a broadcast carries extra with value; returns all values of extra. */
    private List<Object> await(String extra, Object value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            assertTrue("no " + extra + " " + value + " in " + values(extra), System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!values(extra).contains(value));
        return values(extra);
    }

    private List<Object> values(String extra) {
        List<Object> values = new ArrayList<>();
        for (Intent intent : broadcasts) {
            if (intent.hasExtra(extra)) {
                values.add(intent.getExtras().get(extra));
            }
        }
        return values;
    }

    @Test
    public void measuresPairedHeadset() throws Exception {
        BatteryBTService service = service(ShadowHeadsetDevice.pair(ADDRESS, "Headset", new HeadsetStandIn(70))).startCommand(0, 1).get();
        assertEquals(List.of(70), await("level", 70));
        // One successful measurement broadcasts exactly these progress values, in this order.
        assertEquals(List.of(0, 20, 25, 50, 60, 70, 90), values("progress"));
        assertEquals(List.of("AT+BRSF=274", "AT+CIND=?", "AT+CIND?", "AT+CMER=3,0,0,1", "AT+CHLD=?", "AT+BIND=2", "AT+BIEV=2,70"),
                values("atcommands"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(70, prefs.getInt("levelBT", -1));
        // One measurement adds exactly one history entry.
        assertEquals(1, prefs.getInt("nParamCount", 0));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void startsOneMeasurementForAMatchingDevice() throws Exception {
        BluetoothDevice speaker = ShadowHeadsetDevice.pair("00:11:22:33:44:66", "Speaker", new HeadsetStandIn(50));
        // With no UUIDs, the speaker lacks the profiles that pair() sets. It is answered with
        // level 110 and no progress steps, as the check after the second service shows.
        shadowOf(speaker).setUuids(new ParcelUuid[0]);
        service(speaker).startCommand(0, 1);
        assertEquals(List.of(110), await("level", 110));

        // Two starts of one service for the same headset still produce only one progress sequence,
        // so the second start does not begin a second measurement.
        service(ShadowHeadsetDevice.pair(ADDRESS, "Headset", new HeadsetStandIn(70))).startCommand(0, 1).startCommand(0, 2);
        await("level", 70);
        assertEquals(List.of(0, 20, 25, 50, 60, 70, 90), values("progress"));
    }

    @Test
    public void givesUpAfterThreeHangUps() throws Exception {
        service(ShadowHeadsetDevice.pair(ADDRESS, "Headset", HeadsetStandIn.hangingUp())).startCommand(0, 1);
        assertEquals(List.of(0, 20, 25, 50, 60, 0, 20, 25, 50, 60, 0, 20, 25, 50, 60, -1), await("progress", -1));
        assertEquals(List.of(), values("level"));
    }

    @Test
    public void recordLevelKeepsTheHistory() {
        BatteryBTService service = Robolectric.setupService(BatteryBTService.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Pixel height of one level step: two thirds of the screen height divided by 11, in
        // integer steps. For example, 800 px gives 800/3 = 266, times 2 = 532, divided by 11 = 48.
        int step = app.getResources().getDisplayMetrics().heightPixels / 3 * 2 / 11;
        service.recordLevel(app, 70);
        service.recordLevel(app, 75);
        // Two readings in quick succession leave a single entry, stored as 7 * step for a level in
        // the 70s.
        assertEquals(1, prefs.getInt("nParamCount", 0));
        assertEquals(7 * step, prefs.getInt("paramL0", 0));
        // Backdating tempDate by 75 minutes makes the next reading a new entry, and paramT1 then
        // holds 75.
        prefs.edit().putLong("tempDate", System.currentTimeMillis() - 75 * 60000).apply();
        service.recordLevel(app, 60);
        assertEquals(75, prefs.getInt("paramT1", 0));

        SharedPreferences.Editor editor = prefs.edit().putInt("nParamCount", 10);
        for (int i = 0; i < 10; i++) {
            editor.putInt("paramL" + i, i * step);
        }
        editor.apply();
        // With the history full at 10 entries (paramL i = i * step), a new reading of 55 shifts
        // everything down one place. paramL0 takes the old paramL1, which is step, paramL9 becomes
        // 5 * step, and the count stays at 10.
        service.recordLevel(app, 55);
        assertEquals(List.of(10, step, 5 * step), List.of(prefs.getInt("nParamCount", 0), prefs.getInt("paramL0", 0), prefs.getInt("paramL9", 0)));
        // A second reading right after changes nothing: no further shift takes place.
        service.recordLevel(app, 57);
        assertEquals(List.of(10, step, 5 * step), List.of(prefs.getInt("nParamCount", 0), prefs.getInt("paramL0", 0), prefs.getInt("paramL9", 0)));

        prefs.edit().putBoolean("switch_ch", true).apply();
        // With switch_ch on, a reading of 20 leaves the stored history as it was.
        service.recordLevel(app, 20);
        assertEquals(List.of(step, 5 * step), List.of(prefs.getInt("paramL0", 0), prefs.getInt("paramL9", 0)));
    }
}
