package net.java.dalvinix.communicator.service.commportal;

/**
 * Receives CommPortal session ids.
 */
public interface CPSessionCallback
{
    /**
     * Called with a CommPortal session id.
     * @param commpUrl the CommPortal URL
     * @param sessionId the session id
     */
    void onSessionIdRetrieved(String commpUrl, String sessionId);
}
