/*
 * Adds a one-way cancel flag to Runnable; run() is left to subclasses, and the flag is set but
 * never cleared.
 */
package net.java.dalvinix.communicator.service.threading;

/**
 * A task for the ThreadingService that can be cancelled: once cancelled it is not run again.
 */
public abstract class CancellableRunnable implements Runnable
{
    /**
     * Marked volatile so a cancel() on one thread is seen by the thread that checks isCancelled().
     */
    private volatile boolean mCancelled;

    /**
     * Stops all future runs of this task.
     */
    public void cancel()
    {
        mCancelled = true;
    }

    /**
     * @return whether {@link #cancel()} has been called
     */
    public boolean isCancelled()
    {
        return mCancelled;
    }
}
