/*
 * A test double for ThreadingService in which no call defers anything. A Callable's result or
 * exception is wrapped in an already-settled CompletableFuture. Every Runnable runs once, before
 * the call returns, whatever delay or period is given.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import net.java.dalvinix.communicator.service.threading.CancellableRunnable;
import net.java.dalvinix.communicator.service.threading.ThreadingService;

/**
 * Runs all work at once on the caller's thread, so tests can verify its effects straight after.
 */
public class MockThreadingService implements ThreadingService
{
    @Override
    public <T> Future<T> submit(String name, Callable<T> callable)
    {
        try
        {
            // Exceptions thrown by the callable never escape submit. A caller sees them only
            // through get, which throws them wrapped in an ExecutionException.
            return CompletableFuture.completedFuture(callable.call());
        }
        catch (Exception e)
        {
            return CompletableFuture.failedFuture(e);
        }
    }

    @Override
    public void submit(String name, Runnable firstRun)
    {
        firstRun.run();
    }

    @Override
    public String getScheduledTasksInfo()
    {
        return "";
    }

    @Override
    public void schedule(String name, CancellableRunnable firstRun, long time)
    {
        firstRun.run();
    }

    @Override
    public void scheduleOnEDT(String name, CancellableRunnable firstRun, long time)
    {
        // The task runs on the calling thread, not on the Swing event dispatch thread.
        firstRun.run();
    }

    @Override
    public void scheduleAtFixedRate(String name, CancellableRunnable repetitiveRunnable, long initialDelay, long period)
    {
        // The task runs a single time and initialDelay and period are ignored, so a test sees
        // exactly one repetition.
        repetitiveRunnable.run();
    }
}
