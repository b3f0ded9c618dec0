/*
 * Checks that a fixed-rate task which cancels itself on its second run is never run again.
 */
package net.java.dalvinix.communicator.impl.threading;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import net.java.dalvinix.communicator.service.threading.CancellableRunnable;
import org.junit.Test;

/**
 * A cancelled fixed-rate task runs no more.
 */
public class TestThreadingServiceImpl
{
    @Test
    public void testCancelStopsFixedRate() throws Exception
    {
        AtomicInteger runs = new AtomicInteger();
        CancellableRunnable task = new CancellableRunnable()
        {
            @Override
            public void run()
            {
                // Counts every run, and cancels from inside the task on the second one.
                if (runs.incrementAndGet() == 2)
                {
                    cancel();
                }
            }
        };

        new ThreadingServiceImpl().scheduleAtFixedRate("test", task, 0, 10);
        // The sleep leaves time for many further runs, so the count stays at 2 only if cancel
        // stopped the schedule.
        Thread.sleep(200);

        assertEquals(2, runs.get());
    }
}
