package net.java.dalvinix.communicator.plugin.wispa.connection;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.google.common.annotations.VisibleForTesting;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.processing.ActiveCallsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.AnalyticsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.BrandingNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.CallHistoryNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.ContactsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.CoreNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.LdapSearchingNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.MeetingsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.MessagingNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.NamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.SettingsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.UserNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.VoicemailsNamespaceHandler;
import net.java.dalvinix.communicator.service.analytics.AnalyticsEventType;
import net.java.dalvinix.communicator.service.shutdown.ShutdownService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.util.OSUtils;

/**
 * Singleton connector that hosts the Socket.IO server for the Electron UI and registers one
 * handler per WISPA namespace. It launches Electron and watches the CORE client. If Electron stays
 * disconnected, it relaunches it and, after a further delay, shuts Java down.
 */
public class ElectronAPIConnector extends AbstractAPIConnector
{
    private static final Logger sLog = Logger.getLogger(ElectronAPIConnector.class);
    
    // constants
    public static final int FIVE_MINUTES_IN_MS = 300000;
    public static final int THIRTY_SECS_IN_MS = 30000;
    
    // static class objects
    private static ConfigurationService sConfigService = WISPAActivator.getConfigurationService();
    
    private static final String HOSTNAME_PROPERTY = "net.java.dalvinix.communicator.plugin.wispa.HOSTNAME";
    /**
     * Read once at class load, defaulting to loopback. Static fields initialise in textual order,
     * so sConfigService must stay declared above this line.
     */
    private static final String HOST = sConfigService.global().getString(HOSTNAME_PROPERTY, "127.0.0.1");
    
    private static final String HOSTPORT_PROPERTY = "net.java.dalvinix.communicator.plugin.wispa.HOSTPORT";
    
    // Properties passed on to Electron as launch arguments
    public static final String WISPA_CLIENT_PASSPHRASE_PROPERTY = "net.java.dalvinix.communicator.plugin.wispa.CLIENT_PASSPHRASE";
    public static final String WISPA_CLIENT_KEY_STORE_PROPERTY = "net.java.dalvinix.communicator.plugin.wispa.CLIENT_KEY_STORE";
    public static final String WISPA_SERVER_CERTIFICATE_PROPERTY = "net.java.dalvinix.communicator.plugin.wispa.SERVER_CERTIFICATE";

    /**
     * 1024 * 1024 = 1,048,576 bytes, a 1 MiB cap on a single frame and on an HTTP body.
     */
    private static final int MAX_PAYLOAD_FRAME_LENGTH = 1024 * 1024;
    private static final int MAX_HTTP_CONTENT_LENGTH = 1024 * 1024;
    
    public static final String PNAME_SC_HOME_DIR_NAME = "net.java.dalvinix.communicator.SC_HOME_DIR_NAME";
    
    // class + instances objects
    private static ShutdownService sShutdownService;
    private Timer mCheckSocketTimer;
    private Timer mShutdownTimer;
    private static ElectronAPIConnector instance;
    
    // boolean
    /**
     * Some tests should not start Electron. By default, we should always start Electron.
     */
    private boolean mAllowElectronRelaunch = true;
    
    /**
     * True only when the home dir name property is exactly "Jitsi". In that case this class never
     * launches or monitors Electron.
     */
    private static final boolean IS_LOCAL_ANT_BUILD = "Jitsi".equals(System.getProperty(PNAME_SC_HOME_DIR_NAME));

    private ElectronAPIConnector()
    {
        // getPort is static so that it can be evaluated before the superclass constructor runs.
        super(HOST, getPort(), MAX_PAYLOAD_FRAME_LENGTH, MAX_HTTP_CONTENT_LENGTH);
    }
    
    /**
     * @return the port passed to Java via System Properties
     */
    private static int getPort()
    {
        String portStr = null;
        while (portStr == null)
        {
            portStr =  System.getProperty(HOSTPORT_PROPERTY);
        }
        
        // Throws NumberFormatException if the property is not a decimal integer.
        int port = Integer.parseInt(portStr);
        
        sLog.info("Read port " + port + " from system properties, use that for WISPA");
        
        return port;
    }

    @Override
    public void start()
    {
        // Start listening on all of the WISPA handlers
        synchronized (mHandlersLock)
        {
            // Handlers go into the map before the server starts, so getHandler finds them once
            // clients can connect.
            mAssociatedHandlers.put(WISPANamespace.ACTIVE_CALLS, new ActiveCallsNamespaceHandler(this));
            mAssociatedHandlers.put(WISPANamespace.ANALYTICS, new AnalyticsNamespaceHandler(this));
            mAssociatedHandlers.put(WISPANamespace.BRANDING, new BrandingNamespaceHandler(this));
            mAssociatedHandlers.put(WISPANamespace.CALL_HISTORY, new CallHistoryNamespaceHandler(this));
            mAssociatedHandlers.put(WISPANamespace.CONTACTS, new ContactsNamespaceHandler(this));
            mAssociatedHandlers.put(WISPANamespace.CORE, new CoreNamespaceHandler(this));
            mAssociatedHandlers.put(WISPANamespace.LDAP_SEARCHING, new LdapSearchingNamespaceHandler(this));
            mAssociatedHandlers.put(WISPANamespace.MEETINGS, new MeetingsNamespaceHandler(this));
            mAssociatedHandlers.put(WISPANamespace.MESSAGING, new MessagingNamespaceHandler(this));
            mAssociatedHandlers.put(WISPANamespace.SETTINGS, new SettingsNamespaceHandler(this));
            mAssociatedHandlers.put(WISPANamespace.VOICEMAILS, new VoicemailsNamespaceHandler(this));
            mAssociatedHandlers.put(WISPANamespace.USER, new UserNamespaceHandler(this));
        }
        
        // Now start the server
        super.start();
        
        // Don't need to check communication with Electron when we start it
        // - can run Electron separately for local ant builds
        if (!IS_LOCAL_ANT_BUILD)
        {
            // Start the Electron UI if that has been allowed
            if (mAllowElectronRelaunch)
            {
                startElectronUI();
            }
            
            // Check that it's running with a delay
            handleNoElectronCommunication(false);
            
            // Add a disconnect listener to start a timer to restart the
            // Electron UI if that hasn't already been done
            mSocketIOServer.addDisconnectListener(client -> 
            {
                // Every disconnect schedules a fresh 30 second check and reports ELECTRON_DOWN.
                // The check made at start passes false, so startup sends no analytic.
                handleNoElectronCommunication(true);
            });

            // Add a connection listener so we can cancel the timer if there's no longer
            // an issue talking to Electron
            mSocketIOServer.addConnectListener(client -> 
            {
                // A connection cancels both pending timers. A cancelled Timer cannot be
                // rescheduled, which is why new Timer objects are created each time one is needed.
                sLog.debug("Cancel the socket check timer if not null? " + mCheckSocketTimer);
                
                if (mCheckSocketTimer != null)
                {
                    mCheckSocketTimer.cancel();
                }
                
                sLog.debug("Cancel the shutdown timer if not null?" + mShutdownTimer);
                
                if (mShutdownTimer != null)
                {
                    mShutdownTimer.cancel();
                }
            });
        }
    }
    
    
    /**
     * Set boolean to allow / prevent Electron reboot
     * 
     * @param  allowRelaunch  Whether Electron may be relaunched
     */
    public void allowElectronRelaunch(boolean allowRelaunch)
    {
        mAllowElectronRelaunch = allowRelaunch;
    }
    
    
    /**
     * Get or create {@link ElectronAPIConnector} instance
     * This class needs to be a singleton
     */
    public static ElectronAPIConnector getOrCreateInstance()
    {
        if (instance == null)
        {
            instance = new ElectronAPIConnector();
        }
        
        return instance;
    }
    
    
    /**
     * Clear the singleton instance so a new one is created on next use
     */
    @VisibleForTesting
    public void tearDownSingleton()
    {
        // Clears the static field even though this is an instance method. The existing instance is
        // not stopped.
        instance = null;
    }
    
    
    /**
     * Handle where we don't have communication with Electron.
     * - Restart the UI if necessary and set the timer to check whether to shutdown Java.
     */
    private synchronized void handleNoElectronCommunication(boolean sendAnalytic)
    {
        sLog.wispa("Handle the case where we can't talk to Electron");
        // With relaunch disallowed, no check is scheduled from here, so no shutdown timer is armed
        // by this path either.
        if (!mAllowElectronRelaunch)
        {
            sLog.info("Electron relaunch is not allowed.");
            return;
        }

        // Replace any pending check, so that a reconnect cancels the only one.
        if (mCheckSocketTimer != null)
        {
            mCheckSocketTimer.cancel();
        }

        mCheckSocketTimer = new Timer();
        
        if (sendAnalytic)
        {
            WISPAActivator.getAnalyticsService().onEvent(AnalyticsEventType.ELECTRON_DOWN);
        }
        
        // After 30000 ms, the CORE client is checked and Electron is restarted if it is still
        // absent.
        mCheckSocketTimer.schedule(new TimerTask() 
        {
            @Override
            public void run()
            {
                checkAndRestartElectronUI();
            }
            
        }, THIRTY_SECS_IN_MS);
    }
    
    
    /**
     * Check whether Electron is still connected and restart it if it isn't
     */
    public void checkAndRestartElectronUI() 
    {
        sLog.debug("Check if we should restart Electron.");
        
        // The CORE namespace client alone decides whether Electron counts as connected.
        SocketIOClient client = mSocketIOClients.get(WISPANamespace.CORE);
                
        // If there is no client running then restart them manually
        if (client == null || !client.isChannelOpen()) 
        {
            // Restart the Electron UI if that has been allowed
            if (mAllowElectronRelaunch)
            {
                startElectronUI();
            }
            
            // Armed whether or not a relaunch was allowed. Java shuts down five minutes later
            // unless CORE has reconnected by then.
            setTimerToShutdownIfStillNotConnected();
        }
    }
    
    
    /**
     * Start the Electron UI running
     */
    public static void startElectronUI()
    {
        if (IS_LOCAL_ANT_BUILD)
        {
            sLog.warn("Local ant build so Electron UI must be started with 'npm start'");
            return;
        }
        
        // Get the app's name, port number and WISPA parameters
        String electronAppName = System.getProperty(PNAME_SC_HOME_DIR_NAME);
        
        // Reads the port system property again rather than using the port the server was built
        // with.
        String port = String.valueOf(getPort());
        String portArg = "--port=" + port;
        String certificateArg = "--wispa-certificate=" + System.getProperty(WISPA_SERVER_CERTIFICATE_PROPERTY);
        String keyStoreArg = "--wispa-keystore=" + System.getProperty(WISPA_CLIENT_KEY_STORE_PROPERTY);
        String passphraseArg = "--wispa-passphrase=" + System.getProperty(WISPA_CLIENT_PASSPHRASE_PROPERTY);
        
        // Start Electron differently depending on the OS
        if (OSUtils.isMac())
        {
            try
            {
                sLog.info("Starting Electron UI on Mac");
                
                // Resolved against the working directory: ../Frameworks/<name>.app on Mac,
                // ui/<name>.exe on Windows.
                File electronApp = new File("../Frameworks/", electronAppName + ".app");        
                String electronAppAbsolutePath = electronApp.getAbsolutePath();
                
                sLog.info("Starting Electron UI at: " + electronAppAbsolutePath + " passing port " + port);
                
                // "open -n" starts a new instance even if one is already running. Everything after
                // "--args" is passed to the app.
                new ProcessBuilder("open", electronAppAbsolutePath, "-n", "--args", portArg, certificateArg, keyStoreArg, passphraseArg).start();
                
                sLog.info("Started Electron UI at: " + electronAppAbsolutePath);
            }
            catch (Exception e)
            {
                sLog.error("Hit Exception Starting Electron UI on Mac", e);
                OSUtils.showMacDockAndMenu();
            }
        }
        else if (OSUtils.isWindows())
        {
            try
            {
                sLog.info("Starting Electron UI on Windows");
                
                File electronApp = new File("ui/", electronAppName + ".exe");        
                String electronAppAbsolutePath = electronApp.getAbsolutePath();
                
                sLog.info("Starting Electron UI at: " + electronAppAbsolutePath + " passing port " + port);
                
                new ProcessBuilder(electronAppAbsolutePath, portArg, certificateArg, keyStoreArg, passphraseArg).start();
                
                sLog.info("Started Electron UI at: " + electronAppAbsolutePath);
            }
            catch (Exception e)
            {
                sLog.error("Hit Exception Starting Electron UI on Windows", e);
            }
        }
        else
        {
            // Any other OS only logs here. The disconnect and shutdown timers still run as usual.
            sLog.error("Can't start Electron UI because the OS is not recognised. OS name is: " + OSUtils.getOSName());
        }
    }

    /**
     * Set a timer to shutdown Java after a timeout, if we're still not
     * connected to Electron after a delay
     */
    private synchronized void setTimerToShutdownIfStillNotConnected()
    {
        sLog.wispa("Scheduling a shutdown if we're still not connected");
        
        if (mShutdownTimer != null)
        {
            mShutdownTimer.cancel();
        }

        mShutdownTimer = new Timer();
        // Fires once, 300000 ms (five minutes) after scheduling.
        mShutdownTimer.schedule(new TimerTask() 
        {
            @Override
            public void run()
            {
                sLog.debug("Check if we should shutdown Java");
                
                SocketIOClient client = mSocketIOClients.get(WISPANamespace.CORE);
                        
                // If there is no client running then shutdown Java
                if (client == null || !client.isChannelOpen()) 
                {
                    sShutdownService = WISPAActivator.getShutdownService();
                    sShutdownService.beginShutdown(false, true);
                }
            }
            
        }, FIVE_MINUTES_IN_MS);
    }
    
    /**
     * Stop any more data coming from the handlers and remove them to release WISPA
     */
    @Override
    public void stop()
    {
        // Stop SocketIO from listening for events
        synchronized (mHandlersLock)
        {
            //Remove the handler(s) 
            for (NamespaceHandler handler : mAssociatedHandlers.values())
            {
                // Listeners are removed before the map is cleared and before the server stops.
                // This uses the same lock that start() takes when filling the map.
                handler.removeListeners();
            }
            
            mAssociatedHandlers.clear();
        }
        
        // Actually stop the server
        super.stop();
    }
    
    /**
     * Register the event listener with the SocketIO event bus but do not send any data
     *
     * @param  namespace  The namespace the event belongs to
     * @param  event      The event (normally an action or data topic) to add a listener for
     * @param  listener   The listener to call when the event is received
     */
    @Override
    public void addEventListener(WISPANamespace namespace, WISPAAction event, MultiTypeEventListener listener)
    {
        sLog.wispa("Adding event listener for event ", event);
        
        // Forward anything that is received on this event onto the app        
        SocketIONamespace socketNamespace = mSocketIOServer.getNamespace(namespace.toString());
        // Event arguments are decoded as a byte array followed by an int before the listener is
        // called.
        socketNamespace.addMultiTypeEventListener(event.toString(), listener, byte[].class, Integer.TYPE);
    }
    
    
    /**
     * Un-register the event listener for the specified WISPAAction event, this will stop forwarding events to
     * the app.
     * 
     * @param  namespace  The namespace the event belongs to
     * @param  event      The event (normally an action or data topic) to remove a listener for
     */
    @Override
    public void removeEventListener(WISPANamespace namespace, WISPAAction event)
    {
        sLog.wispa("Removing event listeners for event ", event);
        SocketIONamespace socketNamespace = mSocketIOServer.getNamespace(namespace.toString());
        
        // Removes every listener for this event in the namespace, not only one added by a
        // particular caller.
        socketNamespace.removeAllListeners(event.toString());
    }
}
