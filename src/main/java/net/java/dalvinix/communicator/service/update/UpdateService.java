package net.java.dalvinix.communicator.service.update;

/**
 * Checks for new versions of the client.
 */
public interface UpdateService
{
    /**
     * @param isUserTriggered whether the user asked for the check
     */
    void checkForUpdates(boolean isUserTriggered);
}
