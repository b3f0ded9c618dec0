/*
 * Binds CALL_HISTORY to a handler with only the inherited REGISTER listener; a registering client
 * gets acknowledged and stored, and no further events are handled.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;

/**
 * Handler of the call history namespace: the client registers on it, and nothing more is exchanged yet.
 */
public class CallHistoryNamespaceHandler extends NamespaceHandler
{
    public CallHistoryNamespaceHandler(AbstractAPIConnector connector)
    {
        super(connector);
    }

    @Override
    public WISPANamespace getNamespace()
    {
        return WISPANamespace.CALL_HISTORY;
    }
}
