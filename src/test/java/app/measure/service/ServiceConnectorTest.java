/*
 * Tests ServiceConnector against a service object that records each call in service.calls, as a
 * list of its name and arguments, and holds its own lock while running. Each test queues work,
 * calls drain before reading calls, and reads answers through answer. Together the tests cover
 * ordering, timestamps, saved state, failures, a disabled connector, ResultHolder and the binder
 * path.
 */
package app.measure.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.MeasurementServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectorTest
{
    private final Application application = RuntimeEnvironment.getApplication();
    private final MeasurementServiceStandIn service = new MeasurementServiceStandIn();
    private final ServiceConnector connector = new ServiceConnector(application, service);

    // Fails when nothing answered the holder before the wait ran out.
    private static Bundle answer(ResultHolder holder)
    {
        long start = System.nanoTime();
        Bundle bundle = holder.awaitResult(5000);
        // The wait allows 5 seconds but anything over 4 fails, so a holder that timed out with
        // null cannot pass as an answered null.
        assertTrue(System.nanoTime() - start < 4_000_000_000L);
        return bundle;
    }

    // Returns once every task queued before it has run.
    private static void drain(ServiceConnector connector)
    {
        ResultHolder holder = new ResultHolder();
        // The single executor runs tasks in queue order, so once this last task has answered,
        // every earlier task has run.
        connector.requestResult(holder);
        answer(holder);
    }

    // While the test holds the stand-in's lock, the first call blocks the thread and the rest queue.
    @Test
    public void activityCallbacksSendTheElapsedTimeOfQueueing()
    {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        long queued;
        synchronized (service)
        {
            controller.create().start();
            queued = SystemClock.elapsedRealtime();
            // Under Robolectric the clock moves only when told to, so sleep advances
            // elapsedRealtime by exactly 1000 and resume is stamped queued + 1000.
            SystemClock.sleep(1000);
            controller.resume();
        }
        drain(connector);
        Activity activity = controller.get();
        // onActivityCreated carries a null Bundle because there was no saved state, and
        // requestResult comes last, from drain.
        assertEquals(Arrays.asList(
                Arrays.asList("onActivityCreated", activity, null, queued),
                Arrays.asList("onActivityStarted", activity, queued),
                Arrays.asList("onActivityResumed", activity, queued + 1000),
                Arrays.asList("requestResult")), service.calls);
    }

    @Test
    public void eventWithoutTimestampSendsTheTimeOfQueueing() throws InterruptedException
    {
        long before;
        long after;
        synchronized (service)
        {
            connector.logEvent("first", "app", null, false, false, 5L);
            before = System.currentTimeMillis();
            // The worker is blocked on the lock, so the null timestamp can fall between before and
            // after only if it was taken when logEvent queued the task, not 20 ms later when it
            // ran.
            connector.logEvent("open", "app", null, true, false, null);
            after = System.currentTimeMillis();
            Thread.sleep(20);
        }
        drain(connector);
        assertEquals(Arrays.asList("logEvent", "first", "app", null, false, false, 5L), service.calls.get(0));
        // Index 6 of the recorded list is the timestamp, after the name and five arguments.
        long sent = (Long) service.calls.get(1).get(6);
        assertTrue(before <= sent && sent <= after);
    }

    @Test
    public void propertySetIsReadBack()
    {
        // The two tasks run in queue order, so the property is set before it is read back.
        connector.setUserProperty("plan", "app", "gold", true);
        ResultHolder holder = new ResultHolder();
        connector.getUserProperties("app", "", false, holder);
        assertEquals("gold", answer(holder).getString("plan"));
    }

    // A new activity gets back only the service's part of the saved state.
    @Test
    public void savedStateMergesTheServiceAnswer()
    {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        drain(connector);
        Bundle state = new Bundle();
        state.putString("kept", "yes");
        controller.saveInstanceState(state);
        assertEquals("yes", state.getString("kept"));
        // The service's answer is nested under its own key, beside what the activity saved.
        assertEquals(Activity.class.getName(), state.getBundle("com.google.app_measurement.screen_service").getString("name"));

        Activity activity = Robolectric.buildActivity(Activity.class).create(state).get();
        drain(connector);
        // Second to last, because drain's requestResult comes after the new activity's created
        // call.
        List<Object> created = service.calls.get(service.calls.size() - 2);
        assertEquals(activity, created.get(1));
        // Only the service's key is passed on; the activity's own "kept" entry is left out.
        assertEquals(Collections.singleton("com.google.app_measurement.screen_service"), ((Bundle) created.get(2)).keySet());
    }

    @Test
    public void failedCallIsReportedAndAnswersNull()
    {
        SecurityException failure = new SecurityException("down");
        MeasurementServiceStandIn failing = new MeasurementServiceStandIn()
        {
            @Override
            public synchronized void sendBundle(Bundle params, ResultCallback callback, long time)
            {
                // Throws instead of recording, so the first recorded call is the error log.
                throw failure;
            }
        };
        ServiceConnector connector = new ServiceConnector(application, failing);
        ResultHolder holder = new ResultHolder();
        connector.sendBundle(new Bundle(), holder);
        // The failed call still answers its holder with null, within the time limit.
        assertNull(answer(holder));
        // The error log is queued after the failed task, so drain waits for it too.
        drain(connector);
        assertEquals(Arrays.asList("logMessage", 5, "Error with data collection", failure, null, null), failing.calls.get(0));
    }

    @Test
    public void connectorWithoutServiceAnswersNull()
    {
        ServiceConnector disabled = new ServiceConnector(application, null);
        // Every request that takes a holder is tried, and none may leave its holder waiting.
        ResultHolder[] holders = {new ResultHolder(), new ResultHolder(), new ResultHolder(), new ResultHolder()};
        disabled.getAppInstanceId("app", holders[0]);
        disabled.getUserProperties("app", "", false, holders[1]);
        disabled.sendBundle(new Bundle(), holders[2]);
        disabled.requestResult(holders[3]);
        for (ResultHolder holder : holders)
        {
            assertNull(answer(holder));
        }
    }

    @Test
    public void resultHolderWaitsOnlyForAMissingResult()
    {
        Bundle id = new Bundle();
        id.putString("r", "id");
        ResultHolder answered = new ResultHolder();
        answered.onResult(id);
        // A holder answered before the wait returns at once, and castResult reads key r as the
        // given type.
        assertEquals("id", ResultHolder.castResult(answer(answered), String.class));
        // With no answer, the wait runs out after 10 ms and gives null.
        assertNull(new ResultHolder().awaitResult(10));
        Bundle number = new Bundle();
        number.putInt("r", 5);
        assertThrows(ClassCastException.class, () -> ResultHolder.castResult(number, String.class));
    }

    @Test
    public void bundleSentOverTheBinderReachesOnResult() throws RemoteException
    {
        Bundle bundle = new Bundle();
        bundle.putString("r", "sent");
        ResultHolder holder = new ResultHolder();
        // The holder is its own binder, so the transaction reaches its dispatchTransaction in
        // process, with code 1 and the Bundle written the way onResult reads it.
        new Sender(holder, holder.getInterfaceDescriptor()).send(bundle);
        assertEquals("sent", answer(holder).getString("r"));

        ResultHolder other = new ResultHolder();
        // A request under another interface descriptor is refused with SecurityException and never
        // reaches onResult.
        assertThrows(SecurityException.class, () -> new Sender(other, "other.Interface").send(bundle));
        assertNull(other.awaitResult(10));
    }

    private static final class Sender extends RemoteInterfaceProxy
    {
        Sender(IBinder binder, String descriptor)
        {
            super(binder, descriptor);
        }

        void send(Bundle bundle) throws RemoteException
        {
            Parcel parcel = newRequestParcel();
            parcel.writeTypedObject(bundle, 0);
            transactAndRead(1, parcel);
        }
    }
}
