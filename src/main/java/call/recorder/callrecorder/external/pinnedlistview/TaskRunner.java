package call.recorder.callrecorder.external.pinnedlistview;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs SearchTasks on a small thread pool that grows up to its maximum before it queues (see
 * ScalingQueue). Idle threads end after the keep-alive time.
 */
public class TaskRunner {
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Tasks handed to this runner that may still run or deliver; cancel(boolean) stops them. */
    private final Set<SearchTask<?, ?, ?>> tasks = Collections.newSetFromMap(new WeakHashMap<SearchTask<?, ?, ?>, Boolean>());

    public TaskRunner() {
        this(1, 4, 10);
    }

    /**
     * @param corePoolSize  threads kept while there is work
     * @param maxPoolSize   most threads at once
     * @param keepAliveTime seconds an idle thread waits for work before it ends
     */
    public TaskRunner(int corePoolSize, int maxPoolSize, int keepAliveTime) {
        ScalingQueue<Runnable> queue = new ScalingQueue<>();
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, queue,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "TaskRunner-" + THREAD_COUNT.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                },
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                        // The queue refuses while a new thread could be started; with the pool
                        // full the task waits in the queue after all.
                        if (e.isShutdown()) {
                            return;
                        }
                        try {
                            e.getQueue().put(r);
                        } catch (InterruptedException ex) {
                            Thread.currentThread().interrupt();
                        }
                    }
                });
        executor.allowCoreThreadTimeOut(true);
        queue.setExecutor(executor);
    }

    /**
     * Starts the task; its onPostExecute follows on the main thread. Does nothing after shutdown.
     */
    public void execute(final SearchTask<?, ?, ?> task) {
        if (executor.isShutdown() || task.isCancelled()) {
            return;
        }
        synchronized (tasks) {
            tasks.add(task);
        }
        Future<?> future = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    // Posted after the delivery that run() posts, so cancel reaches the task until
                    // its result is delivered.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (tasks) {
                                tasks.remove(task);
                            }
                        }
                    });
                }
            }
        });
        task.setFuture(future);
    }

    /**
     * Cancels every task handed to this runner that has not delivered yet. The runner stays
     * usable.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        SearchTask<?, ?, ?>[] pending;
        synchronized (tasks) {
            pending = tasks.toArray(new SearchTask<?, ?, ?>[0]);
            tasks.clear();
        }
        for (SearchTask<?, ?, ?> task : pending) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Cancels the tasks and stops the pool; with now, running tasks are interrupted too.
     */
    public void shutdown(boolean now) {
        cancel(now);
        if (now) {
            executor.shutdownNow();
        } else {
            executor.shutdown();
        }
    }
}
