package net.java.dalvinix.communicator.service.wispaservice;

/**
 * Sends data to the Electron UI over WISPA.
 */
public interface WISPAService
{
    /**
     * Tells the UI about a change in a namespace.
     * @param namespace the namespace
     * @param action the action
     * @param data the changed data (its type depends on namespace and action)
     */
    void notify(WISPANamespace namespace, WISPAAction action, Object data);

    /**
     * Same as notify(namespace, action, null).
     */
    void notify(WISPANamespace namespace, WISPAAction action);
}
