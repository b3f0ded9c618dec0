/*
 * Runs the given Runnable as a Thread; the constructor only hands the work to Thread.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

/**
 * The work a namespace handler does for one WISPA event, run on the threading service so that
 * the network thread is not blocked.
 */
public class WISPAProcessThread extends Thread
{
    public WISPAProcessThread(Runnable work)
    {
        super(work);
    }
}
