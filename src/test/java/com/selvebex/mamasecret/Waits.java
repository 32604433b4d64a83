/*
 * Polls the condition, idling the main looper between checks so results posted from background
 * threads reach their callbacks. It fails the test with an AssertionError once ten seconds have
 * passed.
 */
package com.selvebex.mamasecret;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: the app's AsyncTasks run on real threads, so tests poll the main looper. */
public class Waits {

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
