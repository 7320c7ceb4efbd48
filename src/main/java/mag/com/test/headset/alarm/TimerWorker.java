/*
 * Runs as a chain of one-shot WorkManager jobs that start BatteryBTService for the stored headset
 * address while a Bluetooth headset or A2DP link is recorded as connected. Each run may refresh
 * the connection flags from the adapter into shared preferences, then reloads the address,
 * interval and flags from there. If the interval preference is above 0 and a link is recorded, it
 * starts the service and enqueues the next run after the chosen delay. The chain ends as soon as a
 * run finds the interval at 0 or no link. The widget is refreshed on every run, and stopping the
 * work stops the service.
 */
package mag.com.test.headset.alarm;

import static android.os.Process.THREAD_PRIORITY_URGENT_AUDIO;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import recorder.BatteryRecorder;
import mag.com.test.headset.InfoWidgetBat;
import mag.com.test.headset.MainActivity;
import mag.com.test.headset.batt.service.BatteryBTService;

public class TimerWorker extends Worker {

    /**
     * These flags are static, so within one process they carry over from one worker instance to
     * the next and steer whether doWork queries the adapter.
     */
    private static boolean phoneConnected;
    public static boolean headsetConnected;
    int battTimeUp = 0;
    private static String headAddress;
    public static Context appContext;

    public TimerWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        appContext = context;
    }

    private void loadPreferences(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty address makes both startBatteryService and stopBatteryService do nothing.
        headAddress = sp.getString("btHeadAddress", "");
        battTimeUp = sp.getInt("batt_time_up", 0);
        phoneConnected = sp.getBoolean("connectPhone", false);
        headsetConnected = sp.getBoolean("connectHeadset", false);
    }


    public void saveConnectionState(Context context) {
        boolean phone = false;
        boolean headset = false;
        int state = 0;
        state = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
        // Only STATE_CONNECTED gives true; connecting or disconnecting leaves the flag false, the
        // same as disconnected.
        if (state != BluetoothProfile.STATE_DISCONNECTED) {
            headset = (state == BluetoothProfile.STATE_CONNECTED);
        }
        state = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.A2DP);
        if (state != BluetoothProfile.STATE_DISCONNECTED) {
            phone = (state == BluetoothProfile.STATE_CONNECTED);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("connectHeadset", headset);
        editor.putBoolean("connectPhone", phone);
        editor.apply();
    }

    public void startBatteryService(Context context) {
        // An empty stored address means no device was chosen, so nothing is started.
        if (!headAddress.equals("")) {
            try {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(headAddress);
                Intent extras = new Intent();
                // Android O and later use startForegroundService with an explicit component; older
                // releases use a plain startService with the same extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ComponentName service = new ComponentName(getApplicationContext().getPackageName(), BatteryBTService.class.getName());
                    extras.putExtra(BatteryBTService.EXTRA_DEVICE, device);
                    extras.putExtra("device.new", true);
                    getApplicationContext().startForegroundService(extras.setComponent(service));
                } else {
                    getApplicationContext().startService(new Intent(getApplicationContext(), BatteryBTService.class)
                            .putExtra(BatteryBTService.EXTRA_DEVICE, device).putExtra("device.new", true));
                }
            } catch (Exception e) {
            }
        }
    }

    public void stopBatteryService(Context context) {
        if (!headAddress.equals("")) {
            try {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(headAddress);
                // The extras only rebuild the start intent's shape; stopService acts on the
                // component, so one running instance is stopped.
                context.stopService(new Intent(context, BatteryBTService.class)
                        .putExtra(BatteryBTService.EXTRA_DEVICE, device).putExtra("device.new", true));
            } catch (Exception e) {
            }
        }
    }


    @NonNull
    @Override
    public Result doWork() {
        Process.setThreadPriority(THREAD_PRIORITY_URGENT_AUDIO);
        appContext = getApplicationContext();
        // When either flag is already true, the adapter is not queried and the flags come from the
        // stored preferences as they stand.
        if (!(headsetConnected | phoneConnected)) {
            saveConnectionState(appContext);
        }
        loadPreferences(appContext);
        if (battTimeUp > 0) {
            // With no recorded link, nothing is enqueued, which ends the chain until something
            // schedules this worker again.
            if (headsetConnected | phoneConnected) {
                MainActivity.flagReserved = false;
                MainActivity.flagEnabled = false;
                InfoWidgetBat.receiverReady = true;
                startBatteryService(appContext);
                // Values outside 1..5 keep 1200 seconds. The values 1..5 map to 3, 10, 20, 30 and
                // 60 minutes, as InfoWidgetBat.getTimeUpLabel names them.
                int delayTimer = 1200;
                switch (battTimeUp) {
                    case 1:
                        delayTimer = 180;
                        break;
                    case 2:
                        delayTimer = 600;
                        break;
                    case 3:
                        delayTimer = 1200;
                        break;
                    case 4:
                        delayTimer = 1800;
                        break;
                    case 5:
                        delayTimer = 3600;
                        break;
                }
                // For example, battTimeUp 2 gives a 600-second delay, so the next doWork runs
                // about ten minutes later and repeats these checks.
                OneTimeWorkRequest workRequest =
                        new OneTimeWorkRequest.Builder(TimerWorker.class).setInitialDelay(delayTimer, TimeUnit.SECONDS).build();
                // Only the id of the newest request in the chain is kept in this static field;
                // each run overwrites it.
                BatteryRecorder.workRequestId = workRequest.getId();
                WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);
            }
        }
        // The widget is refreshed even when the chain stops here.
        InfoWidgetBat.updateWidget(getApplicationContext());
        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Context context = getApplicationContext();
        stopBatteryService(context);
    }
}
