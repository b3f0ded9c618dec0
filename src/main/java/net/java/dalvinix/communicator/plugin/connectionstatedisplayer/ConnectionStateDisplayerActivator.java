/*
 * Waits until the WISPA, CommPortal and resource services are all registered, then builds and
 * starts one displayer with them. stop stops the displayer only if it was ever built.
 */
package net.java.dalvinix.communicator.plugin.connectionstatedisplayer;

import net.java.dalvinix.communicator.service.commportal.CommPortalService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.jitsi.service.resources.ResourceManagementService;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts the connection state displayer once the services it uses are registered, and stops it.
 */
public class ConnectionStateDisplayerActivator implements BundleActivator
{
    private static final Logger sLog =
            Logger.getLogger(ConnectionStateDisplayerActivator.class);

    /**
     * The displayer, null until its services are registered.
     */
    private ConnectionStateDisplayer mDisplayer;

    @Override
    public void start(BundleContext context)
    {
        sLog.info("Connection state displayer plugin starting");
        // The service types the displayer's constructor takes, all of which must be present before
        // it is built.
        Class<?>[] services = new Class<?>[]{
                WISPAService.class,
                CommPortalService.class,
                ResourceManagementService.class
        };

        // The callback may run after start has returned, once all three services are registered.
        // The services are then fetched again to pass to the constructor.
        ServiceUtils.getServices(context, services, () ->
        {
            mDisplayer = new ConnectionStateDisplayer(
                    context,
                    ServiceUtils.getService(context, WISPAService.class),
                    ServiceUtils.getService(context, CommPortalService.class),
                    ServiceUtils.getService(context, ResourceManagementService.class));
            mDisplayer.start();
        });
    }

    @Override
    public void stop(BundleContext context)
    {
        sLog.info("Connection state displayer plugin stopping");
        // Null when the services never all arrived, in which case there is nothing to stop.
        if (mDisplayer != null)
        {
            mDisplayer.stop();
        }
    }
}
