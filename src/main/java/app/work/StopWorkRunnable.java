/*
 * Runnable that asks the WorkManager processor to stop the work named by a token and logs whether
 * the processor reported a stop.
 */
package app.work;

import androidx.work.Logger;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;

public class StopWorkRunnable implements Runnable {

	private static final String tag = Logger.tagWithPrefix("StopWorkRunnable");
	private final WorkManagerImpl workManager;
	private final StartStopToken token;
	private final boolean restart;

	public StopWorkRunnable(WorkManagerImpl workManager, StartStopToken token, boolean restart) {
		this.workManager = workManager;
		this.token = token;
		this.restart = restart;
	}

	public void run() {
		boolean stopped;
		// restart selects stopForegroundWork instead of stopWork. Either result only reaches the
		// debug log and is never returned to the caller.
		if (restart) {
			stopped = workManager.getProcessor().stopForegroundWork(token);
		} else {
			stopped = workManager.getProcessor().stopWork(token);
		}
		Logger.get().debug(tag, "StopWorkRunnable for " + token.getId()
			.getWorkSpecId() + "; Processor.stopWork = " + stopped);
	}
}
