// Stand-in for the surrounding communicator's GlobalDisplayDetailsService.
// The plug-ins only wait for it to be registered; it has no members.
package net.java.dalvinix.communicator.host;

import net.java.dalvinix.communicator.service.globaldisplaydetails.GlobalDisplayDetailsService;

/**
 * The global display details service of the host stand-in.
 */
public class HostGlobalDisplayDetailsService implements GlobalDisplayDetailsService
{
}
