// Stand-in for the surrounding communicator's ShutdownService: tells the
// Electron UI to shut down when the shutdown did not come from it, then stops
// the OSGi framework, which ends the program. Console command "quit".
package net.java.dalvinix.communicator.host;

import net.java.dalvinix.communicator.service.shutdown.ShutdownService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotion;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

/**
 * Shuts the program down.
 */
public class HostShutdownService implements ShutdownService
{
    private static final Logger sLog = Logger.getLogger(HostShutdownService.class);

    private final BundleContext mContext;

    /**
     * Creates the service and registers the "quit" command.
     *
     * @param context the system bundle's context
     */
    public HostShutdownService(BundleContext context)
    {
        mContext = context;

        HostConsole.addCommand("quit",
                               "quit  (shut the program down, as the user would)",
                               args -> beginShutdown(false, false));
    }

    /**
     * Begins the shutdown.
     *
     * @param logOff whether the user is logging off as well
     * @param electronTriggered whether the Electron UI asked for the shutdown
     * (or is gone), so that it need not be told to shut down
     */
    @Override
    public void beginShutdown(boolean logOff, boolean electronTriggered)
    {
        HostConsole.print("Shutting down (log off " + logOff
                          + ", from Electron " + electronTriggered + ")");

        if (!electronTriggered)
        {
            HostActivator.notifyWispa(WISPANamespace.CORE,
                                      WISPAAction.MOTION,
                                      WISPAMotion.SHUTDOWN);
        }

        // Stop the framework off the caller's thread: the caller may be a
        // bundle's own thread that the stop waits for.
        Thread stopper = new Thread(() ->
        {
            try
            {
                mContext.getBundle(0).stop();
            }
            catch (BundleException e)
            {
                sLog.error("Could not stop the framework", e);
            }
        }, "HostShutdown");
        stopper.start();
    }
}
