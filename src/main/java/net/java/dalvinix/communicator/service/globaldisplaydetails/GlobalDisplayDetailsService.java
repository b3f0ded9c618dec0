package net.java.dalvinix.communicator.service.globaldisplaydetails;

/**
 * The user's own display details.
 */
public interface GlobalDisplayDetailsService
{
}
