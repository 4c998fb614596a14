package com.drarivio;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work (list and image loads) one job at a time and hands each result to
 * the main thread. stop() drops what is queued and every result not yet delivered, so nothing
 * reaches a paused screen; the next job starts a new session.
 */
final class AdSession {
	/** A background job; it returns the part to run on the main thread, or null. */
	interface Job {
		Runnable run() throws Exception;
	}

	private static final AdSession session = new AdSession();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ExecutorService executor;
	private int generation = 0;

	static AdSession get() {
		return session;
	}

	synchronized void start(final Job job) {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		final int started = generation;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Runnable done;
				try {
					done = job.run();
				} catch (Exception e) {
					return;
				}
				if (done != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (started == generation) {
								done.run();
							}
						}
					});
				}
			}
		});
	}

	synchronized void stop() {
		generation++;
		handler.removeCallbacksAndMessages(null);
		ImageHelper.instance().pending.clear();
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
}
