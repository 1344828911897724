/*
 * Runs tasks on a fixed-size pool, since core and maximum size are both threadCount, and lets the
 * caller hold tasks back. pause() sets a flag under pauseLock. Each worker checks the flag in
 * beforeExecute and waits on the unpaused condition while it is set, holding its taken task
 * unstarted. resume() clears the flag and wakes every waiting worker. Tasks already running when
 * pause() is called are not stopped.
 */
package net.brirora.sreep.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * ThreadPoolExecutor whose workers start no new task between pause() and resume().
 *
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

    private boolean paused;
    private final ReentrantLock pauseLock = new ReentrantLock();
    private final Condition unpaused = pauseLock.newCondition();

    public PausableThreadPoolExecutor(int threadCount, long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(threadCount, threadCount, keepAliveTime, unit, workQueue, handler);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            // A loop rather than an if, so a spurious wakeup or an early signal rechecks the flag.
            while (paused) {
                unpaused.await();
            }
        } catch (InterruptedException ie) {
            // Interruption ends the wait, and the task then runs; restoring the interrupt status
            // lets the pool see the interrupt, for example during shutdownNow.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    public void pause() {
        pauseLock.lock();
        try {
            paused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    public void resume() {
        pauseLock.lock();
        try {
            paused = false;
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }
}
