/*
 * Exercises three work-scheduling helpers under Robolectric. SerialExecutor must hand tasks one at
 * a time to an underlying executor. StartWorkRunnable and StopWorkRunnable must act on a real
 * WorkManagerImpl's Processor, and PackageManagerHelper must switch a component's enabled state.
 * The WorkManager test builds its own instance on a single background thread and runs each
 * runnable there through onTaskThread, waiting for it to finish before asserting.
 */
package app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.Processor;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkTest {

	/**
	 * WorkManager creates workers by reflection, so this class must be public and static with a
	 * (Context, WorkerParameters) constructor; doWork succeeds at once.
	 */
	public static class IdleWorker extends Worker {
		public IdleWorker(Context context, WorkerParameters parameters) {
			super(context, parameters);
		}

		public Result doWork() {
			return Result.success();
		}
	}

	@Test
	public void serialExecutorRunsOneTaskAtATimeInOrder() {
		List<Runnable> handedOver = new ArrayList<>();
		List<String> ran = new ArrayList<>();
		SerialExecutor executor = new SerialExecutor(handedOver::add);
		executor.execute(() -> ran.add("a"));
		executor.execute(() -> ran.add("b"));
		// Only the first task reaches the underlying executor; b waits inside SerialExecutor until
		// a's wrapper has run.
		assertEquals(1, handedOver.size());
		assertTrue(executor.hasPendingTasks());
		// Running a's wrapper is what hands b over, which is why index 1 exists only after this
		// call, and it leaves nothing pending.
		handedOver.get(0).run();
		assertFalse(executor.hasPendingTasks());
		handedOver.get(1).run();
		assertEquals(List.of("a", "b"), ran);
	}

	@Test
	public void runnablesStartAndStopEnqueuedWork() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ExecutorService background = Executors.newSingleThreadExecutor();
		Configuration configuration = new Configuration.Builder().setExecutor(background).setTaskExecutor(background)
			.setDefaultProcessName(context.getPackageName()).build();
		WorkManagerImpl workManager = new WorkManagerImpl(context, configuration, new WorkManagerTaskExecutor(background));
		// The delay keeps WorkManager's own schedulers from starting the work.
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(IdleWorker.class)
			.setInitialDelay(1, TimeUnit.DAYS).build();
		workManager.enqueue(request).getResult().get();
		// Generation 0 matches a request enqueued once and never updated, so the token names the
		// same work the Processor tracks.
		StartStopToken token = new StartStopToken(new WorkGenerationalId(request.getStringId(), 0));
		Processor processor = workManager.getProcessor();

		onTaskThread(workManager, new StartWorkRunnable(workManager, token, new WorkerParameters.RuntimeExtras()));
		assertTrue(processor.isEnqueued(request.getStringId()));
		// The work is not in the foreground, so the foreground stop leaves it running.
		onTaskThread(workManager, new StopWorkRunnable(workManager, token, true));
		assertTrue(processor.isEnqueued(request.getStringId()));
		// Without the foreground flag the stop does remove the work from the Processor.
		onTaskThread(workManager, new StopWorkRunnable(workManager, token, false));
		assertFalse(processor.isEnqueued(request.getStringId()));
	}

	private static void onTaskThread(WorkManagerImpl workManager, Runnable runnable) throws Exception {
		// Wrapping the runnable in a FutureTask lets the test block until it has finished on the
		// task thread; get rethrows any failure as ExecutionException.
		FutureTask<Void> task = new FutureTask<>(runnable, null);
		workManager.getWorkTaskExecutor().executeOnTaskThread(task);
		task.get();
	}

	@Test
	public void packageManagerHelperEnablesAndDisablesComponent() {
		Context context = RuntimeEnvironment.getApplication();
		ComponentName component = new ComponentName(context, IdleWorker.class);
		PackageManagerHelper.setComponentEnabled(context, IdleWorker.class, false);
		// 2 and 1 are PackageManager's COMPONENT_ENABLED_STATE_DISABLED and
		// COMPONENT_ENABLED_STATE_ENABLED, so the helper writes explicit states rather than
		// falling back to the manifest default.
		assertEquals(2, context.getPackageManager().getComponentEnabledSetting(component));
		PackageManagerHelper.setComponentEnabled(context, IdleWorker.class, true);
		assertEquals(1, context.getPackageManager().getComponentEnabledSetting(component));
	}
}
