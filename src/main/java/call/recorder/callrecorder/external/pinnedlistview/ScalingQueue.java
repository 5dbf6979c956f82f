package call.recorder.callrecorder.external.pinnedlistview;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A queue that lets the ThreadPoolExecutor it is assigned to grow its pool:
 * it refuses new items while no idle thread could take them, so the executor
 * starts new threads up to its maximum instead of queueing.
 */
public class ScalingQueue<T> extends LinkedBlockingQueue<T>
{
    private static final long serialVersionUID = 2868771663367097439L;

    /**
     * Must be assigned before the first offer, which reads it without a null check. Example: pool
     * size 4, 3 active and 1 queued gives 4, not below 4, so the item is refused.
     */
    private ThreadPoolExecutor executor;

    /**
     * Assigns the executor this queue belongs to
     *
     * @param executor to assign to the queue
     */
    public void setExecutor( final ThreadPoolExecutor executor )
    {
        this.executor = executor;
    }

    /**
     * Accepts an item only while the active threads plus the queued items stay below the pool size.
     *
     * @param t task to add to queue.
     */
    @Override
    public boolean offer( T t )
    {
        // Queue it only if an idle thread can take it; otherwise refuse so
        // the executor creates a new thread
        return executor.getActiveCount() + super.size() < executor.getPoolSize() && super.offer( t );
    }
}
