// Stand-in for Play services' com.google.android.gms.tasks.Tasks (play-services-tasks, not served): makes
// tasks that really run (call) or are already complete (forResult, forException).
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        TaskImpl<TResult> task = new TaskImpl<>();
        task.trySetResult(result);
        return task;
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        TaskImpl<TResult> task = new TaskImpl<>();
        task.trySetException(e);
        return task;
    }

    /** Runs the callable on the main thread. */
    public static <TResult> Task<TResult> call(Callable<TResult> callable) {
        return call(TaskImpl.MAIN_THREAD, callable);
    }

    /** Runs the callable on the executor; the task completes with its result or with what it threw. */
    public static <TResult> Task<TResult> call(Executor executor, final Callable<TResult> callable) {
        if (executor == null) {
            throw new NullPointerException("Executor must not be null");
        }
        if (callable == null) {
            throw new NullPointerException("Callback must not be null");
        }
        final TaskImpl<TResult> task = new TaskImpl<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.trySetResult(callable.call());
                } catch (Exception e) {
                    task.trySetException(e);
                } catch (Throwable t) {
                    task.trySetException(new RuntimeException(t));
                }
            }
        });
        return task;
    }
}
