/*
 * When the bundle starts, registers one ConferenceServiceImpl under the ConferenceService name and
 * keeps the bundle context in a static field. The static getters look up the resources, threading,
 * contact list and notification services through that context on every call, so they work only
 * after start has run.
 */
package net.java.dalvinix.communicator.plugin.conference;

import net.java.dalvinix.communicator.plugin.conference.impls.ConferenceServiceImpl;
import net.java.dalvinix.communicator.service.conference.ConferenceService;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.notification.NotificationService;
import net.java.dalvinix.communicator.service.threading.ThreadingService;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.jitsi.service.resources.ResourceManagementService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts the conference plug-in: registers the conference service, and gives the plug-in's
 * classes the services they use.
 */
public class ConferenceActivator implements BundleActivator
{
    private static final Logger sLog = Logger.getLogger(ConferenceActivator.class);

    /**
     * Shared by every static getter and null until start runs, so a getter called earlier has no
     * context to look services up in.
     */
    private static BundleContext sBundleContext;

    @Override
    public void start(BundleContext context)
    {
        sBundleContext = context;
        // The implementation also gets the context, which it uses to look up its own services. No
        // service properties are passed.
        context.registerService(ConferenceService.class.getName(), new ConferenceServiceImpl(context), null);
        sLog.info("Conference service registered");
    }

    @Override
    public void stop(BundleContext context)
    {
    }

    public static ResourceManagementService getResources()
    {
        return ServiceUtils.getService(sBundleContext, ResourceManagementService.class);
    }

    public static ThreadingService getThreadingService()
    {
        return ServiceUtils.getService(sBundleContext, ThreadingService.class);
    }

    public static MetaContactListService getContactListService()
    {
        return ServiceUtils.getService(sBundleContext, MetaContactListService.class);
    }

    /**
     * @return the notification service, or null if there is none
     */
    public static NotificationService getNotificationService()
    {
        return ServiceUtils.getService(sBundleContext, NotificationService.class);
    }
}
