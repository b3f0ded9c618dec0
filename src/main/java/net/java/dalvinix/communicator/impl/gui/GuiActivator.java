/*
 * Static lookups of the services that GUI code uses. Each lookup is made afresh on every call
 * against the bundle context held in UtilActivator, and nothing is cached, so a caller sees a
 * service registered or removed since its last call.
 */
package net.java.dalvinix.communicator.impl.gui;

import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.browserlauncher.BrowserLauncherService;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.util.ServiceUtils;
import net.java.dalvinix.communicator.util.UtilActivator;

/**
 * Gives the GUI classes the services they use, looked up in the bundle
 * context that the util activator holds.
 */
public class GuiActivator
{
    /**
     * Returns the browser launcher service.
     *
     * @return the browser launcher service, or null if not registered
     */
    public static BrowserLauncherService getBrowserLauncher()
    {
        // ServiceType uses this result without a null check, so the browser launcher must be
        // registered before a URL falls back to it.
        return ServiceUtils.getService(UtilActivator.bundleContext,
                                       BrowserLauncherService.class);
    }

    /**
     * Returns the analytics service.
     *
     * @return the analytics service, or null if not registered
     */
    public static AnalyticsService getAnalyticsService()
    {
        // ServiceType.raiseUserInteractionAnalytic calls straight into the result, so the
        // analytics service must be registered when it runs.
        return ServiceUtils.getService(UtilActivator.bundleContext,
                                       AnalyticsService.class);
    }

    /**
     * Returns the UI service.
     *
     * @return the UI service, or null if not registered
     */
    public static UIService getUIService()
    {
        return ServiceUtils.getService(UtilActivator.bundleContext,
                                       UIService.class);
    }
}
