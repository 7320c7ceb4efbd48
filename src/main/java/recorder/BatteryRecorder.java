/*
 * start replaces any running chain with a fresh one-time TimerWorker request and records that
 * request's id in the static field that TimerWorker keeps current.
 */
package recorder;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.UUID;

import mag.com.test.headset.alarm.TimerWorker;

/**
 * Starts the timed measuring: TimerWorker's first run, which enqueues each next one itself.
 */
public class BatteryRecorder {
    /** The newest request of the chain; TimerWorker sets it on every run. */
    public static UUID workRequestId;
    private final Context context;

    public BatteryRecorder(Context context) {
        this.context = context;
    }

    public void start() {
        WorkManager workManager = WorkManager.getInstance(context);
        // A chain that runs already is ended, so that only one measures.
        if (workRequestId != null) {
            workManager.cancelWorkById(workRequestId);
        }
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(TimerWorker.class).build();
        // The id is stored before enqueueing, and being static it holds only within this process.
        workRequestId = workRequest.getId();
        workManager.enqueue(workRequest);
    }
}
