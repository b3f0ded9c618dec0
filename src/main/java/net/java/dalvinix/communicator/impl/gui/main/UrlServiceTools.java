/*
 * Reads from the user scope of the configuration the URL services configured for each ServiceType.
 * Each property name is built from a fixed base, the type's config name and an index from 0 to 4.
 * One shared instance holds no state of its own, so every call sees the configuration as it is at
 * that moment.
 */
package net.java.dalvinix.communicator.impl.gui.main;

import java.util.ArrayList;
import java.util.List;

import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.configuration.ScopedConfigurationService;

/**
 * Reads the URL services that the service provider configured for each
 * service type from the user configuration.
 */
public class UrlServiceTools
{
    /**
     * The base of the configuration property names of the URL services.
     */
    private static final String URL_SERVICES_BASE =
        "net.java.dalvinix.communicator.impl.gui.main.urlservices";

    /**
     * How many services of one type can be configured (indices 0 to 4).
     */
    public static final int MAX_SERVICES = 5;

    /**
     * Made when the class loads. It has no instance fields, so one shared instance serves every
     * caller.
     */
    private static final UrlServiceTools sUrlServiceTools = new UrlServiceTools();

    /**
     * A configured URL service: its name and URL.
     */
    public static class UrlService
    {
        /**
         * The name of the service, as shown to the user.
         */
        public String name;

        /**
         * The URL the service opens.
         */
        private final String mUrl;

        /**
         * Package-private, so only code in this package creates services; name stays a public
         * mutable field.
         */
        UrlService(String name, String url)
        {
            this.name = name;
            mUrl = url;
        }

        /**
         * @return the URL the service opens
         */
        public String getURL()
        {
            return mUrl;
        }
    }

    /**
     * @return the URL service tools
     */
    public static UrlServiceTools getUrlServiceTools()
    {
        return sUrlServiceTools;
    }

    /**
     * Returns the services of a type that have both a name and a URL
     * configured, for example in
     * "net.java.dalvinix.communicator.impl.gui.main.urlservices.crm.0.name"
     * and "...crm.0.url", in index order.
     *
     * @param type the service type
     * @return the configured services of that type, maybe empty
     */
    public List<UrlService> getSelectedServices(ServiceType type)
    {
        // The user scope is the same scope that isServiceTypeEnabled reads.
        ScopedConfigurationService config =
            UtilActivator.getConfigurationService().user();
        List<UrlService> services = new ArrayList<>();

        // Every index is checked, so a gap does not end the list. With entries only at 0 and 2,
        // both are returned, 0 first. Any index of 5 or more is never read.
        for (int i = 0; i < MAX_SERVICES; i++)
        {
            String base = getTypeBase(type) + "." + i;
            String name = config.getString(base + ".name");
            String url = config.getString(base + ".url");

            // An entry is skipped when its name or its URL is missing or empty; a name without a
            // URL does not appear.
            if (name != null && !name.isEmpty() && url != null && !url.isEmpty())
            {
                services.add(new UrlService(name, url));
            }
        }

        return services;
    }

    /**
     * Returns whether the service provider enabled a service type, in
     * "net.java.dalvinix.communicator.impl.gui.main.urlservices.crm.enabled"
     * for example.
     *
     * @param type the service type
     * @return whether the type is enabled
     */
    public boolean isServiceTypeEnabled(ServiceType type)
    {
        // An unset property counts as disabled. This check is separate from getSelectedServices,
        // which lists services whatever this returns.
        return UtilActivator.getConfigurationService().user()
            .getBoolean(getTypeBase(type) + ".enabled", false);
    }

    /**
     * @param type the service type
     * @return the base of the configuration property names of the type
     */
    private static String getTypeBase(ServiceType type)
    {
        // For CRM this gives "net.java.dalvinix.communicator.impl.gui.main.urlservices.crm", to
        // which callers add ".enabled" or ".0.name".
        return URL_SERVICES_BASE + "." + type.getConfigName();
    }
}
