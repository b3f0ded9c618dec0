// Stand-in for the surrounding communicator's BrandingService. The plug-ins
// only wait for it to be registered; it has no members.
package net.java.dalvinix.communicator.host;

import net.java.dalvinix.communicator.plugin.branding.BrandingService;

/**
 * The branding service of the host stand-in.
 */
public class HostBrandingService implements BrandingService
{
}
