package net.java.dalvinix.communicator.service.threading;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * ThreadingService takes care of registering or managing threads.
 *
 */
public interface ThreadingService
{
    /**
     * Submits a task, given as a lambda to the threading service, to be run in the background.
     * @param name The name/category of this thread.
     * @param callable Tye callable task to run.
     */
    <T> Future<T> submit(String name, Callable<T> callable);

    /**
     * Submits a task, given as a lambda to the threading service, to be run in the background.
     * @param name The name/category of this thread.
     * @param firstRun Tye Runnable task to run.
     */
    void submit(String name, Runnable firstRun);

    /**
     * Returns an text, multi-line report of all current and pending scheduled tasks.
     * @return the text, multi-line report of all current and pending scheduled tasks.
     */
    String getScheduledTasksInfo();

    /**
     * Run a CancellableRunnable that will not be ran before time ms have been waited.
     * It can be cancelled using {@link CancellableRunnable#cancel()}.
     * @param name The name/category of this thread.
     * @param firstRun   A CancellableRunnable that will be launched at (currentTime + time).
     *                   It can be cancelled at any time from outside.
     * @param time       A long time to wait until firstRun is executed (inexact)
     */
    void schedule(String name, CancellableRunnable firstRun, long time);

    /**
     * Run a CancellableRunnable that will not be ran before time ms have been waited.
     * It can be cancelled using {@link CancellableRunnable#cancel()}.
     * @param name The name/category of this thread.
     * @param firstRun   A CancellableRunnable that will be launched at (currentTime + time).
     *                   It can be cancelled at any time from outside.
     * @param time       A date time to wait firstRun (inexact). If the date time is in the past
     *                   the cancellable runnable will be immediately executed
     */
    default void schedule(String name, CancellableRunnable firstRun, Date time)
    {
        // Converts the absolute date into a relative delay from the moment of this call; the wall
        // clock is read only once here. For example, a date 1,500 ms ahead gives a delay of 1500,
        // and a date 2,000 ms in the past gives -2000. A negative delay is passed on to the long
        // overload unchanged, so running a past date immediately depends on that overload
        // accepting negative delays. Because the delay is fixed now, later changes to the system
        // clock do not move the start time. A null date throws NullPointerException before
        // anything is scheduled.
        schedule(name, firstRun, time.getTime() - System.currentTimeMillis());
    }

    /**
     * Run a CancellableRunnable that will not be ran before time ms have been waited.
     * It will be executed on the swing EDT thread.
     * It can be cancelled using {@link CancellableRunnable#cancel()}.
     * @param name The name/category of this thread.
     * @param firstRun   A CancellableRunnable that will be launched at (currentTime + time).
     *                   It can be cancelled at any time from outside.
     * @param time       A long time to wait until firstRun is executed (inexact)
     */
    void scheduleOnEDT(String name, CancellableRunnable firstRun, long time);

    /**
     * Run a CancellableRunnable repeatedly starting after initialDelay ms of wait time, and then running the Runnable every period ms
     * It can be cancelled using {@link CancellableRunnable#cancel()}.
     * Same semantics as java.util.concurrent.ScheduledExecutorService.scheduleAtFixedRate
     * @param name The name/category of this thread.
     * @param repetitiveRunnable A runnable that will be run repeatedly with the same time between each call
     * @param period             The time between executions of repetitiveRunnable.
     *                           Other than the first one which is in initialDelay ms (inexact).
     * @param initialDelay       milliseconds to wait until the first execution of repetitiveRunnable (inexact)
     */
    void scheduleAtFixedRate(String name, CancellableRunnable repetitiveRunnable, long initialDelay, long period);
}
