/*
 * Bundle activator that stores the bundle context in a static field for the utility lookups and
 * registers a ThreadingServiceImpl. The static getters fetch services through that context, so
 * they depend on start having run first.
 */
package net.java.dalvinix.communicator.util;

import net.java.dalvinix.communicator.impl.threading.ThreadingServiceImpl;
import net.java.dalvinix.communicator.service.threading.ThreadingService;
import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts the utilities: keeps the bundle context for them and registers the
 * ThreadingService.
 */
public class UtilActivator implements BundleActivator
{
    private static final Logger sLog = Logger.getLogger(UtilActivator.class);

    /**
     * Set in start, and read by AccountUtils and by the getters below.
     */
    public static BundleContext bundleContext;

    @Override
    public void start(BundleContext context)
    {
        bundleContext = context;
        context.registerService(ThreadingService.class, new ThreadingServiceImpl(), null);
        sLog.info("Util started, ThreadingService registered");
    }

    @Override
    public void stop(BundleContext context)
    {
    }

    public static ResourceManagementService getResources()
    {
        // Returns null when no ResourceManagementService is registered.
        return ServiceUtils.getService(bundleContext, ResourceManagementService.class);
    }

    public static ConfigurationService getConfigurationService()
    {
        return ServiceUtils.getService(bundleContext, ConfigurationService.class);
    }
}
