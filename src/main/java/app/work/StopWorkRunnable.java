package app.work;

import androidx.work.impl.F_2;
import androidx.work.impl.v_2;

import logging.Logger;

public class StopWorkRunnable implements Runnable {

	private static final String tag = Logger.createTag("StopWorkRunnable");
	private final F_2 processor;
	private final v_2 token;
	private final boolean restart;

	public StopWorkRunnable(F_2 processor, v_2 token, boolean restart) {
		this.processor = processor;
		this.token = token;
		this.restart = restart;
	}

	public void run() {
		boolean stopped;
		// restart only picks which call is made; the result is logged at debug, not returned.
		if (restart) {
			stopped = processor.n().r(token);
		} else {
			stopped = processor.n().s(token);
		}
		Logger.get().debug(tag, "StopWorkRunnable for " + token.a()
			.b() + "; Processor.stopWork = " + stopped);
	}
}
