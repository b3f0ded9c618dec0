package net.java.dalvinix.communicator.plugin.branding;

/**
 * The branding of the client.
 */
public interface BrandingService
{
}
