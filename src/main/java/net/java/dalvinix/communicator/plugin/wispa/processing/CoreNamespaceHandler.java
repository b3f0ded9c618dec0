package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.Core;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import net.java.dalvinix.communicator.impl.gui.main.CallPullButton;
import net.java.dalvinix.communicator.impl.gui.main.ServiceType;
import net.java.dalvinix.communicator.impl.gui.main.UrlServiceTools;
import net.java.dalvinix.communicator.plugin.branding.AboutWindow;
import net.java.dalvinix.communicator.plugin.branding.BrandingService;
import net.java.dalvinix.communicator.plugin.changepw.ChangePasswordMenuItem;
import net.java.dalvinix.communicator.plugin.changepw.ChangePasswordService;
import net.java.dalvinix.communicator.plugin.helpmenulink.HelpMenuLinkItem;
import net.java.dalvinix.communicator.plugin.helpmenulink.HelpService;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.calljump.CallData;
import net.java.dalvinix.communicator.service.commportal.CommPortalService;
import net.java.dalvinix.communicator.service.commportal.ConnectionState;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.service.protocol.CallState;
import net.java.dalvinix.communicator.service.shutdown.ShutdownService;
import net.java.dalvinix.communicator.service.update.UpdateService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotion;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.ScopedConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;
import org.jitsi.util.OSUtils;

/**
 * Core namespace handler implementation.
 */
public class CoreNamespaceHandler extends NamespaceHandler {

    /** The logger. */
    private static final Logger sLog = Logger.getLogger(CoreNamespaceHandler.class);

    /** The wispa namespace. */
    private static final WISPANamespace NAMESPACE = WISPANamespace.CORE;

    /** Shutdown service. */
    private static ShutdownService sShutdownService;

    /** Configuration service. */
    private static ConfigurationService sConfigService;

    /** UI Service. */
    private static UIService sUIService;

    /** Branding service. */
    private static BrandingService sBrandingService;

    /** Update service. */
    private static UpdateService sUpdateService;

    /** Change password service. */
    private static ChangePasswordService sChangePasswordService;

    /** Help service. */
    private static HelpService sHelpService;

    /** CommPortal service. */
    private static CommPortalService sCommPortalService;

    /** Resource service. */
    private static ResourceManagementService sResourceService;

    /** The property representing the active user. */
    private static final String PROPERTY_ACTIVE_USER =
        "net.java.dalvinix.communicator.plugin.provisioning.auth.ACTIVE_USER";

    /** The property representing the accepted EULA version. */
    private static final String LATEST_EULA_ACCEPTED =
        "net.java.dalvinix.communicator.plugin.eula.LATEST_EULA_ACCEPTED";

    /** The property indicating that an update is being forced. */
    private static final String FORCE_UPDATE =
        "net.java.dalvinix.communicator.plugin.update.FORCE_UPDATE";

    /** The property indicating that the password has expired. */
    private static final String PASSWORD_EXPIRED =
        "net.java.dalvinix.communicator.plugin.pw.PASSWORD_EXPIRED";

    /** Array containing the names of SP-configured URLs. */
    private ArrayList<String> mSpConfiguredUrlNames = new ArrayList<String>();

    /** The property to get the SP configured cloud hosted services. */
    private static final String CLOUD_HOSTED_BASE =
            "net.java.dalvinix.communicator.impl.gui.main.urlservices.cloudhosted";

    /**
     * Construct the handler with the given socket connection.
     *
     * @param connector the socket connection
     */
    public CoreNamespaceHandler(AbstractAPIConnector connector)
    {
        super(connector);

        /**
        * Callback executed when all services have been loaded. Maintain a handle to each required service.
        * When all services have been loaded send an account over WISPA that reflects the current state,
        * then add listeners for all configuration options affecting the account state.
        */
        ServiceUtils.MultiServiceCallback servicesRegisteredCallback = new ServiceUtils.MultiServiceCallback()
        {
            @Override
            public void onServicesRegistered()
            {
                sLog.info("Got all services");

                // The services are held in static fields, so a second handler instance overwrites
                // them with whatever the activator returns at its own callback time.
                sConfigService = WISPAActivator.getConfigurationService();
                sUIService = WISPAActivator.getUIService();
                sShutdownService = WISPAActivator.getShutdownService();
                sBrandingService = WISPAActivator.getBrandingService();
                sUpdateService = WISPAActivator.getUpdateService();
                sChangePasswordService = WISPAActivator.getChangePasswordService();
                sHelpService = WISPAActivator.getHelpService();
                sCommPortalService = WISPAActivator.getCommPortalService();
                sResourceService = WISPAActivator.getResourceService();

                // The names are refreshed before the first account is sent so that the initial
                // account already carries the configured URL names.
                updateSPConfiguredUrlNames();

                /*
                 * Once all services have been initialized we can send the current account details over WISPA
                 * so that wispa clients can initialise to the correct state on startup.
                 */
                sendAccount(null, null);
                // Listeners are added only after the first account is sent, so each later config
                // change sends a fresh account reflecting the new state.
                sConfigService.global().addPropertyChangeListener(PROPERTY_ACTIVE_USER,
                        CoreNamespaceHandler.this::onActiveUserConfigChanged);
                sConfigService.user().addPropertyChangeListener(LATEST_EULA_ACCEPTED,
                        CoreNamespaceHandler.this::onEulaAcceptanceStateChange);
                sConfigService.user().addPropertyChangeListener(PASSWORD_EXPIRED,
                        CoreNamespaceHandler.this::onPasswordExpiredStateChange);
                sConfigService.user().addPropertyChangeListener(FORCE_UPDATE,
                        CoreNamespaceHandler.this::onForceUpgradeStateChange);
                sCommPortalService.addMissingLocationUpdateListener(
                        CoreNamespaceHandler.this::onMissingLocationStateChange);

                // Listen for name changes of each of the 5 possible SP configured URLs
                for (int i = 0; i < UrlServiceTools.MAX_SERVICES; i++)
                {
                    // Watches the name keys with index 0 to 4, for example
                    // "net.java.dalvinix.communicator.impl.gui.main.urlservices.cloudhosted.3.name"; a
                    // URL configured at index 5 or above never triggers a refresh.
                    sConfigService.user().addPropertyChangeListener(CLOUD_HOSTED_BASE + "." + i + ".name",
                            CoreNamespaceHandler.this::onSpURLsStateChange);
                }

                // Process any incoming queued actions
                processQueuedActions();
            }
        };

        // The callback fires only after every class listed here is available. Help and change
        // password services are among them and are registered by this constructor just below, so
        // those registrations can complete part of the wait.
        Class<?>[] services = new Class[]{
                ShutdownService.class,
                ConfigurationService.class,
                BrandingService.class,
                UpdateService.class,
                ChangePasswordService.class,
                HelpService.class,
                CommPortalService.class,
                ResourceManagementService.class,
                UIService.class
        };

        // Get all dependent services and notify the callback once they are available
        ServiceUtils.getServices(WISPAActivator.getBundleContext(), services, servicesRegisteredCallback);

        // Register the help service
        WISPAActivator.getBundleContext().registerService(HelpService.class.getName(), new HelpMenuLinkItem(""), null);

        // Register the change password service
        WISPAActivator.getBundleContext().registerService(
                ChangePasswordService.class.getName(),
                new ChangePasswordMenuItem(null, false), null);
    }

    /**
     * Method to handle actions sent over wispa
     * @param client The client for the wispa connection.
     * @param args Should contain 2 objects. A byte[] containing the data, and an Integer containing the correlator.
     * @param ackSender Allows an ack to be sent to the wispa client.
     */
    public void handleAction(SocketIOClient client, MultiTypeArgs args,
        AckRequest ackSender)
    {
        sLog.entry();
        // The correlator in element 1 is only logged here and is never sent back with any reply.
        sLog.wispa("Handle core action in message, correlator: " + args.get(1));

        // Acknowledge the reception immediately, as this callback is called on the network thread.
        ackSender.sendAckData();

        // Process the action on a separate thread so that the network thread is not blocked.
        WISPAProcessThread processThread = new WISPAProcessThread(() -> {
            sLog.entry();

            Core.CoreAction coreAction;

            try
            {
                // Get the CoreAction to process
                coreAction = Core.CoreAction.parseFrom((byte[]) args.get(0));
            }
            catch (InvalidProtocolBufferException e)
            {
                sLog.error("Error parsing core action data: " + e);
                sLog.exit();
                return;
            }

            sLog.wispa("Process core action, " + coreAction.toString() + " in message, correlator: " + args.get(1));

            // Process the CoreAction and perform any necessary work
            if (coreAction.getShutdown())
            {
                sLog.info("Shutdown action");
                sShutdownService.beginShutdown(false, true);
            }
            else if (coreAction.getViewAbout())
            {
                sLog.info("Show about UI action");
                AboutWindow.showAboutWindow();
            }
            else if (coreAction.getViewChangePassword())
            {
                sLog.info("Show change password action");
                sChangePasswordService.showChangePassword();
            }
            else if (coreAction.getViewHelp())
            {
                sLog.info("Show help action");
                sHelpService.performHelpAction();
            }
            else if (coreAction.getViewCheckForUpdates())
            {
                sLog.info("check for updates and show any result");
                sUpdateService.checkForUpdates(true);
            }
            else if (coreAction.hasViewCallPull() && coreAction.getViewCallPull().hasRemoteCall()
                    && coreAction.getViewCallPull().getRemoteCall().getRemote())
            {
                sLog.info("view call pull window");

                // Get the remote call data
                Core.RemoteCall remote = coreAction.getViewCallPull().getRemoteCall();

                // Create a new CallData object using the remote call data and the enumerated In Progress call state
                CallData callData = new CallData(CallState.CALL_IN_PROGRESS.toString(),
                        remote.getRemoteParty(), "Call Pull", remote.getRemoteCallId());
                CallPullButton callButton = new CallPullButton();
                callButton.openDialog(callData);
            }
            else if (coreAction.getViewBugReport())
            {
                sLog.info("Show bug report UI");
                sUIService.showBugReport();
            }
            else if (!coreAction.getLaunchSpConfiguredUrl().equals(""))
            {
                sLog.info("Show SP-configured URL in the browser.");
                ServiceType.CLOUD_HOSTED.raiseUserInteractionAnalytic();
                ServiceType.CLOUD_HOSTED.launchServiceFromName(coreAction.getLaunchSpConfiguredUrl());
            }
            else
            {
                // Unrecognised or empty actions are logged and dropped; no reply is sent to the
                // client.
                sLog.error("Unknown core action");
            }

            sLog.exit();
        });

        ensureActionRuns("processCoreAction", processThread);

        sLog.exit();
    }

    /**
     * Method to send a MOTION over WISPA.
     * @param wispaMotion The motion to send.
     */
    public void notifyCoreMotion(WISPAMotion wispaMotion)
    {
        sLog.entry();
        sLog.wispa("Handling core motion.");

        // Only a shutdown motion is supported; any other motion is logged as an error and nothing
        // is sent.
        switch (wispaMotion)
        {
            case SHUTDOWN:
                // Shutdown was requested in Java. Request the shutdown in Electron
                sLog.wispa("Sending shutdown request.");
                Core.CoreMotion coreMotion = Core.CoreMotion.newBuilder()
                        .setShutdown(true)
                        .build();
                // CORE is the same namespace this handler listens on, so the motion goes to the
                // same clients.
                mConnector.sendEvent(WISPANamespace.CORE, WISPAAction.MOTION, coreMotion);
                sLog.exit();
                break;
            default:
                sLog.error("Motion " + wispaMotion + " not recognised as core motion");
                sLog.exit();
        }
    }

    /**
     * Method to handle get requests sent over wispa.
     * @param client The client for the wispa connection.
     * @param args Should contain 2 objects. A byte[] containing the data, an Integer containing the correlator.
     * @param ackSender Allows an ack to be sent to the wispa client.
     */
    public void handleGet(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender)
    {
        sLog.entry();
        sLog.wispa("Handle get account in message, correlator: " + args.get(1));

        // Acknowledge the reception immediately, as this callback is called on the network thread.
        ackSender.sendAckData();

        // Process the request on a separate thread so that the network thread is not blocked.
        WISPAProcessThread processThread = new WISPAProcessThread(() -> {
            sLog.entry();
            sLog.wispa("Process get core data in message, correlator: " + args.get(1));

            sendAccount(null, null);

            sLog.exit();
        });

        ensureActionRuns("processAccountGet", processThread);

        sLog.exit();
    }

    /**
     * Method to handle updates sent by Electron.
     * @param client The client for the wispa connection.
     * @param args Should contain 2 objects. A byte[] containing the data, an Integer containing the correlator.
     * @param ackSender Allows an ack to be sent to the wispa client.
     */
    public void handleUpdate(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender)
    {
        sLog.entry();
        sLog.wispa("Handle update account in message, correlator: " + args.get(1));

        // Acknowledge the reception immediately, as this callback is called on the network thread.
        ackSender.sendAckData();

        // Process the update on a separate thread so that the network thread is not blocked.
        WISPAProcessThread processThread = new WISPAProcessThread(() -> {
            Core.Account accountUpdate;

            try
            {
                // Get the account sent from Electron
                accountUpdate = Core.Account.parseFrom((byte[]) args.get(0));
            }
            catch (InvalidProtocolBufferException e)
            {
                sLog.error("Error parsing account data: " + e);
                return;
            }

            sLog.wispa("Process update account with login state: " + accountUpdate.getLoginState() +
                    " in message, correlator: " + args.get(1));
            // Only a logged out state triggers a shutdown; any other login state from Electron is
            // logged and ignored, and Java state is left unchanged.
            if (accountUpdate.getLoginState().equals(Core.LoginState.LOGGED_OUT))
            {
                sShutdownService.beginShutdown(true, false);
            }
            else
            {
                sLog.info("Not a logout request");
            }
        });

        ensureActionRuns("processAccountUpdate", processThread);

        sLog.exit();
    }

    /**
     * Method to handle a configuration change to the active user in java.
     *
     * @param evt The event signifying a change in the active username.
     */
    public void onActiveUserConfigChanged(PropertyChangeEvent evt)
    {
        sLog.info("Active user changed to " + evt.getNewValue());
        sendAccount(null, null);
    }

    /**
     * Method to handle a configuration change to the accepted EULA version in java.
     *
     * @param evt The event signifying a change in the accepted EULA version.
     */
    public void onEulaAcceptanceStateChange(PropertyChangeEvent evt)
    {
        sLog.info("EULA acceptance state changed to " + evt.getNewValue());
        sendAccount(null, null);
    }

    /**
     * Method to handle a configuration change to the password expired state in java.
     *
     * @param evt The event signifying a change in the password expired state.
     */
    public void onPasswordExpiredStateChange(PropertyChangeEvent evt)
    {
        sLog.info("Password expired state changed to " + evt.getNewValue());
        sendAccount(null, null);
    }

    /**
     * Method to handle a configuration change to the forced upgrade state in java.
     *
     * @param evt The event signifying a change in the forced upgrade state.
     */
    public void onForceUpgradeStateChange(PropertyChangeEvent evt)
    {
        sLog.info("Force upgrade state changed to " + evt.getNewValue());
        sendAccount(null, null);
    }

    /**
     * Method to handle a change to the SP configured URLs in java.
     *
     * @param evt The event signifying a change in the SP configured URLS.
     */
    public void onSpURLsStateChange(PropertyChangeEvent evt)
    {
        sLog.info("Sp Configured URls state changed");
        // The names must be rebuilt before sending, otherwise the account would carry the old
        // list.
        updateSPConfiguredUrlNames();
        sendAccount(null, null);
    }

    /**
     * Method to handle a change in the missing emergency location state in java.
     *
     * @param evt the event signifying a change in the emergency location state
     */
    public void onMissingLocationStateChange(PropertyChangeEvent evt)
    {
        sLog.info("Missing emergency location state changed to " + evt.getNewValue());
        sendAccount(null, null);
    }

    /**
     * Method to send the connectivity state to Electron
     * @param connectionState ConnectionState object that holds the state of the connectivity
     */
    public void notifyConnectivityChanged(ConnectionState connectionState)
    {
        // The connectivity state is included only in this send; accounts sent for other reasons
        // leave that field unset.
        sLog.info("Notifying Electron about solution connectivity changes: " + connectionState.toString());
        Core.ConnectivityState connectivityState = Core.ConnectivityState.newBuilder()
                .setCallsDisconnected(connectionState.callsDisconnected)
                .setChatDisconnected(connectionState.chatDisconnected)
                .build();
        sendAccount(null, connectivityState);
    }

    /**
     * Method to handle an updated CallData information over wispa, when jump to mobile is triggered.
     *
     * @param data A CallData object to hold the information for the remote call.
     */
    public void notifyUpdateRemoteCalls(Object data)
    {
        sLog.entry();

        // Construct a Remote Call object to hold the necessary properties of the remote call
        Core.RemoteCall remoteCall;

        // If the remote call is being removed, we must set the remote field to false
        if (data == null)
        {
            // A null argument means the remote call was removed, so only the remote flag is sent,
            // without party or call ID.
            remoteCall = Core.RemoteCall.newBuilder()
                    .setRemote(false)
                    .build();
        }
        else    // Otherwise, set the remote call to true and set all the other fields for call pull dialog to appear
        {
            // Any non-null argument must be a CallData; other types throw a ClassCastException.
            CallData callData = (CallData) data;
            remoteCall = Core.RemoteCall.newBuilder()
                    .setRemote(true)
                    .setRemoteParty(callData.getCallerNumber())
                    .setRemoteCallId(callData.getCallID())
                    .build();
        }

        // Send an update to Electron with the remote call information
        sendAccount(remoteCall, null);
        sLog.exit();
    }

    /**
     * Returns the login state of the active client.
     * @return Enum to signify whether there is a logged in user.
     */
    private Core.LoginState getLoginState()
    {
        // Logged in means only that the global active user property is set; with no config service
        // yet, the state is always reported as logged out.
        boolean isLoggedIn = sConfigService != null && sConfigService.global() != null
                && sConfigService.global().getString(PROPERTY_ACTIVE_USER) != null;
        sLog.debug("User is logged in: " + isLoggedIn);
        return isLoggedIn ? Core.LoginState.LOGGED_IN : Core.LoginState.LOGGED_OUT;
    }

    /**
     * Returns whether user interaction is allowed. False if EULA has not been accepted, password has expired,
     * or upgrade is required. These states are held in the user config service.
     * @return True if the user is allowed to interact with Electron, false otherwise.
     */
    private boolean getUserInteractionAllowed()
    {
        // Without a config service interaction is always refused, so accounts sent before services
        // arrive never allow interaction.
        if (sConfigService != null && sConfigService.user() != null)
        {
            ScopedConfigurationService userConfigService = sConfigService.user();

            boolean userInteractionAllowed = true;

            // The EULA flag defaults to not accepted, so a user with no stored value is blocked
            // until acceptance is recorded.
            if (!userConfigService.getBoolean(LATEST_EULA_ACCEPTED, false))
            {
                sLog.debug("EULA not accepted");
                userInteractionAllowed = false;
            }

            // Any one of these three blocking conditions is enough to refuse interaction; they are
            // all checked so that each cause is logged.
            if (userConfigService.getBoolean(PASSWORD_EXPIRED, false))
            {
                sLog.debug("Password expired");
                userInteractionAllowed = false;
            }

            if (userConfigService.getBoolean(FORCE_UPDATE, false))
            {
                sLog.debug("Forcing update");
                userInteractionAllowed = false;
            }

            return userInteractionAllowed;
        }
        else
        {
            sLog.debug("No config service");
            return false;
        }
    }

    /**
     * Updates the array containing the name of the SP configured Urls
     * based on whether there are enabled and selected cloud-hosted services.
     */
    private void updateSPConfiguredUrlNames()
    {
        // Get the instance of UrlServiceTools
        UrlServiceTools urlServiceTools = UrlServiceTools.getUrlServiceTools();

        // Get the selected services for the Cloud Hosted service type
        List<UrlServiceTools.UrlService> cloudHostedServices =
                urlServiceTools.getSelectedServices(ServiceType.CLOUD_HOSTED);

        // Held while the list is rebuilt, so that no account is sent with a partial list
        synchronized (mSpConfiguredUrlNames)
        {
            // Clear the SP-configured URL names in order to prepare the array for an update
            mSpConfiguredUrlNames.clear();

            // Populate the array of SP-configured URL names
            for (UrlServiceTools.UrlService urlService : cloudHostedServices)
            {
                mSpConfiguredUrlNames.add(urlService.name);
            }
        }

        sLog.debug("SP configured url names updated.");
    }

    /**
     * Method to determine whether the user is missing dynamic location information required for emergency
     * call support.
     *
     * @return Core.EmergencyLocationState stating whether the user is missing required emergency location information
     */
    public Core.EmergencyLocationState getEmergencyLocationState()
    {
        // The CommPortal service may not be available yet
        if (sCommPortalService == null)
        {
            return null;
        }

        boolean isMissing = sCommPortalService.isMissingEmergencyLocationInformation();
        String instructionsIfMissing = sResourceService.getI18NString("BRAND_EMERGENCY_LOCATION_INSTRUCTIONS");

        // A missing resource string becomes empty because protobuf builder setters reject null
        // with a NullPointerException.
        if (instructionsIfMissing == null)
        {
            instructionsIfMissing = "";
        }

        return Core.EmergencyLocationState.newBuilder().setIsMissing(
                isMissing).setInstructionsIfMissing(instructionsIfMissing).build();
    }

    /**
     * Sends an update account message over wispa including both enforced and optional information.
     * remoteCall and connectivityState are optional, and if provided are included and logged.
     *
     * @param remoteCall Optional object that holds the remote call information.
     * @param connectivityState Optional object that holds the connectivity status.
     */
    private void sendAccount(Core.RemoteCall remoteCall, Core.ConnectivityState connectivityState)
    {
        // A new builder is used on every send, so any optional field not passed in this call is
        // absent from the message rather than carried over from an earlier send.
        Core.Account.Builder accountBuilder = Core.Account.newBuilder();

        // Always send the current login state and if the user is allowed to interact
        Core.LoginState loginState = getLoginState();
        accountBuilder.setLoginState(loginState);

        boolean userInteractionAllowed = getUserInteractionAllowed();
        accountBuilder.setUserInteractionAllowed(userInteractionAllowed);

        // Optional details are appended to this log below.
        StringBuilder wispaLog = new StringBuilder("Sending non-optional account information over WISPA with");
        wispaLog.append(" login state: ").append(loginState);
        wispaLog.append(", user interaction allowed: ").append(userInteractionAllowed);

        Core.EmergencyLocationState emergencyLocationState = getEmergencyLocationState();
        // The missing location detail is appended to the log only when the state was available.
        if (emergencyLocationState != null)
        {
            accountBuilder.setEmergencyLocationState(emergencyLocationState);

            wispaLog.append(", missing location: ").append(emergencyLocationState.getIsMissing());
        }

        if (remoteCall != null)
        {
            // Send the remote call information
            accountBuilder.setRemoteCall(remoteCall);

            wispaLog.append(", remote call: ").append(remoteCall.getRemote());
        }

        if (connectivityState != null)
        {
            accountBuilder.setConnectivityState(connectivityState);

            wispaLog.append(", connectivity state: ").append(connectivityState);
        }

        // Every current URL name is copied in order; an empty list leaves the repeated field
        // empty.
        synchronized (mSpConfiguredUrlNames)
        {
            if (mSpConfiguredUrlNames.size() != 0)
            {
                for (String spConfiguredUrlName : mSpConfiguredUrlNames)
                {
                    accountBuilder.addSpConfiguredUrlName(spConfiguredUrlName);
                }
            }
        }

        sLog.wispa(wispaLog.toString());

        Core.Account wispaAccount = accountBuilder.build();
        // Every account goes out as DATA on the core namespace, whatever triggered it.
        mConnector.sendEvent(NAMESPACE, WISPAAction.DATA, wispaAccount);
    }

    @Override
    public void addWispaEventListeners()
    {
        super.addWispaEventListeners();

        // Each action type gets its own handler; all three acknowledge on the network thread and
        // do their work on a separate process thread.
        mConnector.addEventListener(NAMESPACE, WISPAAction.ACTION, this::handleAction);
        mConnector.addEventListener(NAMESPACE, WISPAAction.GET, this::handleGet);
        mConnector.addEventListener(NAMESPACE, WISPAAction.UPDATE, this::handleUpdate);

        sLog.debug("Event listeners added");
    }

    @Override
    public void removeListeners()
    {
        super.removeListeners();

        // Removes the action, get and update listeners registered above.
        mConnector.removeEventListener(NAMESPACE, WISPAAction.ACTION);
        mConnector.removeEventListener(NAMESPACE, WISPAAction.GET);
        mConnector.removeEventListener(NAMESPACE, WISPAAction.UPDATE);

        sLog.debug("Event listeners removed");
    }

    @Override
    public void logMessage(WISPAAction event, MessageLite data)
    {
        switch (event)
        {
            case MOTION:
                // The data must be the message type matching the event, a CoreMotion for MOTION
                // and an Account for DATA, otherwise the cast throws a ClassCastException.
                Core.CoreMotion coreMotion = (Core.CoreMotion) data;
                sLog.wispa("Sending core motion with set shutdown: " + coreMotion.getShutdown());
                break;
            case DATA:
                Core.Account account = (Core.Account) data;
                sLog.wispa("Sending core data message with login state: " + account.getLoginState() +
                        " and connectivity state: " + account.getConnectivityState());
                break;
            default:
                sLog.error("Unknown core wispa action: " + event);
        }
    }

    @Override
    public WISPANamespace getNamespace()
    {
        return NAMESPACE;
    }

    @Override
    protected boolean canRunActions()
    {
        // Actions may run only once every service used by the action branches is held; the update
        // service is needed only off macOS, so on a Mac a null update service does not block
        // actions.
        return sConfigService != null && sShutdownService != null && sBrandingService != null &&
                (OSUtils.isMac() || sUpdateService != null) && sChangePasswordService != null &&
                sHelpService != null && sCommPortalService != null && sResourceService != null &&
                sUIService != null;
    }
}
