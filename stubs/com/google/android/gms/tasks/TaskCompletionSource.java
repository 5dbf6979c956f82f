// Stand-in for Play services' com.google.android.gms.tasks.TaskCompletionSource (play-services-tasks, not
// served): makes a Task and completes it once.
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

    private final TaskImpl<TResult> task = new TaskImpl<>();

    public TaskCompletionSource() {
    }

    public Task<TResult> getTask() {
        return task;
    }

    /** Throws IllegalStateException when the task is already complete. */
    public void setResult(TResult result) {
        if (!task.trySetResult(result)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean trySetResult(TResult result) {
        return task.trySetResult(result);
    }

    /** Throws IllegalStateException when the task is already complete. */
    public void setException(Exception e) {
        if (!task.trySetException(e)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public boolean trySetException(Exception e) {
        return task.trySetException(e);
    }
}
