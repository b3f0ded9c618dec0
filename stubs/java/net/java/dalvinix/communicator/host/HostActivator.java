// Stand-in for the surrounding communicator itself: registers a stand-in
// for every service the plug-ins use from it, and starts the console that
// plays its events. The launcher starts this activator first.
package net.java.dalvinix.communicator.host;

import net.java.dalvinix.communicator.host.conference.HostMeetingClient;

import net.java.dalvinix.communicator.impl.gui.main.presence.avatar.SelectAvatarService;
import net.java.dalvinix.communicator.plugin.branding.BrandingService;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.browserlauncher.BrowserLauncherService;
import net.java.dalvinix.communicator.service.cdap.CDAPService;
import net.java.dalvinix.communicator.service.commportal.ClassOfServiceService;
import net.java.dalvinix.communicator.service.commportal.CommPortalService;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.contactsource.ContactSourceService;
import net.java.dalvinix.communicator.service.credentialsstorage.CredentialsStorageService;
import net.java.dalvinix.communicator.service.globaldisplaydetails.GlobalDisplayDetailsService;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.service.imageloader.ImageLoaderService;
import net.java.dalvinix.communicator.service.notification.NotificationService;
import net.java.dalvinix.communicator.service.protocol.AccountManager;
import net.java.dalvinix.communicator.service.shutdown.ShutdownService;
import net.java.dalvinix.communicator.service.update.UpdateService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts the host stand-in.
 */
public class HostActivator implements BundleActivator
{
    private static final Logger sLog = Logger.getLogger(HostActivator.class);

    /**
     * The system bundle's context, set on start.
     */
    private static BundleContext sContext;

    @Override
    public void start(BundleContext context)
    {
        sLog.info("Host stand-in starting");
        sContext = context;

        HostConfigurationService config = new HostConfigurationService();
        HostResourceManagementService resources = new HostResourceManagementService();
        HostAccountManager accounts = new HostAccountManager(context, config);

        register(ConfigurationService.class, config);
        register(ResourceManagementService.class, resources);
        register(ShutdownService.class, new HostShutdownService(context));
        register(UIService.class, new HostUIService(context));
        register(BrandingService.class, new HostBrandingService());
        register(UpdateService.class, new HostUpdateService(config));
        register(CommPortalService.class, new HostCommPortalService(config));
        register(ClassOfServiceService.class, new HostClassOfServiceService());
        register(CDAPService.class, new HostCDAPService(config));
        register(CredentialsStorageService.class, new HostCredentialsStorageService());
        register(ImageLoaderService.class, new HostImageLoaderService(resources));
        register(AnalyticsService.class, new HostAnalyticsService());
        register(BrowserLauncherService.class, new HostBrowserLauncherService());
        register(NotificationService.class, new HostNotificationService());
        register(MetaContactListService.class,
                 new HostMetaContactListService(resources, accounts));
        register(ContactSourceService.class, new HostContactSourceService(config));
        register(GlobalDisplayDetailsService.class, new HostGlobalDisplayDetailsService());
        register(SelectAvatarService.class, new HostSelectAvatarService());
        register(AccountManager.class, accounts);
        new HostWISPAEvents();
        new HostMeetingClient(context);

        HostConsole.start();
    }

    @Override
    public void stop(BundleContext context)
    {
        // The framework unregisters the services; the console thread is a
        // daemon and ends with the program.
        sLog.info("Host stand-in stopped");
    }

    /**
     * Registers a service stand-in under its interface's name.
     */
    private static <T> void register(Class<T> serviceClass, T service)
    {
        sContext.registerService(serviceClass.getName(), service, null);
    }

    /**
     * Passes a host event to the UI through WISPAService.notify.
     *
     * @param namespace the namespace
     * @param action the action
     * @param data the event's data
     */
    static void notifyWispa(WISPANamespace namespace, WISPAAction action, Object data)
    {
        WISPAService wispaService = getWispaService();
        if (wispaService != null)
        {
            wispaService.notify(namespace, action, data);
        }
    }

    /**
     * Passes a host event without data to the UI through WISPAService.notify.
     *
     * @param namespace the namespace
     * @param action the action
     */
    static void notifyWispa(WISPANamespace namespace, WISPAAction action)
    {
        WISPAService wispaService = getWispaService();
        if (wispaService != null)
        {
            wispaService.notify(namespace, action);
        }
    }

    /**
     * @return the WISPA service, null (and printed) if it is not registered
     */
    private static WISPAService getWispaService()
    {
        WISPAService wispaService = ServiceUtils.getService(sContext, WISPAService.class);
        if (wispaService == null)
        {
            HostConsole.print("No WISPAService registered; event not sent");
        }
        return wispaService;
    }
}
