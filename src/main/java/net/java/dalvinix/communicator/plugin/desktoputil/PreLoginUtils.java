/*
 * Reads and clears pre-login state kept in the global configuration scope. This covers the service
 * provider's id and name, which are removed together, and the active user's name, whose presence
 * means someone is logged in. A static flag records whether branding has been checked. Clearing
 * the provider also sets that flag, so callers can tell a provider that has not been chosen from
 * one not looked up yet.
 */
package net.java.dalvinix.communicator.plugin.desktoputil;

import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.configuration.ScopedConfigurationService;

/**
 * What the client knows before the user has logged in: the service provider's branding, and
 * whether a user is logged in at all.
 */
public class PreLoginUtils
{
    private static final Logger sLog = Logger.getLogger(PreLoginUtils.class);

    /**
     * The two provider keys live under different plug-in prefixes but are always removed together
     * here.
     */
    private static final String PROPERTY_SERVICE_PROVIDER_ID =
        "net.java.dalvinix.communicator.plugin.cdap.service_provider_id";

    private static final String PROPERTY_SERVICE_PROVIDER_NAME =
        "net.java.dalvinix.communicator.plugin.provisioning.SERVICE_PROVIDER_NAME";

    private static final String PROPERTY_ACTIVE_USER =
        "net.java.dalvinix.communicator.plugin.provisioning.auth.ACTIVE_USER";

    /**
     * Whether the branding has been checked, so that having no service provider means none is
     * chosen rather than not yet known.
     */
    public static boolean isBrandingChecked = false;

    /**
     * Forgets the stored service provider.
     *
     * @param brandingChecked whether the branding counts as checked afterwards, so that the
     * missing provider means the user has to choose one
     */
    public static void clearBrandingInfo(boolean brandingChecked)
    {
        sLog.info("Clearing branding info, branding checked: " + brandingChecked);
        ScopedConfigurationService global = UtilActivator.getConfigurationService().global();
        global.removeProperty(PROPERTY_SERVICE_PROVIDER_ID);
        global.removeProperty(PROPERTY_SERVICE_PROVIDER_NAME);
        // Set after both keys are removed. Passing false leaves the absent provider counted as not
        // yet known rather than unchosen.
        isBrandingChecked = brandingChecked;
    }

    /**
     * @return whether a user is logged in, i.e. an active user is set
     */
    public static boolean isLoggedIn()
    {
        String activeUser = UtilActivator.getConfigurationService().global().getString(PROPERTY_ACTIVE_USER);
        // A null and an empty active user both count as logged out.
        return activeUser != null && !activeUser.isEmpty();
    }
}
