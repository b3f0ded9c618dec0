package net.java.dalvinix.communicator.plugin.conference.impls;

import java.io.IOException;
import java.util.List;

/**
 * The meeting client, and through it the meeting server, that conferences are held on. The
 * client is registered as an OSGi service under this interface. Calls that wait for the server
 * are made off the Swing thread.
 */
public interface MeetingClient
{
    /**
     * Asks the meeting server for the ID of a new conference.
     *
     * @return the conference ID
     * @throws IOException if the server refuses or cannot be reached
     */
    String requestId() throws IOException;

    /**
     * Sends invites to the conference to the given addresses.
     */
    void invite(String confId, List<String> addresses);

    /**
     * Starts the conference and joins it as its host.
     */
    void start(String confId);

    /**
     * Joins a conference that another party invited us to.
     *
     * @throws IOException if the conference cannot be joined
     */
    void join(String confId) throws IOException;

    /**
     * Leaves the conference, or drops it and its invites if it is ours and not started.
     */
    void leave(String confId);

    /**
     * Tells the inviter that their invite is rejected.
     *
     * @param timedOut true if the invite was not answered in time
     */
    void reject(String confId, String fromAddress, boolean timedOut);
}
