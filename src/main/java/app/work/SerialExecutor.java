/*
 * Runs submitted tasks one at a time, in submission order, on a backing Executor. execute wraps
 * each Runnable in a Task and queues it. A task is handed to the executor only when none is
 * active, and each Task schedules the next queued one when it finishes. All access to the queue
 * and the active task goes through lock.
 */
package app.work;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialExecutor implements androidx.work.impl.utils.taskexecutor.SerialExecutor {

	private final Executor executor;
	/**
	 * The Task last handed to the executor, or null once the queue has drained. Null means the
	 * next submission must start the chain itself.
	 */
	private Runnable active;
	final Object lock;

	private final ArrayDeque<Runnable> tasks;

	// Runs the wrapped task, then hands the next queued task to the executor.
	static class Task implements Runnable {

		final SerialExecutor owner;
		final Runnable runnable;

		Task(SerialExecutor owner, Runnable runnable) {
			this.owner = owner;
			this.runnable = runnable;
		}

		public void run() {
			try {
				runnable.run();
			} finally {
				synchronized (owner.lock) {
					owner.scheduleNext();
				}
			}
		}
	}

	public SerialExecutor(Executor executor) {
		this.executor = executor;
		tasks = new ArrayDeque<>();
		lock = new Object();
	}

	@Override
	public boolean hasPendingTasks() {
		synchronized (lock) {
			// Counts only queued tasks. The running task has already been polled off, so this
			// returns false while the last task is still running.
			return !tasks.isEmpty();
		}
	}

	@Override
	public void execute(Runnable runnable) {
		synchronized (lock) {
			tasks.add(new Task(this, runnable));
			// Example: on an idle executor, execute(A) polls A at once. execute(B) while A runs
			// only queues B, and A's finally block then starts B.
			if (active == null) {
				scheduleNext();
			}
		}
	}

	// Callers hold the lock.
	void scheduleNext() {
		Runnable runnable = tasks.poll();
		// Polling an empty queue sets active to null, which marks the executor idle.
		active = runnable;
		if (runnable != null) {
			executor.execute(runnable);
		}
	}
}
