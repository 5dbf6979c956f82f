package call.recorder.callrecorder.external.pinnedlistview;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;

/**
 * A background job in the manner of AsyncTask, run by a TaskRunner: doInBackground runs on a
 * pool thread, then onPostExecute gets its result on the main thread, unless the task was
 * cancelled first.
 *
 * @param <Params>   type of the arguments of doInBackground (TaskRunner passes none)
 * @param <Progress> unused, kept for the AsyncTask form
 * @param <Result>   type of the result
 */
public abstract class SearchTask<Params, Progress, Result> {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;
    private volatile Future<?> future;

    public abstract Result doInBackground(Params... params);

    /**
     * Runs on the main thread with the result of doInBackground; not called once cancelled.
     */
    public void onPostExecute(Result result) {
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Marks the task cancelled, so its result is not delivered, and stops it if it has not
     * started yet (or interrupts it if mayInterruptIfRunning).
     *
     * @return false if the task had already been cancelled
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        if (cancelled) {
            return false;
        }
        cancelled = true;
        Future<?> f = future;
        if (f != null) {
            f.cancel(mayInterruptIfRunning);
        }
        return true;
    }

    void setFuture(Future<?> future) {
        this.future = future;
    }

    /**
     * Called by TaskRunner on a pool thread.
     */
    void run() {
        if (cancelled) {
            return;
        }
        final Result result = doInBackground((Params[]) null);
        if (cancelled) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    onPostExecute(result);
                }
            }
        });
    }
}
