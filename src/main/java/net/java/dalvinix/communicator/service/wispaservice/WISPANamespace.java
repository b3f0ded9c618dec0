/*
 * Maps each WISPA area to its Socket.IO namespace path.
 */
package net.java.dalvinix.communicator.service.wispaservice;

/**
 * The WISPA namespaces; toString() is the Socket.IO namespace.
 */
public enum WISPANamespace
{
    CORE,
    SETTINGS,
    BRANDING,
    CONTACTS,
    MESSAGING,
    ACTIVE_CALLS,
    ANALYTICS,
    CALL_HISTORY,
    LDAP_SEARCHING,
    MEETINGS,
    VOICEMAILS,
    USER;

    @Override
    public String toString()
    {
        // Puts a slash before the lowercased name, e.g. ACTIVE_CALLS becomes "/active_calls".
        return "/" + name().toLowerCase();
    }
}
