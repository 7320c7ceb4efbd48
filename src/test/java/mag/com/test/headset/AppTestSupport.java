/*
 * Stands in for the system around the app under Robolectric so tests can run it end to end. app
 * prepares the application and a WorkManager, and launch starts the launcher activity.
 * runStartedServices runs battery services the app has started, and waitFor polls the main looper.
 * Tests call app first, since it installs the WorkManager instance that the app then finds.
 */
package mag.com.test.headset;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.function.BooleanSupplier;

import mag.com.test.headset.batt.service.BatteryBTService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Does what the system does for the app under Robolectric: permissions, WorkManager's start, launching, services. */
public final class AppTestSupport {
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front because the shadow application reports permissions as denied until they
        // are granted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        // the manifest's InitializationProvider starts WorkManager on a device; a fresh one for each test
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run)
                .setTaskExecutor(Runnable::run).setDefaultProcessName(app.getPackageName()).build();
        // Runnable::run executes WorkManager's work and internal tasks on the calling thread, and
        // setDelegate makes WorkManager.getInstance return this new instance instead of any left
        // from an earlier test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        return app;
    }

    /** Starts the activity that the launcher's MAIN/LAUNCHER intent resolves to, with the extras given. */
    public static ActivityController<? extends MainActivity> launch(Application app, Intent extras) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity returns null when no launcher activity matches, and the next line would
        // then fail with NullPointerException.
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name).putExtras(extras);
        // asSubclass throws ClassCastException unless the launcher activity extends MainActivity;
        // setup takes it to the resumed, visible state.
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(MainActivity.class), main).setup();
    }

    /** Runs the battery services that the app has started so far, as the system would. */
    public static void runStartedServices(Application app) {
        // getNextStartedService removes each intent it returns, so starts of other services are
        // dropped and the loop ends once the queue is empty; a matching service is created and
        // given a start with flags 0 and start id 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (BatteryBTService.class.getName().equals(intent.getComponent().getClassName()))
                Robolectric.buildService(BatteryBTService.class, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the main looper until the condition holds; the measurement and the widgets' timer run on threads of their own. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten seconds, polled every 20 ms: idle runs whatever background threads have posted to
        // the main looper, and sleep gives them time to post more.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
