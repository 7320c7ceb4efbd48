/*
 * Tests the chain of WorkManager runs that BatteryRecorder starts. Each test sets the shadow
 * adapter's headset profile state and matching preferences, starts the recorder, and idles the
 * main looper so the first request runs to SUCCEEDED. The static BatteryRecorder.workRequestId is
 * the shared state the tests read: a run either replaces it with a follow-up request or leaves it
 * as it was. A connected headset must start BatteryBTService for the saved address and enqueue a
 * TimerWorker 10 minutes out. With nothing connected, no service starts and the id stays the same.
 */
package mag.com.test.headset.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import java.util.UUID;

import mag.com.test.headset.AppTestSupport;
import mag.com.test.headset.batt.service.BatteryBTService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import recorder.BatteryRecorder;

@RunWith(RobolectricTestRunner.class)
public class TimerWorkerTest {
    /**
     * JUnit makes a new instance for every test, so this is fetched once per test.
     */
    private final Application app = AppTestSupport.app();

    private UUID runFirstRequest(boolean headsetConnected) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET,
                headsetConnected ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("batt_time_up", 2)
                .putBoolean("connectHeadset", headsetConnected).putString("btHeadAddress", "00:11:22:33:44:55").commit();
        new BatteryRecorder(app).start();
        // Read before the looper is idled, because the run may overwrite this static field with
        // the next request's id.
        UUID first = BatteryRecorder.workRequestId;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao()
                .getState(first.toString()));
        return first;
    }

    @Test
    public void aConnectedHeadsetIsMeasuredAndTheNextRunIsTenMinutesOut() {
        runFirstRequest(true);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BatteryBTService.class.getName(), service.getComponent().getClassName());
        assertEquals("00:11:22:33:44:55",
                ((BluetoothDevice) service.getParcelableExtra(BatteryBTService.EXTRA_DEVICE)).getAddress());
        WorkSpec next = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao()
                .getWorkSpec(BatteryRecorder.workRequestId.toString());
        assertEquals(WorkInfo.State.ENQUEUED, next.state);
        // 10 * 60 * 1000 = 600000 ms, the delay expected for the follow-up run.
        assertEquals(10 * 60 * 1000L, next.initialDelay);
        assertEquals(TimerWorker.class.getName(), next.workerClassName);
    }

    @Test
    public void withNothingConnectedTheChainEnds() {
        UUID first = runFirstRequest(false);
        // An unchanged id means the run enqueued no follow-up request.
        assertEquals(first, BatteryRecorder.workRequestId);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
