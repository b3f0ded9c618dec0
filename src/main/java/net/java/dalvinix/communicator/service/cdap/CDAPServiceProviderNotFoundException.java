/*
 * Signals, as a checked exception separate from IOException, that the directory has no entry for a
 * provider, so callers can tell it apart from an unreachable directory.
 */
package net.java.dalvinix.communicator.service.cdap;

/**
 * Thrown when the service-provider directory has no entry for a requested provider.
 */
public class CDAPServiceProviderNotFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CDAPServiceProviderNotFoundException(String message)
    {
        super(message);
    }
}
