package net.java.dalvinix.communicator.service.conference;

/**
 * The meetings (conference) service.
 */
public interface ConferenceService
{
    /**
     * @return whether the user may create and host meetings
     */
    boolean isFullServiceEnabled();

    /**
     * @return whether the user may join meetings
     */
    boolean isJoinEnabled();
}
