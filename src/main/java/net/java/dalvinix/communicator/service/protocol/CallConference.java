package net.java.dalvinix.communicator.service.protocol;

/**
 * A conference of one or more calls.
 */
public interface CallConference
{
}
