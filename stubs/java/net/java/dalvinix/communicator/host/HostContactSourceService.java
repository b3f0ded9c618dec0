// Stand-in for the surrounding communicator's LDAP directory contact source
// (ContactSourceService). Its type comes from the global configuration
// (net.java.dalvinix.communicator.host.ldap.TYPE, default SEARCH_TYPE, which
// marks a searchable LDAP directory).
package net.java.dalvinix.communicator.host;

import net.java.dalvinix.communicator.service.contactsource.ContactSourceService;

/**
 * The LDAP contact source of the host stand-in.
 */
public class HostContactSourceService implements ContactSourceService
{
    /**
     * The configured type of the source.
     */
    private static final String TYPE = "net.java.dalvinix.communicator.host.ldap.TYPE";

    private final HostConfigurationService mConfig;

    /**
     * @param config where the type is read
     */
    public HostContactSourceService(HostConfigurationService config)
    {
        mConfig = config;
    }

    @Override
    public int getType()
    {
        return mConfig.global().getInt(TYPE, SEARCH_TYPE);
    }
}
