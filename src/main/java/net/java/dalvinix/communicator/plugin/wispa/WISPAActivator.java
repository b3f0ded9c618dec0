/*
 * Starts the WISPA connector, registers a WISPAService backed by it and serves as the lookup point
 * through which the WISPA classes reach other services. Start stores the bundle context first,
 * then starts the connector, then registers the service, so the service only appears once the
 * connector is running. Every static getter looks its service up through the stored context on
 * each call. The contact source helper gathers all registered sources into a new list.
 */
package net.java.dalvinix.communicator.plugin.wispa;

import java.util.ArrayList;
import java.util.List;

import net.java.dalvinix.communicator.impl.gui.main.presence.avatar.SelectAvatarService;
import net.java.dalvinix.communicator.plugin.branding.BrandingService;
import net.java.dalvinix.communicator.plugin.changepw.ChangePasswordService;
import net.java.dalvinix.communicator.plugin.helpmenulink.HelpService;
import net.java.dalvinix.communicator.plugin.wispa.connection.ElectronAPIConnector;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.cdap.CDAPService;
import net.java.dalvinix.communicator.service.certificate.CertificateService;
import net.java.dalvinix.communicator.service.commportal.ClassOfServiceService;
import net.java.dalvinix.communicator.service.commportal.CommPortalService;
import net.java.dalvinix.communicator.service.conference.ConferenceService;
import net.java.dalvinix.communicator.service.contactsource.ContactSourceService;
import net.java.dalvinix.communicator.service.credentialsstorage.CredentialsStorageService;
import net.java.dalvinix.communicator.service.globaldisplaydetails.GlobalDisplayDetailsService;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.service.imageloader.ImageLoaderService;
import net.java.dalvinix.communicator.service.shutdown.ShutdownService;
import net.java.dalvinix.communicator.service.threading.ThreadingService;
import net.java.dalvinix.communicator.service.update.UpdateService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Starts the WISPA server that the Electron UI connects to, registers the WISPAService that sends
 * to it, and gives the WISPA classes the services they use.
 */
public class WISPAActivator implements BundleActivator
{
    private static final Logger sLog = Logger.getLogger(WISPAActivator.class);

    private static BundleContext sBundleContext;

    /**
     * Kept from start so stop can stop the same connector it started.
     */
    private ElectronAPIConnector mConnector;

    @Override
    public void start(BundleContext context)
    {
        sLog.info("Starting WISPA");
        // Set first so the connector and the service built next can already use the static getters
        // during their own start-up.
        setBundleContext(context);

        mConnector = ElectronAPIConnector.getOrCreateInstance();
        // Started before WISPAService is registered, so no caller gets the service while its
        // connector is still down.
        mConnector.start();

        // Registered with no properties, wrapping the connector just started.
        context.registerService(WISPAService.class, new WISPAServiceImpl(mConnector), null);
    }

    @Override
    public void stop(BundleContext context)
    {
        sLog.info("Stopping WISPA");
        // Stops only the connector; the service registration is left to the framework, which
        // removes a stopping bundle's services.
        mConnector.stop();
    }

    /**
     * Public, so the context can be set apart from start. Every getter below reads the field this
     * sets, and before any call they see null.
     */
    public static void setBundleContext(BundleContext context)
    {
        sBundleContext = context;
    }

    public static BundleContext getBundleContext()
    {
        return sBundleContext;
    }

    /**
     * Like each getter that follows, this queries the framework on every call instead of caching,
     * so a service that is replaced or arrives late is still found.
     */
    public static ConfigurationService getConfigurationService()
    {
        return ServiceUtils.getService(sBundleContext, ConfigurationService.class);
    }

    public static AnalyticsService getAnalyticsService()
    {
        return ServiceUtils.getService(sBundleContext, AnalyticsService.class);
    }

    public static ShutdownService getShutdownService()
    {
        return ServiceUtils.getService(sBundleContext, ShutdownService.class);
    }

    public static UIService getUIService()
    {
        return ServiceUtils.getService(sBundleContext, UIService.class);
    }

    public static BrandingService getBrandingService()
    {
        return ServiceUtils.getService(sBundleContext, BrandingService.class);
    }

    public static UpdateService getUpdateService()
    {
        return ServiceUtils.getService(sBundleContext, UpdateService.class);
    }

    public static ChangePasswordService getChangePasswordService()
    {
        return ServiceUtils.getService(sBundleContext, ChangePasswordService.class);
    }

    public static HelpService getHelpService()
    {
        return ServiceUtils.getService(sBundleContext, HelpService.class);
    }

    public static CommPortalService getCommPortalService()
    {
        return ServiceUtils.getService(sBundleContext, CommPortalService.class);
    }

    public static ResourceManagementService getResourceService()
    {
        return ServiceUtils.getService(sBundleContext, ResourceManagementService.class);
    }

    public static CDAPService getCdapService()
    {
        return ServiceUtils.getService(sBundleContext, CDAPService.class);
    }

    public static CredentialsStorageService getCredentialsService()
    {
        return ServiceUtils.getService(sBundleContext, CredentialsStorageService.class);
    }

    public static ImageLoaderService getImageLoaderService()
    {
        return ServiceUtils.getService(sBundleContext, ImageLoaderService.class);
    }

    public static ThreadingService getThreadingService()
    {
        return ServiceUtils.getService(sBundleContext, ThreadingService.class);
    }

    public static WISPAService getWISPAService()
    {
        // Fetches WISPAService through the framework rather than holding the instance registered
        // in start.
        return ServiceUtils.getService(sBundleContext, WISPAService.class);
    }

    public static CertificateService getCertificateService()
    {
        return ServiceUtils.getService(sBundleContext, CertificateService.class);
    }

    public static ConferenceService getConferenceService()
    {
        return ServiceUtils.getService(sBundleContext, ConferenceService.class);
    }

    public static SelectAvatarService getSelectAvatarService()
    {
        return ServiceUtils.getService(sBundleContext, SelectAvatarService.class);
    }

    public static GlobalDisplayDetailsService getGlobalDisplayDetailsService()
    {
        return ServiceUtils.getService(sBundleContext, GlobalDisplayDetailsService.class);
    }

    public static ClassOfServiceService getClassOfServiceService()
    {
        return ServiceUtils.getService(sBundleContext, ClassOfServiceService.class);
    }

    /**
     * @return every registered contact source
     */
    public static List<ContactSourceService> getContactSources()
    {
        // A new list on each call, so callers may change it freely; it stays empty when no source
        // is registered.
        List<ContactSourceService> contactSources = new ArrayList<>();

        try
        {
            // With a null filter, every ContactSourceService registration is returned, and each
            // one is fetched in the order the framework gives.
            for (ServiceReference<ContactSourceService> reference
                    : sBundleContext.getServiceReferences(ContactSourceService.class, null))
            {
                contactSources.add(sBundleContext.getService(reference));
            }
        }
        catch (InvalidSyntaxException e)
        {
            // Cannot happen: there is no filter.
            sLog.error("Failed to get contact sources", e);
        }

        // If the lookup throws, nothing has been added, so the caller gets an empty list rather
        // than the exception.
        return contactSources;
    }
}
