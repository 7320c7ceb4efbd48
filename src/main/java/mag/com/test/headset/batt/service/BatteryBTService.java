/*
 * Measures the battery level of a Bluetooth device on each start request and publishes the result.
 * onStartCommand takes the device from EXTRA_DEVICE and passes it to startMeasurement. That method
 * wraps the device in a RemoteDevice kept in a lock-guarded list and starts a BatteryMeasurer
 * whose MeasureCallback reports back. Progress and results go out as broadcasts on two actions.
 * Each result is stored in preferences and added to a history of up to ten chart points. On
 * Android O and later the service runs in the foreground with a notification, and a reported level
 * ends the service.
 */
package mag.com.test.headset.batt.service;

import static android.os.Process.THREAD_PRIORITY_URGENT_AUDIO;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import headset.BatteryMeasurer;
import headset.Measurer;
import headset.StatusListener;

import bluetooth.RemoteDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BatteryBTService extends Service {
    public static final UUID uuidHeadset = UUID.fromString("00001108-0000-1000-8000-00805F9B34FB");
    public static final UUID uuidHandsfree = UUID.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    public static final UUID uuidAvrcpTarget = UUID.fromString("0000110C-0000-1000-8000-00805F9B34FB");
    public static final UUID uuidSerialPort = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final UUID uuidSerialPortAlt = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid parcelAudioSink = ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid parcelAudioSource = ParcelUuid.fromString("0000110A-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid parcelHeadset = ParcelUuid.fromString("00001108-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid parcelHeadsetAg = ParcelUuid.fromString("00001112-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid parcelHandsfree = ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB");
    public static final ParcelUuid parcelHandsfreeAg = ParcelUuid.fromString("0000111F-0000-1000-8000-00805F9B34FB");
    /**
     * Values of the btMessage extra: MESSAGE marks progress broadcasts and MESSAGE_RES marks level
     * results, on both broadcast actions.
     */
    private static final int MESSAGE = 7577;
    private static final int MESSAGE_RES = 7576;
    // [BluetoothDevice device]
    public static final String EXTRA_DEVICE = "device.extra";
    // [boolean]
    public static final String EXTRA_DEVICE_NEW = "device.new";
    /**
     * The same id is used by startForeground and by the cancel in onDestroy.
     */
    private static final int NOTIFICATION_ID = 1435567;
    private static final String NOTIFICATIONS_STANDARD_ID = "bt_testring";
    public BluetoothProfile profileProxy;
    /**
     * Holds RemoteDevice entries matched by RemoteDevice.equals; reads and changes go through
     * deviceLock.
     */
    private volatile List deviceList = new ArrayList();
    private ReadWriteLock deviceLock = new ReentrantReadWriteLock();
    /**
     * Set by the MeasureCallback constructor, so it is filled once createMeasurer has run.
     */
    BatteryBTService owner;
    /**
     * Set in onStartCommand; onMeasured reads preferences through it, so a start request must come
     * before any result.
     */
    public Context serviceContext;


    /**
     * Returns the stored entry equal to the device, adding a new wrapper when there is none.
     */
    private RemoteDevice findOrAddDevice(BluetoothDevice btDevice) {
        this.deviceLock.readLock().lock();
        this.deviceLock.readLock().unlock();
        this.deviceLock.writeLock().lock();
        // A fresh wrapper is built first so contains and indexOf can look it up by equals; when an
        // equal entry exists, the stored one is returned instead, keeping its measuring and
        // blocked state across calls.
        RemoteDevice result = new RemoteDevice(btDevice);
        try {
            if (!this.deviceList.contains(result)) {
                this.deviceList.add(result);
            }
            result = (RemoteDevice) this.deviceList.get(this.deviceList.indexOf(result));
        } catch (Throwable e) {
            // failures of the device list are ignored; the new device is returned anyway
        }
        this.deviceLock.writeLock().unlock();
        return result;
    }

    private void shiftHistory(Context context) {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Copies slots 1 to 10 down to 0 to 9, which drops the oldest slot 0; slot 10 is
            // normally absent, so slot 9 gets 0 and empty strings until recordLevel overwrites it.
            for (int i = 0; i < 10; i++) {
                int indLeft = i + 1;
                int valueL = sharedPref.getInt("paramL" + String.valueOf(indLeft), 0);
                int valueT = sharedPref.getInt("paramT" + String.valueOf(indLeft), 0);
                String sDate = sharedPref.getString("paramSDate" + String.valueOf(indLeft), "");
                String sTime = sharedPref.getString("paramStime" + String.valueOf(indLeft), "");
                editor.putInt("paramL" + String.valueOf(i), valueL);
                editor.putInt("paramT" + String.valueOf(i), valueT);
                editor.putString("paramStime" + String.valueOf(i), sTime);
                editor.putString("paramSDate" + String.valueOf(i), sDate);
            }
            // All moves are applied together through one editor.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Measurer createMeasurer(RemoteDevice device) {
        // Headset, handsfree and audio devices all get the same BatteryMeasurer; each call also
        // creates a new MeasureCallback, which sets owner.
        return new BatteryMeasurer(getApplicationContext(), new MeasureCallback(this), false);
    }

    private void startMeasurement(BluetoothDevice btDevice) {

        RemoteDevice device = findOrAddDevice(btDevice);
        // This first check runs without the lock; isMeasuring is checked again once the write lock
        // is held.
        if (device.isMeasuring() || device.isBlocked()) {
            return;
        }
        deviceLock.writeLock().lock();
        try {
            if (!device.isMeasuring()) {
                // Progress 5 and level -1 mark a measurement as started with no reading yet.
                device.setProgress(5);
                device.setLevel(-1);
                device.setBusy(true);
                Measurer measurer = null;
                if (device.isHeadset()) {
                    measurer = createMeasurer(device);
                } else if (device.isHandsfree()) {
                    measurer = createMeasurer(device);
                } else if (device.isAudio()) {
                    measurer = createMeasurer(device);
                }
                if (measurer != null) {
                    measurer.start(device);
                } else {
                    device.setProgress(0);
                    device.setBusy(false);
                    Intent updateIntent = new Intent("mag.com.battery.Level");
                    try {
                        updateIntent.putExtra("btMessage", MESSAGE_RES);
                        updateIntent.putExtra("level", 110);
                        sendBroadcast(updateIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            // errors while starting a measurement are ignored
        }
        deviceLock.writeLock().unlock();
    }


    class MeasureCallback implements StatusListener {
        MeasureCallback(BatteryBTService batteryBTService) {
            // This raises the priority of the thread that builds the callback, which is the caller
            // of createMeasurer.
            Process.setThreadPriority(THREAD_PRIORITY_URGENT_AUDIO);
            owner = batteryBTService;
        }

        @Override
        public void onProgress(@NonNull RemoteDevice remoteDevice, int progress) {
            Log.d("Battery_BTService", "Progress measure battery: " + remoteDevice.getName() + ", " + progress);
            remoteDevice.setProgress(progress);
            // The same progress is sent on both actions, tagged MESSAGE, so listeners of either
            // one see it.
            Intent updateIntent = new Intent("mag.com.batt.Message");
            try {
                updateIntent.putExtra("btMessage", MESSAGE);
                updateIntent.putExtra("progress", progress);
                sendBroadcast(updateIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateIntent = new Intent("mag.com.battery.Level");
            try {
                updateIntent.putExtra("btMessage", MESSAGE);
                updateIntent.putExtra("progress", progress);
                sendBroadcast(updateIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMeasured(RemoteDevice remoteDevice, int level) {
            Process.setThreadPriority(THREAD_PRIORITY_URGENT_AUDIO);
            try {
                // The level and the time of the reading are stored first, and only then are they
                // recorded into the chart history.
                String tDate = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(serviceContext);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("levelBT", level);
                editor.putString("evenStime", tDate);
                editor.apply();
                // Runs before the broadcasts, so history preferences are already written when
                // listeners receive the level.
                recordLevel(serviceContext, level);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent updateIntent = new Intent("mag.com.batt.Message");
            try {
                updateIntent.putExtra("btMessage", MESSAGE_RES);
                updateIntent.putExtra("level", level);
                sendBroadcast(updateIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateIntent = new Intent("mag.com.battery.Level");
            try {
                updateIntent.putExtra("btMessage", MESSAGE_RES);
                updateIntent.putExtra("level", level);
                sendBroadcast(updateIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // One reading ends the service. The system then calls onDestroy, which cancels the
            // notification and closes the profile proxy.
            stopSelf();
        }

        @Override
        public void onError(RemoteDevice remoteDevice, int code) {
            // The write lock is reentrant, so the startMeasurement below can take it again, and
            // its read lock, while this thread holds it.
            owner.deviceLock.writeLock().lock();
            try {
                remoteDevice.setLevel(-1);
                remoteDevice.setProgress(0);
                remoteDevice.setBusy(false);
                // Only error codes 3, 4 and 5 start a new measurement of the same device; any
                // other code leaves it idle with level -1.
                if (code == 3 || code == 5 || code == 4) {
                    remoteDevice.setReported(false);
                    owner.startMeasurement(remoteDevice.getDevice());
                }
            } catch (Throwable e) {
                // errors while restarting are ignored
            }
            owner.deviceLock.writeLock().unlock();
        }

        @Override
        public void onCancelled(RemoteDevice remoteDevice) {
        }
    }


    protected void recordLevel(Context context, int levelBT) {
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A negative level writes no entry but clears tempDate, so the next entry gets a time
            // gap of 0 minutes.
            if (levelBT < 0) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putLong("tempDate", 0L);
                editor.apply();
                return;
            }
            // Heights use two thirds of the screen height split into 11 steps. For example, with
            // heightPixels 1800, y0 is 1200 and the step is 109; level 87 falls in band 8 and
            // gives 872, level 100 gives 1090 and level 5 gives 0.
            int y0 = getResources().getDisplayMetrics().heightPixels / 3 * 2;
            // nParamCount is the number of stored slots, so slots 0 to nParamCount-1 hold entries.
            int indPar = sharedPrefs.getInt("nParamCount", 0);
            // The first entry is always written, with a gap of 0.
            if (indPar == 0) {
                int newY = y0 / 11 * (levelBT / 10);
                int deltaTemp = 0;
                String tDate1 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                String tDate2 = new SimpleDateFormat("dd.MMM", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putLong("tempDate", System.currentTimeMillis());
                editor.putInt("paramL" + String.valueOf(indPar), newY);
                editor.putInt("paramT" + String.valueOf(indPar), deltaTemp);
                editor.putInt("nParamCount", indPar + 1);
                editor.putString("paramStime" + String.valueOf(indPar), tDate1);
                editor.putString("paramSDate" + String.valueOf(indPar), tDate2);
                editor.apply();
                return;
            } else {
                boolean stateSwitch = sharedPrefs.getBoolean("switch_ch", false);
                // read last param
                int lastY = sharedPrefs.getInt("paramL" + String.valueOf(indPar - 1), 0);
                int newY = y0 / 11 * (levelBT / 10);
                // Below ten entries nothing extra is needed; the band check below decides whether
                // a new slot is added.
                if (indPar < 10) {
                } else {
                    // With switch_ch set, a full history is frozen, and a reading in the last
                    // entry's band changes nothing. Otherwise the oldest entry is dropped and the
                    // new one goes to slot 9, which keeps the count at 10.
                    if (stateSwitch || lastY == newY) {
                        return;
                    } else {
                        shiftHistory(context);
                        indPar = 9;
                    }
                }
                // A reading in the same band as the last entry writes nothing and leaves tempDate
                // as it was, so the next gap counts from the last written entry.
                if (lastY != newY) {
                    long temp_date = sharedPrefs.getLong("tempDate", 0L);
                    int deltaTemp = 0;
                    if (temp_date > 0) {
                        // This is the whole minutes since the previous entry.
                        deltaTemp = (int) ((System.currentTimeMillis() - temp_date) / 60000);
                    }
                    String tDate1 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                    String tDate2 = new SimpleDateFormat("dd.MMM", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putLong("tempDate", System.currentTimeMillis());
                    editor.putInt("paramL" + String.valueOf(indPar), newY);
                    editor.putInt("paramT" + String.valueOf(indPar), deltaTemp);
                    editor.putInt("nParamCount", indPar + 1);
                    editor.putString("paramStime" + String.valueOf(indPar), tDate1);
                    editor.putString("paramSDate" + String.valueOf(indPar), tDate2);
                    editor.apply();
                    return;
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void onCreate() {
        super.onCreate();
        Process.setThreadPriority(THREAD_PRIORITY_URGENT_AUDIO);
        // Below Android O the service is started with startService and is not put in the
        // foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(
                    NOTIFICATIONS_STANDARD_ID,
                    "Bluetooth test",
                    NotificationManager.IMPORTANCE_DEFAULT
            ));
            Notification.Builder notification = new Notification.Builder(
                    this,
                    NOTIFICATIONS_STANDARD_ID
            );
            // From API 34 on, startForeground must be given a foreground service type, here
            // connected device.
            if (Build.VERSION.SDK_INT < 34) {
                startForeground(NOTIFICATION_ID, notification.build());
            } else {
                startForeground(NOTIFICATION_ID, notification.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            }
        } catch (Exception e) {
        }

    }

    public void onDestroy() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        // The HEADSET proxy is closed only when profileProxy has been set.
        if (profileProxy != null) {
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, profileProxy);
        }
        stopSelf();
        System.gc();
    }

    public ComponentName startForegroundService(Intent service) {
        return super.startForegroundService(service);
    }

    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set before any measurement so onMeasured has a context for preferences.
        serviceContext = this;
        BluetoothDevice btDevice = intent.getParcelableExtra(EXTRA_DEVICE);
        if (btDevice != null) {
            startMeasurement(btDevice);
        }
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service on its own; a new start request is needed.
        return START_NOT_STICKY;
    }

}
