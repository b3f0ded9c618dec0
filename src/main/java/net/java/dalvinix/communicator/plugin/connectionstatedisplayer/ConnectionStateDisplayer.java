/*
 * Two RegistrationStateListeners, one per protocol name, call back into the synchronized
 * registered and unregistered methods. These methods update a set of unregistered protocol names.
 * Only when the set actually changes do they send a ConnectionState, built from the whole set,
 * over WISPA. Nothing is sent before the first change. Separately, each missing-location event is
 * checked against CommPortal and may raise a dialog on the Swing thread.
 */
package net.java.dalvinix.communicator.plugin.connectionstatedisplayer;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import net.java.dalvinix.communicator.service.commportal.CommPortalService;
import net.java.dalvinix.communicator.service.commportal.ConnectionState;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;
import net.java.dalvinix.communicator.util.Logger;

import org.jitsi.service.resources.ResourceManagementService;
import org.osgi.framework.BundleContext;

/**
 * Keeps which of the calls (SIP) and chat protocols are unregistered and sends each change to
 * the UI as a connection state. Shows the missing location dialog when CommPortal reports the
 * emergency location missing.
 */
public class ConnectionStateDisplayer
{
    private static final Logger sLog =
            Logger.getLogger(ConnectionStateDisplayer.class);

    /**
     * The protocol name of the calls provider.
     */
    private static final String CALLS_PROTOCOL = "SIP";

    /**
     * The protocol name of the chat provider.
     */
    private static final String CHAT_PROTOCOL = "Jabber";

    /**
     * The branded instructions shown as the missing location dialog's details.
     */
    private static final String LOCATION_INSTRUCTIONS_RES =
            "BRAND_EMERGENCY_LOCATION_INSTRUCTIONS";

    private final BundleContext mContext;

    private final WISPAService mWISPAService;

    private final CommPortalService mCommPortalService;

    private final ResourceManagementService mResources;

    /**
     * The names of the protocols that are unregistered.
     */
    private final Set<String> mUnregisteredProtocols = new HashSet<>();

    /**
     * The listeners started for the calls and chat protocols.
     */
    private final List<RegistrationStateListener> mListeners = new ArrayList<>();

    public ConnectionStateDisplayer(BundleContext context,
                                    WISPAService wispaService,
                                    CommPortalService commPortalService,
                                    ResourceManagementService resources)
    {
        mContext = context;
        mWISPAService = wispaService;
        mCommPortalService = commPortalService;
        mResources = resources;
    }

    /**
     * Starts a registration state listener for the calls and chat protocols, and listens for the
     * emergency location going missing.
     */
    public void start()
    {
        sLog.info("Starting connection state displayer");
        // Each listener is given this displayer and reports changes for its own protocol name.
        mListeners.add(new RegistrationStateListener(mContext, CALLS_PROTOCOL, this));
        mListeners.add(new RegistrationStateListener(mContext, CHAT_PROTOCOL, this));

        mCommPortalService.addMissingLocationUpdateListener(this::onMissingLocationStateChange);
    }

    /**
     * Stops the registration state listeners.
     */
    public void stop()
    {
        sLog.info("Stopping connection state displayer");
        for (RegistrationStateListener listener : mListeners)
        {
            listener.stop();
        }
        // Cleared so that a later start begins with only the two new listeners.
        mListeners.clear();
    }

    /**
     * Called when the provider of a protocol is registered.
     *
     * @param protocolName the name of the protocol
     */
    public synchronized void protocolProviderRegistered(String protocolName)
    {
        // remove returns false when the name was not in the set, so a repeated registered report
        // sends nothing.
        if (mUnregisteredProtocols.remove(protocolName))
        {
            sendConnectionState();
        }
    }

    /**
     * Called when the provider of a protocol is unregistered.
     *
     * @param protocolName the name of the protocol
     */
    public synchronized void protocolProviderUnregistered(String protocolName)
    {
        // Likewise, add returns false for a name already present. For example, SIP reported
        // unregistered twice sends only one state.
        if (mUnregisteredProtocols.add(protocolName))
        {
            sendConnectionState();
        }
    }

    /**
     * Sends which of calls and chat are disconnected to the UI.
     */
    private void sendConnectionState()
    {
        // Built from the whole set, so one protocol's change reports both flags. With {SIP}, calls
        // are disconnected and chat is connected; once Jabber is added, both are reported
        // disconnected.
        ConnectionState state = new ConnectionState();
        state.callsDisconnected = mUnregisteredProtocols.contains(CALLS_PROTOCOL);
        state.chatDisconnected = mUnregisteredProtocols.contains(CHAT_PROTOCOL);

        sLog.info("Connection state changed: " + state);
        // Only called while the displayer's lock is held, so states go out in the order the set
        // changed.
        mWISPAService.notify(WISPANamespace.CORE, WISPAAction.DATA, state);
    }

    /**
     * Shows the missing location dialog if CommPortal reports the emergency location missing.
     *
     * @param evt the change of the missing location state
     */
    private void onMissingLocationStateChange(PropertyChangeEvent evt)
    {
        // The event's values are not read; CommPortal's current flag decides. An event that clears
        // the missing location therefore shows nothing.
        if (!mCommPortalService.isMissingEmergencyLocationInformation())
        {
            return;
        }

        sLog.info("Emergency location missing, showing dialog");
        // The strings are read on the calling thread; only the dialog is built on the Swing
        // thread.
        String title = mResources.getI18NString(
                "plugin.connectionstatedisplayer.MISSING_LOCATION_TITLE");
        String message = mResources.getI18NString(
                "plugin.connectionstatedisplayer.MISSING_LOCATION_MESSAGE");
        String details = mResources.getI18NString(LOCATION_INSTRUCTIONS_RES);

        SwingUtilities.invokeLater(
                () -> new MissingLocationDialog(title, message, details).showDialog());
    }
}
