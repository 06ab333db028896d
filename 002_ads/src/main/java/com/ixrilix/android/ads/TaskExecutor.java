/*
 * Each call makes a new thread named ixrilix-task; first must not be null, and an exception from
 * it ends the thread before second runs.
 */
package com.ixrilix.android.ads;

/**
 * Runs one or two tasks, one after the other, on a thread of their own.
 */
public class TaskExecutor {
	public static void execute(final Runnable first, final Runnable second) {
		new Thread(new Runnable() {
			public void run() {
				first.run();
				if (second != null) {
					second.run();
				}
			}
		}, "ixrilix-task").start();
	}
}
