/*
 * Runs background work on one shared pool of daemon threads, created when the class is loaded.
 * Callers either submit one task and get its Future back, or pass several Runnables to
 * executeSyncUninterruptable. That method submits them all before waiting on each in turn, so they
 * run in parallel while the caller blocks.
 */
package com.ralvivan.support.util;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class CommonExecutorService {
    private static ExecutorService esExecutorService;
    private static final String TAG;

    static {
        TAG = "SenterExecutorService";
        // A cached pool creates threads on demand and reuses idle ones, so a task never waits
        // behind a fixed number of workers.
        esExecutorService = Executors
                .newCachedThreadPool(new ThreadFactory() {
                    private final AtomicInteger poolNumber = new AtomicInteger(1);

                    private final AtomicInteger threadNumber = new AtomicInteger(1);

                    private final ThreadGroup group;

                    private final String namePrefix;

                    {
                        final SecurityManager s = System.getSecurityManager();
                        group = (s != null) ? s.getThreadGroup() : Thread
                                .currentThread().getThreadGroup();
                        // poolNumber belongs to this single factory and is read once here, so
                        // thread names run commshell-pool-1-thread-1, commshell-pool-1-thread-2
                        // and so on.
                        namePrefix = "commshell-pool-"
                                + poolNumber.getAndIncrement() + "-thread-";
                    }

                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(group, r, namePrefix
                                + threadNumber.getAndIncrement(), 0);
                        // Daemon threads do not keep the VM alive while pool tasks are still
                        // running.
                        t.setDaemon(true);
                        // A new thread takes its creator's priority; any priority other than
                        // normal is reset to normal.
                        if (t.getPriority() != Thread.NORM_PRIORITY)
                            t.setPriority(Thread.NORM_PRIORITY);
                        return t;
                    }
                });
    }

    public static Future<?> submit(Runnable runnable) {
        return esExecutorService.submit(runnable);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return esExecutorService.submit(task);
    }

    /**
     * 并行执行所有任务，并等待全部完成；等待期间忽略调用线程的中断，
     * 结束后再恢复中断标志。
     *
     * @param runingList 要执行的任务，不可为null
     */

    public static void executeSyncUninterruptable(Runnable... runingList) {

        if (runingList == null) {
            throw new IllegalArgumentException();
        }
        // Every entry is checked before any task is submitted, so one null rejects the whole call
        // and nothing runs.
        for (int i = 0; i < runingList.length; i++) {
            if (runingList[i] == null) {
                throw new IllegalArgumentException();
            }
        }
        long lCurrentTime = SystemClock.elapsedRealtime();
        List<Future<?>> futrueList = new ArrayList<Future<?>>();
        for (int i = 0; i < runingList.length; i++) {
            futrueList.add(esExecutorService.submit(runingList[i]));
        }
        // A pending interrupt is remembered first because get() on an interrupted thread throws at
        // once and clears the flag; the flag is set again only after all waits end.
        boolean interrupt = Thread.currentThread().isInterrupted();
        for (int i = 0; i < futrueList.size(); i++) {
            // After an interrupt the same future is waited on again, so an interrupt cannot cut
            // the wait short.
            for (; ; ) {
                try {
                    futrueList.get(i).get();
                    break;
                } catch (InterruptedException e) {
                    if (SenterLog.allow()) {
                        e.printStackTrace();
                    }
                    interrupt = true;
                } catch (ExecutionException e) {
                    // A task that threw is reported and skipped; its failure neither stops the
                    // remaining waits nor reaches the caller.
                    e.printStackTrace();
                    break;
                }
            }
        }
        if (interrupt) {
            Thread.currentThread().interrupt();
        }
        if (SenterLog.allow()) {
            SenterLog.v(TAG,
                    " completed:expensed "
                            + (SystemClock.elapsedRealtime() - lCurrentTime)
                            + "ms");
        }
    }
}
