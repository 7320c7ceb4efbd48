package app.work;

import androidx.work.WorkerParameters;
import androidx.work.impl.F_2;
import androidx.work.impl.v_2;

public class StartWorkRunnable implements Runnable {

	private F_2 processor;
	private v_2 token;
	private WorkerParameters.a_2 runtimeExtras;

	public StartWorkRunnable(F_2 processor, v_2 token, WorkerParameters.a_2 runtimeExtras) {
		this.processor = processor;
		this.token = token;
		this.runtimeExtras = runtimeExtras;
	}

	/**
	 * Only forwards the values given at construction; a null one fails here, not in the
	 * constructor.
	 */
	public void run() {
		processor.n().o(token, runtimeExtras);
	}
}
