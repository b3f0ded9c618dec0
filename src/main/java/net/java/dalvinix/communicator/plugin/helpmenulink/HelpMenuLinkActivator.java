/*
 * Starts the help menu plug-in. On start it keeps the bundle context in a static field and
 * registers one new help menu item as a plug-in component. The item and other classes then reach
 * the portal, analytics and browser launcher services through the static getters, which query the
 * stored context on every call. Nothing is unregistered in stop, since the framework removes a
 * stopping bundle's services itself.
 */
package net.java.dalvinix.communicator.plugin.helpmenulink;

import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.browserlauncher.BrowserLauncherService;
import net.java.dalvinix.communicator.service.commportal.CommPortalService;
import net.java.dalvinix.communicator.service.gui.AbstractPluginComponent;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts the help menu link plug-in: registers the help menu item for the help menu and gives
 * the item the services it uses.
 */
public class HelpMenuLinkActivator implements BundleActivator
{
    private static final Logger sLog =
            Logger.getLogger(HelpMenuLinkActivator.class);

    /**
     * The resource key of the help menu item's text.
     */
    private static final String HELP_MENU_ITEM_RES = "plugin.helpmenulink.HELP";

    /**
     * The bundle context the plug-in was started with.
     */
    private static BundleContext sBundleContext;

    /**
     * Registers the help menu item as a plug-in component of its container.
     *
     * @param context the bundle context
     */
    @Override
    public void start(BundleContext context)
    {
        sLog.info("Help menu link plugin starting");
        // Stored before the item is registered, so lookups the item makes through the getters once
        // it is in use find the context already set.
        sBundleContext = context;

        // Registered under the AbstractPluginComponent class name with no properties; a new item
        // is made on each start.
        context.registerService(AbstractPluginComponent.class.getName(),
                                new HelpMenuLinkItem(HELP_MENU_ITEM_RES),
                                null);
    }

    @Override
    public void stop(BundleContext context)
    {
        sLog.info("Help menu link plugin stopped");
    }

    /**
     * Returns the CommPortal service.
     *
     * @return the CommPortal service
     */
    public static CommPortalService getCommPortalService()
    {
        // Each getter queries the framework afresh rather than caching, so it follows services
        // registered or replaced after start. Before start the stored context is still null.
        return ServiceUtils.getService(sBundleContext, CommPortalService.class);
    }

    /**
     * Returns the analytics service.
     *
     * @return the analytics service
     */
    public static AnalyticsService getAnalyticsService()
    {
        return ServiceUtils.getService(sBundleContext, AnalyticsService.class);
    }

    /**
     * Returns the browser launcher service.
     *
     * @return the browser launcher service
     */
    public static BrowserLauncherService getBrowserLaunchService()
    {
        return ServiceUtils.getService(sBundleContext, BrowserLauncherService.class);
    }
}
