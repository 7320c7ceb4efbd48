package app.work;

import androidx.work.Logger;
import androidx.work.impl.StartStopToken;
import androidx.work.impl.WorkManagerImpl;

public class StopWorkRunnable implements Runnable {

	private static final String tag = Logger.tagWithPrefix("StopWorkRunnable");
	private final WorkManagerImpl processor;
	private final StartStopToken token;
	private final boolean restart;

	public StopWorkRunnable(WorkManagerImpl processor, StartStopToken token, boolean restart) {
		this.processor = processor;
		this.token = token;
		this.restart = restart;
	}

	public void run() {
		boolean stopped;
		// restart only picks which call is made; the result is logged at debug, not returned.
		if (restart) {
			stopped = processor.getProcessor().stopForegroundWork(token);
		} else {
			stopped = processor.getProcessor().stopWork(token);
		}
		Logger.get().debug(tag, "StopWorkRunnable for " + token.getId()
			.getWorkSpecId() + "; Processor.stopWork = " + stopped);
	}
}
