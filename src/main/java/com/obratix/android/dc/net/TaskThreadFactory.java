/*
 * Makes the pool's threads daemons, so they never keep the process alive, and names them
 * dc-task-1, dc-task-2 and so on from one atomic counter shared by every call.
 */
package com.obratix.android.dc.net;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named daemon threads for TaskExecutor's pool.
 */
class TaskThreadFactory implements ThreadFactory {

	private final AtomicInteger count = new AtomicInteger();

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, "dc-task-" + count.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	}
}
