/*
 * Runnable that asks the WorkManager processor to start the work identified by a StartStopToken,
 * passing the runtime extras given at construction.
 */
package app.work;

import androidx.work.WorkerParameters;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;

public class StartWorkRunnable implements Runnable {

	private WorkManagerImpl workManager;
	private StartStopToken token;
	private WorkerParameters.RuntimeExtras runtimeExtras;

	public StartWorkRunnable(WorkManagerImpl workManager, StartStopToken token, WorkerParameters.RuntimeExtras runtimeExtras) {
		this.workManager = workManager;
		this.token = token;
		this.runtimeExtras = runtimeExtras;
	}

	public void run() {
		// The processor is fetched from the WorkManager at run time, not at construction.
		workManager.getProcessor().startWork(token, runtimeExtras);
	}
}
