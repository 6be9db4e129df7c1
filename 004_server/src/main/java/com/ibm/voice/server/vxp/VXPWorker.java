package com.ibm.voice.server.vxp;

import com.ibm.voice.server.common.Work;
import com.ibm.voice.server.common.WorkException;
import com.ibm.voice.server.common.WorkManagerFactory;

/**
 * Abstract class that does real work.
 * 
 */
abstract class VXPWorker implements Work {


    /**
     * true while the worker is running.
     */
    private volatile boolean running;

    /**
     * The object to wait on when running to notify threads 
     * calling join.
     */
    private Object lock;

    /**
     * Create a VXPWorker. 
     */
    VXPWorker() {
        this.running = false;
        this.lock = new Object();
    }

    abstract public String getName();

    /**
     * Schedule the worker and wait until it is running.
     * @throws WorkException
     */
    public final void start() throws WorkException {
        try {
            synchronized(lock) {
                if(running) throw new IllegalStateException("Worker already started.");
                WorkManagerFactory.getInstance().scheduleWork(this);
                lock.wait();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public final void run() {
        Thread thisThread = Thread.currentThread();
        String threadName = thisThread.getName();
        synchronized(lock) {
            running = true;
            lock.notify();
        }
        try {
            thisThread.setName(getName()); 
            runWork();
        } finally {
            synchronized(lock) {
                running = false;
                lock.notifyAll();
            }
            thisThread.setName(threadName);
        }
    }

    abstract public void runWork();

    /**
     * Return true if the worker thread is running.
     * @return true when the worker thread is running.
     */
    public final boolean isRunning() {
        return running;
    }

    /**
     * Wait for the worker to finish if it is still running.
     * This is a noop if this VXPWorker is not running.
     * @param millis The max time to wait in milliseconds or zero to wait 
     *   indefinitely.
     * @throws InterruptedException if we are interrupted while waiting.
     */
    public final void join(long millis) throws InterruptedException {
        if(running) {
            synchronized(lock) {
                if(running) {
                    lock.wait(millis);
                }
            }
        }
    }

    /**
     * Wait for the worker to finish if it is still running.
     * This is a noop if this VXPWorker is not running.
     * @param millis The max time to wait in milliseconds or zero to wait 
     *   indefinitely.
     */
    public final void join2(long millis) {
        try {
            join(millis);
        } catch (InterruptedException e) {
            RAS.l1(null, "VXPWorker", "join2", "Ignored InterruptedException");
        }
    }

}
