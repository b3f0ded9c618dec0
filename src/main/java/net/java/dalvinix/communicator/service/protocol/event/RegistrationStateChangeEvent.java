/*
 * Carries a provider's new registration state, with the provider as the EventObject source.
 * getSource() returns an Object, so listeners cast it to ProtocolProviderService.
 */
package net.java.dalvinix.communicator.service.protocol.event;

import java.util.EventObject;

import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.protocol.RegistrationState;

/**
 * Tells that a protocol provider's registration state changed.
 */
public class RegistrationStateChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final RegistrationState mNewState;

    public RegistrationStateChangeEvent(ProtocolProviderService source, RegistrationState newState)
    {
        // EventObject throws IllegalArgumentException on a null source, so every event needs a
        // provider.
        super(source);
        mNewState = newState;
    }

    public RegistrationState getNewState()
    {
        return mNewState;
    }
}
