package net.java.dalvinix.communicator.service.commportal;

import java.beans.PropertyChangeListener;

/**
 * Access to the CommPortal server.
 */
public interface CommPortalService
{
    /**
     * Asks for a session id that a browser can use; the callback gets it.
     * @param callback the callback
     */
    void getSessionIdForBrowser(CPSessionCallback callback);

    /**
     * Stops giving session ids to the given callback.
     * @param callback the callback
     */
    void unRegisterSessionCallback(CPSessionCallback callback);

    /**
     * Adds a listener told when the emergency location goes missing or is found.
     * @param listener the listener
     */
    void addMissingLocationUpdateListener(PropertyChangeListener listener);

    /**
     * @return whether emergency location information is missing
     */
    boolean isMissingEmergencyLocationInformation();
}
