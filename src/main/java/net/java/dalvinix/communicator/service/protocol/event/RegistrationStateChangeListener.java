/*
 * Receives the RegistrationStateChangeEvent objects from the providers it was added to.
 */
package net.java.dalvinix.communicator.service.protocol.event;

/**
 * Told when a protocol provider's registration state changes.
 */
public interface RegistrationStateChangeListener
{
    void registrationStateChanged(RegistrationStateChangeEvent event);
}
