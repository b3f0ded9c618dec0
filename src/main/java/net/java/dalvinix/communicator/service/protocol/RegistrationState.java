/*
 * Two registration states, REGISTERED and UNREGISTERED, with nothing in between.
 */
package net.java.dalvinix.communicator.service.protocol;

/**
 * The registration state of a protocol provider.
 */
public enum RegistrationState
{
    REGISTERED,
    UNREGISTERED
}
