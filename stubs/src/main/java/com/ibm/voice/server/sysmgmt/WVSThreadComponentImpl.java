/*
 * Stand-in for the application server's thread pool component that the server's WorkManagerFactoryWAS
 * hands its work to: a thread pool of this JVM that grows to its maximum size (a work item beyond it is
 * refused), with settable sizes and thread priority.
 */
package com.ibm.voice.server.sysmgmt;

import java.util.HashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WVSThreadComponentImpl {

	private static int priority = Thread.NORM_PRIORITY;
	private static int count = 0;

	private static final ThreadPoolExecutor pool = new ThreadPoolExecutor(10, 100, 60L, TimeUnit.SECONDS,
		new SynchronousQueue(), new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t;
				synchronized (WVSThreadComponentImpl.class) {
					t = new Thread(r, "WVSThread-" + (++count));
					t.setPriority(priority);
				}
				t.setDaemon(true);
				return t;
			}
		});

	public static void execute(Runnable work) throws Exception {
		pool.execute(work);
	}

	/** Pool statistics; the filter is not used by this pool. */
	public static HashMap getData(int filter) {
		HashMap data = new HashMap();
		data.put("poolSize", new Integer(pool.getPoolSize()));
		data.put("activeCount", new Integer(pool.getActiveCount()));
		data.put("largestPoolSize", new Integer(pool.getLargestPoolSize()));
		data.put("completedTasks", new Long(pool.getCompletedTaskCount()));
		return data;
	}

	public static void setMaximumPoolSize(int num) {
		if (num < pool.getCorePoolSize()) pool.setCorePoolSize(num);
		pool.setMaximumPoolSize(num);
	}

	public static int getMaximumPoolSize() {
		return pool.getMaximumPoolSize();
	}

	public static int getMinimumPoolSize() {
		return pool.getCorePoolSize();
	}

	public static void setMinimumPoolSize(int num) {
		if (num > pool.getMaximumPoolSize()) pool.setMaximumPoolSize(num);
		pool.setCorePoolSize(num);
	}

	public static synchronized int getThreadPriority() {
		return priority;
	}

	public static synchronized void setThreadPriority(int p) {
		if (p < Thread.MIN_PRIORITY || p > Thread.MAX_PRIORITY) throw new IllegalArgumentException("priority " + p);
		priority = p;
	}
}
