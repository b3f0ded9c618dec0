package net.java.dalvinix.communicator.service.shutdown;

/**
 * Shuts the communicator down.
 */
public interface ShutdownService
{
    /**
     * @param logOff whether the user is logged off as well
     * @param electronTriggered whether the Electron UI asked for the shutdown
     */
    void beginShutdown(boolean logOff, boolean electronTriggered);
}
