/*
 * Holds the executors that callers fetch through two getters. The default constructor builds a
 * single-thread executor for diskIO and a MainThreadExecutor that posts work to the main Looper.
 */
package com.gardara.easy.interestcalculator;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {

    private final Executor diskIO;
    private final Executor networkIO;

    public AppExecutors() {
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(3),
                new MainThreadExecutor());
    }

    AppExecutors(Executor diskIO, Executor networkIO, Executor mainThreadExecutor) {
        this.diskIO = diskIO;
        // The field gets the third argument, so with the default constructor networkIO() hands
        // back the main-thread executor.
        this.networkIO = mainThreadExecutor;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor networkIO() {
        return networkIO;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // post only queues the command on the main thread's message queue and returns at once,
            // so the command runs later on that thread.
            handler.post(command);
        }
    }
}
