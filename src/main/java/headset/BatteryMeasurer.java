/*
 * Measures one device per start call, on a thread of its own. measure opens an RFCOMM socket to
 * the device's hands-free, headset or serial-port record. exchange then answers AT commands until
 * reportedLevel finds a level, and the listener hears progress from 0 to 90 before onMeasured. A
 * daemon timer closes the socket after TIME_LIMIT, which makes the blocked call fail. Every
 * failure goes through fail, which counts attempts on the RemoteDevice.
 */
package headset;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import bluetooth.RemoteDevice;
import mag.com.test.headset.MainActivity;
import mag.com.test.headset.batt.service.BatteryBTService;

/**
 * Asks a headset for its battery level over RFCOMM: the phone plays the hands-free audio gateway,
 * answers the headset's AT commands and waits for the headset to report its level.
 */
public class BatteryMeasurer implements Measurer {
    private static final int ERROR_CONNECT = 3;
    private static final int ERROR_CLOSED = 4;
    private static final int ERROR_TIME_LIMIT = 5;
    /** Reported after the last attempt failed; the service does not restart on it. */
    private static final int ERROR_GAVE_UP = 6;
    private static final int ATTEMPTS = 3;
    /**
     * Milliseconds for the whole attempt, covering connect and the command exchange together.
     */
    private static final long TIME_LIMIT = 30000;
    /** Three-way calling and HF indicators, so that the headset may report with AT+BIEV. */
    private static final int GATEWAY_FEATURES = 0x401;
    /**
     * AT+CIND? answers are positional in this order, so INDICATOR_VALUES gives service 1, signal 5
     * and battchg 5, with no call or call setup active.
     */
    private static final String INDICATORS = "+CIND: (\"service\",(0,1)),(\"call\",(0,1)),(\"callsetup\",(0-3)),"
            + "(\"callheld\",(0-2)),(\"signal\",(0-5)),(\"roam\",(0,1)),(\"battchg\",(0-5))";
    private static final String INDICATOR_VALUES = "+CIND: 1,0,0,0,5,0,5";

    private final Context context;
    private final StatusListener listener;
    private volatile BluetoothSocket socket;
    /**
     * Written by the timer thread and read in measure's catch, where it takes precedence over the
     * connected flag when choosing the error code.
     */
    private volatile boolean timedOut;

    /**
     * The flag has no meaning.
     */
    public BatteryMeasurer(Context context, StatusListener listener, boolean unused) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void start(final RemoteDevice device) {
        listener.onProgress(device, 0);
        new Thread(() -> measure(device)).start();
    }

    private void measure(RemoteDevice device) {
        final Thread worker = Thread.currentThread();
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timedOut = true;
                // Closing the socket makes a blocked connect or readLine throw, and the interrupt
                // covers any other wait; either way the worker lands in the catch.
                close();
                worker.interrupt();
            }
        }, TIME_LIMIT);
        boolean connected = false;
        int level;
        try {
            // Hands-free is preferred over headset, and a device offering neither is tried on the
            // serial-port UUID.
            UUID uuid = device.isHandsfree() ? BatteryBTService.uuidHandsfree
                    : device.isHeadset() ? BatteryBTService.uuidHeadset : BatteryBTService.uuidSerialPort;
            socket = device.getDevice().createRfcommSocketToServiceRecord(uuid);
            listener.onProgress(device, 20);
            socket.connect();
            connected = true;
            listener.onProgress(device, 25);
            level = exchange(device);
        } catch (Exception e) {
            timer.cancel();
            close();
            // For example, connect throwing gives 3, and a failed read or an ended stream after
            // connecting gives 4. Any failure after the timer fired gives 5.
            fail(device, timedOut ? ERROR_TIME_LIMIT : connected ? ERROR_CLOSED : ERROR_CONNECT);
            return;
        }
        timer.cancel();
        listener.onProgress(device, 70);
        listener.onProgress(device, 90);
        close();
        // A success ends the run of failures, so the next failure counts from one again.
        device.clearFailures();
        listener.onMeasured(device, level);
    }

    /**
     * Answers the headset's commands until it reports its level, and returns that level.
     */
    private int exchange(RemoteDevice device) throws IOException {
        // readLine ends a line at CR, LF or CRLF, so each CR-terminated command comes out as one
        // line, and the empty pieces are skipped below.
        BufferedReader headset = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
        OutputStream out = socket.getOutputStream();
        String line;
        while ((line = headset.readLine()) != null) {
            if (line.isEmpty()) {
                continue;
            }
            context.sendBroadcast(new Intent("mag.com.battery.Level").setPackage(context.getPackageName())
                    .putExtra("btMessage", 4574).putExtra("atcommands", line));
            if (line.startsWith("AT+BRSF")) {
                listener.onProgress(device, 50);
                send(out, "+BRSF: " + GATEWAY_FEATURES);
            } else if (line.startsWith("AT+CIND=?")) {
                send(out, INDICATORS);
            } else if (line.startsWith("AT+CIND?")) {
                send(out, INDICATOR_VALUES);
            } else if (line.startsWith("AT+CHLD=?")) {
                send(out, "+CHLD: (0,1,2,3)");
            } else if (line.startsWith("AT+XAPL")) {
                send(out, "+XAPL=iPhone,2");
            }
            // OK follows every command, known or not, after any specific answer above, because
            // each AT command needs a final result.
            send(out, "OK");
            if (line.startsWith("AT+CMER")) {
                listener.onProgress(device, 60);
                if (MainActivity.flagEnabled) {
                    send(out, "RING");
                }
            }
            // The level is checked only after OK has gone out, so the headset is acknowledged
            // before the socket is closed.
            int level = reportedLevel(line);
            if (level >= 0) {
                return level;
            }
        }
        // A stream that ends before any level is a failure, and since the socket had connected it
        // is reported as 4.
        throw new EOFException();
    }

    /**
     * The level that the line reports: Apple's AT+IPHONEACCEV key 1 (0 to 9) or the HF indicator
     * 2 of AT+BIEV (0 to 100); -1 when it reports none.
     */
    private static int reportedLevel(String line) {
        // For example, "AT+IPHONEACCEV=2,1,3,2,0" leaves 2,1,3,2,0. The leading count is skipped,
        // and the pair 1,3 gives (3+1)*10 = 40. A non-number throws NumberFormatException, which
        // measure reports as 4.
        if (line.startsWith("AT+IPHONEACCEV=")) {
            String[] values = line.substring(15).split(",");
            for (int i = 1; i + 1 < values.length; i += 2) {
                if (values[i].equals("1")) {
                    return (Integer.parseInt(values[i + 1]) + 1) * 10;
                }
            }
        } else if (line.startsWith("AT+BIEV=2,")) {
            // For example, "AT+BIEV=2,85" gives 85, taken as is.
            return Integer.parseInt(line.substring(10));
        }
        return -1;
    }

    private static void send(OutputStream out, String response) throws IOException {
        out.write(("\r\n" + response + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Errors 3, 4 and 5 make the service try again, so the third failed attempt in a row ends
     * with progress -1 and an error that does not, and the count starts afresh.
     */
    private void fail(RemoteDevice device, int code) {
        // For example, the first and second failures pass their own code on. The third clears the
        // count, reports 6 and sets progress to -1.
        if (device.addFailure() < ATTEMPTS) {
            listener.onError(device, code);
            return;
        }
        device.clearFailures();
        listener.onError(device, ERROR_GAVE_UP);
        listener.onProgress(device, -1);
    }
}
