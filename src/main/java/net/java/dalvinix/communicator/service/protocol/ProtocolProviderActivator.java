package net.java.dalvinix.communicator.service.protocol;

/**
 * Starts the protocol providers' common services.
 */
public class ProtocolProviderActivator
{
}
