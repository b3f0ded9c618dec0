/*
 * Runs named tasks on two executors whose threads are all daemons. A cached pool takes submitted
 * work, and a four-thread scheduler handles delays and fixed rates. For scheduleOnEDT the
 * scheduler only waits, then passes the task to the Swing event thread. Each task is wrapped in a
 * Task, which checks cancellation before each run, logs failures and stays in mTasks until it
 * finishes, so getScheduledTasksInfo can list the pending and running tasks.
 */
package net.java.dalvinix.communicator.impl.threading;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import net.java.dalvinix.communicator.service.threading.CancellableRunnable;
import net.java.dalvinix.communicator.service.threading.ThreadingService;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Runs tasks in the background: submitted tasks on a growing pool, scheduled ones on a
 * scheduler (and, for scheduleOnEDT, on the Swing event thread). A cancelled
 * CancellableRunnable is not run again.
 */
public class ThreadingServiceImpl implements ThreadingService
{
    private static final Logger sLog = Logger.getLogger(ThreadingServiceImpl.class);

    /**
     * Both executors share this counter, so threads are numbered across them: ThreadingService-1,
     * ThreadingService-2, and so on.
     */
    private static final AtomicInteger sThreadCount = new AtomicInteger();

    /**
     * Makes threads as needed and reuses idle ones, with no upper bound.
     */
    private final ExecutorService mPool = Executors.newCachedThreadPool(ThreadingServiceImpl::newThread);

    /**
     * At most four scheduled tasks run at once. Others wait for a free thread, which can delay
     * them past their time.
     */
    private final ScheduledExecutorService mScheduler =
        Executors.newScheduledThreadPool(4, ThreadingServiceImpl::newThread);

    /**
     * The tasks that are running or waiting to run.
     */
    private final Set<Task> mTasks = ConcurrentHashMap.newKeySet();

    @Override
    public <T> Future<T> submit(String name, Callable<T> callable)
    {
        // Callers get the FutureTask. FutureTask catches failures of the callable itself and
        // rethrows them from get, so Task never logs them.
        FutureTask<T> future = new FutureTask<>(callable);
        mPool.execute(track(new Task(name, "submitted", future, null, false)));
        return future;
    }

    @Override
    public void submit(String name, Runnable firstRun)
    {
        // Task gets no cancellable here, so the work always runs.
        mPool.execute(track(new Task(name, "submitted", firstRun, null, false)));
    }

    @Override
    public String getScheduledTasksInfo()
    {
        StringBuilder info = new StringBuilder();
        // The set is concurrent, so tasks added or removed during the loop may or may not be
        // listed, in no fixed order.
        for (Task task : mTasks)
        {
            info.append(task).append('\n');
        }
        return info.toString();
    }

    @Override
    public void schedule(String name, CancellableRunnable firstRun, long time)
    {
        // A negative delay runs the task at once.
        mScheduler.schedule(track(new Task(name, "in " + time + " ms", firstRun, firstRun, false)),
                            time, TimeUnit.MILLISECONDS);
    }

    @Override
    public void scheduleOnEDT(String name, CancellableRunnable firstRun, long time)
    {
        Task task = track(new Task(name, "on EDT in " + time + " ms", firstRun, firstRun, false));
        // The scheduler thread only queues the task, so long work never holds a scheduler thread.
        // Cancellation is checked when the task runs on the event thread.
        mScheduler.schedule(() -> SwingUtilities.invokeLater(task), time, TimeUnit.MILLISECONDS);
    }

    @Override
    public void scheduleAtFixedRate(String name,
                                    CancellableRunnable repetitiveRunnable,
                                    long initialDelay,
                                    long period)
    {
        Task task = new Task(name,
                             "every " + period + " ms after " + initialDelay + " ms",
                             repetitiveRunnable,
                             repetitiveRunnable,
                             true);
        // Cancelling does not remove the task at once. It leaves mTasks at its next due run, when
        // Task throws and ends the repetition.
        mScheduler.scheduleAtFixedRate(track(task), initialDelay, period, TimeUnit.MILLISECONDS);
    }

    private Task track(Task task)
    {
        // A task is listed from the moment it is scheduled, not only while it runs.
        mTasks.add(task);
        return task;
    }

    private static Thread newThread(Runnable runnable)
    {
        Thread thread = new Thread(runnable, "ThreadingService-" + sThreadCount.incrementAndGet());
        // Daemon threads do not keep the JVM alive, so tasks still pending at exit never run.
        thread.setDaemon(true);
        return thread;
    }

    /**
     * One task: runs the work unless cancelled, logs its failures and keeps mTasks up to date.
     */
    private class Task implements Runnable
    {
        private final String mName;

        private final String mWhen;

        private final Runnable mWork;

        private final CancellableRunnable mCancellable;

        private final boolean mRepeating;

        /**
         * volatile because toString reads it from whichever thread lists the tasks.
         */
        private volatile boolean mRunning;

        Task(String name, String when, Runnable work, CancellableRunnable cancellable, boolean repeating)
        {
            mName = name;
            mWhen = when;
            mWork = work;
            mCancellable = cancellable;
            mRepeating = repeating;
        }

        @Override
        public void run()
        {
            // Checked before every run. Cancelling during a run does not interrupt it; only the
            // next run is skipped.
            if (mCancellable != null && mCancellable.isCancelled())
            {
                mTasks.remove(this);
                if (mRepeating)
                {
                    // Throwing stops the scheduler from running it again.
                    throw new CancellationException(mName + " cancelled");
                }
                return;
            }

            mRunning = true;
            try
            {
                mWork.run();
            }
            catch (RuntimeException | Error e)
            {
                // A one-shot task's failure is only logged and not rethrown, so the executor
                // thread carries on. The finally block still removes the task.
                sLog.error("Task " + mName + " failed", e);
                mTasks.remove(this);
                if (mRepeating)
                {
                    // As with ScheduledExecutorService, a failed run stops later runs.
                    throw e;
                }
            }
            finally
            {
                mRunning = false;
                // A repeating task stays listed between runs and leaves only on cancellation or
                // failure.
                if (!mRepeating)
                {
                    mTasks.remove(this);
                }
            }
        }

        @Override
        public String toString()
        {
            // Example: "poll (every 1000 ms after 0 ms): pending".
            String state = mRunning ? "running"
                : (mCancellable != null && mCancellable.isCancelled()) ? "cancelled" : "pending";
            return mName + " (" + mWhen + "): " + state;
        }
    }
}
