/*
 * Runs background tasks on one process-wide pool of four threads, reached through getInstance.
 * Each task first lowers the priority of the thread running it to background, then runs.
 */
package com.garnorio.ccpay.utils.thread;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for the SDK's background work; its threads run at background priority.
 */
public class PriorityThreadPool {

    private static final PriorityThreadPool INSTANCE = new PriorityThreadPool();

    private final ExecutorService mBkgExecutor = Executors.newFixedThreadPool(4);

    public static PriorityThreadPool getInstance() {
        return INSTANCE;
    }

    public void executeBkgTask(final Runnable task) {
        mBkgExecutor.execute(() -> {
            // Set inside each task because the executor creates its own threads, and this call
            // affects only the thread that makes it.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            task.run();
        });
    }
}
