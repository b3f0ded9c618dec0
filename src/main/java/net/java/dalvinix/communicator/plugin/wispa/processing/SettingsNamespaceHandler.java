/*
 * Serves the SETTINGS namespace in both directions. An incoming ACTION is parsed from protobuf
 * bytes and opens a settings tab, the call park window, a browser page or web service, the IM
 * sign-in, or the avatar dialog. GET and update requests rebuild the whole Settings message and
 * send it as DATA. Both kinds of work need services that arrive asynchronously, so they go through
 * ensureActionRuns and wait in the base queue until the constructor's callback has stored those
 * services. The class of service arrives through its own callback, feeds the general and call
 * settings, and triggers a fresh send each time it comes.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.SettingsOuterClass;

import java.util.List;

import net.java.dalvinix.communicator.impl.gui.main.ServiceType;
import net.java.dalvinix.communicator.impl.gui.main.UrlServiceTools;
import net.java.dalvinix.communicator.impl.gui.main.presence.avatar.SelectAvatarService;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.analytics.AnalyticsEventType;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.commportal.CPCos;
import net.java.dalvinix.communicator.service.commportal.ClassOfServiceService;
import net.java.dalvinix.communicator.service.conference.ConferenceService;
import net.java.dalvinix.communicator.service.contactsource.ContactSourceService;
import net.java.dalvinix.communicator.service.gui.ConfigurationContainer;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.service.gui.UrlCreatorEnum;
import net.java.dalvinix.communicator.service.protocol.AccountID;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.ConfigurationUtils;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;
import net.java.dalvinix.communicator.util.account.AccountUtils;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;

/**
 * Settings namespace handler: sends the settings the UI shows, and performs
 * the settings actions the UI asks for.
 */
public class SettingsNamespaceHandler extends NamespaceHandler
{
    /** The logger. */
    private static final Logger sLog = Logger.getLogger(SettingsNamespaceHandler.class);

    /** The wispa namespace. */
    private static final WISPANamespace NAMESPACE = WISPANamespace.SETTINGS;

    /** The property holding the user's display name. */
    private static final String PROPERTY_DISPLAY_NAME =
        "net.java.dalvinix.communicator.impl.gui.main.presence.GLOBAL_DISPLAY_NAME";

    /** The property representing the active user. */
    private static final String PROPERTY_ACTIVE_USER =
        "net.java.dalvinix.communicator.plugin.provisioning.auth.ACTIVE_USER";

    /** The property holding the user's EAS region. */
    private static final String PROPERTY_EAS_REGION =
        "net.java.dalvinix.communicator.impl.protocol.commportal.EAS_REGION";

    /** The EAS region used when none is configured. */
    private static final String DEFAULT_EAS_REGION = "US";

    /** The property saying whether call park is active. */
    private static final String PROPERTY_CALL_PARK_ACTIVE =
        "net.java.dalvinix.communicator.plugin.callpark.CALL_PARK_ACTIVE";

    /** The subscriber type of a business group line. */
    private static final String BUSINESS_GROUP_LINE = "BusinessGroupLine";

    /** UI service. */
    private UIService mUIService;

    /** Conference service. */
    private ConferenceService mConferenceService;

    /** Resource service. */
    private ResourceManagementService mResourceService;

    /** Analytics service. */
    private AnalyticsService mAnalyticsService;

    /** Select avatar service. */
    private SelectAvatarService mSelectAvatarService;

    /** The last class of service received, null until one is. */
    private volatile CPCos mClassOfService;

    /**
     * Construct the handler with the given socket connection.
     *
     * @param connector the socket connection
     */
    public SettingsNamespaceHandler(AbstractAPIConnector connector)
    {
        super(connector);

        // ConfigurationService and ClassOfServiceService are waited for but not kept in fields.
        // sendSettings and the callback fetch them from WISPAActivator when they need them.
        Class<?>[] services = new Class[]{
                UIService.class,
                ConferenceService.class,
                ConfigurationService.class,
                ResourceManagementService.class,
                AnalyticsService.class,
                SelectAvatarService.class,
                ClassOfServiceService.class
        };

        // Once every service is there, hold them, subscribe for the class of
        // service (which pushes the settings on each new one) and run any
        // actions that arrived meanwhile.
        ServiceUtils.getServices(WISPAActivator.getBundleContext(), services, () ->
        {
            sLog.info("Got all services");
            // These five fields are set only inside this callback. canRunActions() checks them, so
            // until all are set every action and get request stays queued.
            mUIService = WISPAActivator.getUIService();
            mConferenceService = WISPAActivator.getConferenceService();
            mResourceService = WISPAActivator.getResourceService();
            mAnalyticsService = WISPAActivator.getAnalyticsService();
            mSelectAvatarService = WISPAActivator.getSelectAvatarService();

            // The subscription is made only after the fields above are set, so the first call to
            // onCosReceived already finds mConferenceService. Such a send can happen before any
            // client registers, and the connector then drops it.
            WISPAActivator.getClassOfServiceService().getClassOfService(this::onCosReceived);

            // Runs after the fields are set, so canRunActions() is true and anything queued by
            // handleAction, handleGet or notifyUpdateSettings() in the meantime is submitted in
            // arrival order.
            processQueuedActions();
        });
    }

    /**
     * Method to handle actions sent over wispa.
     * @param client The client for the wispa connection.
     * @param args Should contain 2 objects. A byte[] containing the data, and an Integer containing the correlator.
     * @param ackSender Allows an ack to be sent to the wispa client.
     */
    public void handleAction(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender)
    {
        // args.get(0) should be the byte[] payload and args.get(1) the correlator. Only the
        // correlator is read on this thread; the payload is parsed later, inside the work.
        sLog.wispa("Handle settings action in message, correlator: " + args.get(1));

        // Acknowledge the reception immediately, as this callback is called on the network thread.
        ackSender.sendAckData();

        // Parsing and dispatch run on the threading service, possibly much later if the services
        // are still missing. The client's ack therefore confirms only that the message arrived,
        // not that it was valid or acted on.
        WISPAProcessThread processThread = new WISPAProcessThread(() ->
        {
            SettingsOuterClass.SettingsAction action;

            try
            {
                action = SettingsOuterClass.SettingsAction.parseFrom((byte[]) args.get(0));
            }
            catch (InvalidProtocolBufferException e)
            {
                // A malformed payload is logged and dropped. The client already has its ack and
                // gets no error back.
                sLog.error("Error parsing settings action data: " + e);
                return;
            }

            sLog.wispa("Process settings action, " + action + " in message, correlator: " + args.get(1));

            // Only the first set field in this chain is acted on, in this order. For example, an
            // action with a tab other than SETTINGS_TAB_NONE and viewCallParkOrbits also true only
            // opens the settings window. An action with no field set ends in the unknown-action
            // log.
            if (action.getViewSettings() != SettingsOuterClass.SettingsTab.SETTINGS_TAB_NONE)
            {
                // The tab is selected by its title, e.g. "service.gui.CALLS" for CALLS.
                ConfigurationContainer container = mUIService.getConfigurationContainer();
                container.setVisible(true);
                container.setSelected(
                    mResourceService.getI18NString("service.gui." + action.getViewSettings().name()));
                // Only this branch reports to analytics here; the service launches report through
                // launchSelectedService, and the other branches report nothing here.
                mAnalyticsService.onEvent(AnalyticsEventType.OPENING_SETTINGS);
            }
            else if (action.getViewCallParkOrbits())
            {
                mUIService.showCallParkWindow();
            }
            else if (action.getViewCommportalAccount())
            {
                // The four browser branches differ only in the UrlCreatorEnum passed to
                // showBrowserService.
                mUIService.showBrowserService(UrlCreatorEnum.SETTINGS);
            }
            else if (action.getViewCommportalApps())
            {
                mUIService.showBrowserService(UrlCreatorEnum.APPLICATIONS);
            }
            else if (action.getViewCommportalGroup())
            {
                mUIService.showBrowserService(UrlCreatorEnum.GROUPS);
            }
            else if (action.getViewConferenceManager())
            {
                mUIService.showBrowserService(UrlCreatorEnum.CONFERENCE);
            }
            else if (action.getViewCallManager())
            {
                mUIService.showBrowserService(UrlCreatorEnum.CALL_MANAGER);
            }
            else if (action.getViewFileSharingService())
            {
                launchSelectedService(ServiceType.FILESHARE_COLLABORATION);
            }
            else if (action.getViewWebConferencingService())
            {
                launchSelectedService(ServiceType.WEBCONFERENCING);
            }
            else if (action.getViewSignInToChat())
            {
                // sendSettings reports isSignedIn from whether this same account isEnabled().
                AccountUtils.enableAccount(AccountUtils.getImAccount());
            }
            else if (action.getViewChangeAvatar())
            {
                mSelectAvatarService.showSelectAvatarDialog();
            }
            else
            {
                sLog.error("Unknown settings action");
            }
        });

        ensureActionRuns("processSettingsAction", processThread);
    }

    /**
     * Method to handle get requests sent over wispa: sends all settings.
     * @param client The client for the wispa connection.
     * @param args Should contain 2 objects. A byte[] containing the data, an Integer containing the correlator.
     * @param ackSender Allows an ack to be sent to the wispa client.
     */
    public void handleGet(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender)
    {
        // Unlike handleAction, the request payload is never read. Any GET, whatever its bytes, is
        // answered by the full settings sent as a DATA event, not inside the ack.
        sLog.wispa("Handle get settings in message, correlator: " + args.get(1));
        ackSender.sendAckData();
        ensureActionRuns("processSettingsGet", new WISPAProcessThread(this::sendSettings));
    }

    /**
     * Stores a new class of service and sends the settings it changes.
     *
     * @param classOfService the class of service received
     */
    public void onCosReceived(CPCos classOfService)
    {
        sLog.info("Class of service received");
        // Stored before sending, so this send and later ones read the new class of service. A null
        // here makes the settings come out as if none had been received.
        mClassOfService = classOfService;
        // Sends directly on the calling thread rather than through ensureActionRuns, so this send
        // is never queued.
        sendSettings();
    }

    /**
     * Sends all settings.
     */
    public void notifyUpdateSettings()
    {
        // The same work as a GET, without a client request behind it.
        ensureActionRuns("processSettingsUpdate", new WISPAProcessThread(this::sendSettings));
    }

    /**
     * Sends the given settings.
     *
     * @param data the Settings message to send
     */
    public void notifyUpdateSettings(Object data)
    {
        // Sends the caller's message as given. It builds nothing and needs none of the services,
        // so it is never queued. A non-Settings argument throws ClassCastException before anything
        // is sent.
        sendEvent(WISPAAction.DATA, (SettingsOuterClass.Settings) data);
    }

    /**
     * Opens the first selected service of a type in the browser and reports
     * the launch to analytics.
     *
     * @param type the service type
     */
    private void launchSelectedService(ServiceType type)
    {
        List<UrlServiceTools.UrlService> services =
            UrlServiceTools.getUrlServiceTools().getSelectedServices(type);

        type.launchServiceFromName(services.get(0).name);
        type.raiseUserInteractionAnalytic();
    }

    /**
     * Builds the current settings and sends them.
     */
    private void sendSettings()
    {
        ConfigurationService config = WISPAActivator.getConfigurationService();
        // Read once into a local so the whole message reflects one class of service, even if
        // onCosReceived replaces it during the build. Before the first one arrives, cos and
        // mashups are null, and every setting derived from them comes out false or NONE.
        CPCos cos = mClassOfService;
        CPCos.SubscribedMashups mashups = (cos == null) ? null : cos.getSubscribedMashups();

        // The conference service used here is one of the fields canRunActions() checks.
        SettingsOuterClass.MeetingsSettings meetings = SettingsOuterClass.MeetingsSettings.newBuilder()
            .setEnabled(mConferenceService.isFullServiceEnabled())
            .setWebinarEnabled(ConfigurationUtils.isWebinarsEnabled())
            .setJoinEnabled(mConferenceService.isJoinEnabled())
            .build();

        boolean ldapEnabled = false;
        // ldapEnabled ends true if at least one contact source is of SEARCH_TYPE. With no contact
        // sources it stays false.
        for (ContactSourceService source : WISPAActivator.getContactSources())
        {
            if (source.getType() == ContactSourceService.SEARCH_TYPE)
            {
                ldapEnabled = true;
            }
        }

        // Display name and EAS region are read from user configuration and the account number from
        // global configuration. An unset EAS region falls back to US, and any null string is sent
        // empty.
        SettingsOuterClass.GeneralSettings general = SettingsOuterClass.GeneralSettings.newBuilder()
            .setDisplayName(nonNull(config.user().getString(PROPERTY_DISPLAY_NAME)))
            .setAccountNumber(nonNull(config.global().getString(PROPERTY_ACTIVE_USER)))
            .setBgLineType(getBGLineType())
            .setIsNseriesConfEnabled(mashups != null && mashups.isConferenceAllowed())
            .setEasRegion(nonNull(config.user().getString(PROPERTY_EAS_REGION, DEFAULT_EAS_REGION)))
            .setLdapEnabled(ldapEnabled)
            .build();

        // isSignedIn is false both when there is no IM account and when the account exists but is
        // disabled.
        AccountID imAccount = AccountUtils.getImAccount();
        SettingsOuterClass.MessagingSettings messaging = SettingsOuterClass.MessagingSettings.newBuilder()
            .setEnabled(ConfigurationUtils.isImEnabled())
            .setIsSignedIn(imAccount != null && imAccount.isEnabled())
            .setGroupChatEnabled(ConfigurationUtils.isMultiUserChatEnabled())
            .setSmsEnabled(ConfigurationUtils.isSmsEnabled())
            .build();

        // VoIP is allowed by the class of service; calls are made directly
        // only when the user has VoIP on as well.
        boolean voipInCos = ConfigurationUtils.isVoIPEnabledInCoS();
        boolean voipByUser = ConfigurationUtils.isVoIPEnabledByUser();
        // For example, VoIP allowed by the class of service but switched off by the user gives
        // voipAllowed true and directCallingEnabled false. Call park reads false when its property
        // is unset.
        SettingsOuterClass.CallSettings call = SettingsOuterClass.CallSettings.newBuilder()
            .setVoipAllowed(voipInCos)
            .setClickToDialType(getClickToDialType(cos))
            .setCallManagerType(getCallManagerType(cos))
            .setCallJumpEnabled(mashups != null && mashups.isCallJumpAllowed())
            .setVoicemailEnabled(cos != null && cos.getMessagingAllowed())
            .setCallParkActive(config.user().getBoolean(PROPERTY_CALL_PARK_ACTIVE, false))
            .setDirectCallingEnabled(voipInCos && voipByUser)
            .build();

        UrlServiceTools urlServiceTools = UrlServiceTools.getUrlServiceTools();
        // Each name stays empty unless its type is enabled and has a selected service.
        SettingsOuterClass.WebAppIntegrationsSettings webAppIntegrations =
            SettingsOuterClass.WebAppIntegrationsSettings.newBuilder()
                .setFileSharingService(getServiceName(urlServiceTools, ServiceType.FILESHARE_COLLABORATION))
                .setCrmService(getServiceName(urlServiceTools, ServiceType.CRM))
                .setWebConferencingService(getServiceName(urlServiceTools, ServiceType.WEBCONFERENCING))
                .build();

        SettingsOuterClass.Settings settings = SettingsOuterClass.Settings.newBuilder()
            .setMeetings(meetings)
            .setGeneral(general)
            .setMessaging(messaging)
            .setCall(call)
            .setWebAppIntegrations(webAppIntegrations)
            .build();

        // The full Settings message is always sent, never a partial one. The connector drops it if
        // no client has registered on SETTINGS.
        sendEvent(WISPAAction.DATA, settings);
    }

    /**
     * @return the business group line type of the subscriber
     */
    private static SettingsOuterClass.BGLineType getBGLineType()
    {
        // With subscriber type BusinessGroupLine, 3 groups give BG_GROUP_MEMBER and 0 groups give
        // BG_LINE. Any other subscriber type, or null, gives BG_NONE.
        if (!BUSINESS_GROUP_LINE.equals(ConfigurationUtils.getSubscriberType()))
        {
            return SettingsOuterClass.BGLineType.BG_NONE;
        }

        String businessGroup = ConfigurationUtils.getEASBusinessGroup();
        int groupListLength = ConfigurationUtils.getGroupListLength();
        // The business group is read only for this debug log and does not affect the result.
        sLog.debug("Line in business group " + businessGroup + " with " + groupListLength + " groups");

        return (groupListLength > 0) ? SettingsOuterClass.BGLineType.BG_GROUP_MEMBER
                                     : SettingsOuterClass.BGLineType.BG_LINE;
    }

    /**
     * @param cos the class of service, or null if none was received
     * @return the click-to-dial type the class of service allows
     */
    private static SettingsOuterClass.ClickToDialType getClickToDialType(CPCos cos)
    {
        // Click-to-dial enabled with remote enabled gives CTD_REMOTE, and enabled without remote
        // gives CTD_LOCAL. No class of service, or click-to-dial disabled, gives CTD_NONE.
        if (cos == null || !cos.getClickToDialEnabled())
        {
            return SettingsOuterClass.ClickToDialType.CTD_NONE;
        }

        return cos.getClickToDialRemoteEnabled() ? SettingsOuterClass.ClickToDialType.CTD_REMOTE
                                                 : SettingsOuterClass.ClickToDialType.CTD_LOCAL;
    }

    /**
     * @param cos the class of service, or null if none was received
     * @return the call manager type of the class of service
     */
    private static SettingsOuterClass.CallManagerType getCallManagerType(CPCos cos)
    {
        if (cos == null)
        {
            return SettingsOuterClass.CallManagerType.NONE;
        }

        // ICH takes precedence over BCM: when ICH is allowed, the result comes only from its
        // service level. "ecm" gives ECM and "icm" gives ICM. Any other level, including null or a
        // differently cased value, gives NONE even when BCM is subscribed.
        if (cos.getIchAllowed())
        {
            String level = cos.getIchServiceLevel();
            if ("ecm".equals(level))
            {
                return SettingsOuterClass.CallManagerType.ECM;
            }

            if ("icm".equals(level))
            {
                return SettingsOuterClass.CallManagerType.ICM;
            }

            return SettingsOuterClass.CallManagerType.NONE;
        }

        // BCM counts only when ICH is not allowed.
        return cos.getBCMSubscribed() ? SettingsOuterClass.CallManagerType.BCM
                                      : SettingsOuterClass.CallManagerType.NONE;
    }

    /**
     * @param urlServiceTools the URL service tools
     * @param type the service type
     * @return the name of the first selected service of the type, or "" if the
     * type is disabled or has none
     */
    private static String getServiceName(UrlServiceTools urlServiceTools, ServiceType type)
    {
        // Both values are read even for a disabled type. A disabled type yields an empty name even
        // when a service is selected.
        boolean enabled = urlServiceTools.isServiceTypeEnabled(type);
        List<UrlServiceTools.UrlService> services = urlServiceTools.getSelectedServices(type);

        return (enabled && !services.isEmpty()) ? services.get(0).name : "";
    }

    /**
     * @param value a string, maybe null
     * @return the string, or "" for null (protobuf setters reject null)
     */
    private static String nonNull(String value)
    {
        return (value == null) ? "" : value;
    }

    @Override
    public void addWispaEventListeners()
    {
        // super adds REGISTER, so a client can register on SETTINGS alongside the ACTION and GET
        // listeners added here.
        super.addWispaEventListeners();

        mConnector.addEventListener(NAMESPACE, WISPAAction.ACTION, this::handleAction);
        mConnector.addEventListener(NAMESPACE, WISPAAction.GET, this::handleGet);

        sLog.debug("Event listeners added");
    }

    @Override
    public void removeListeners()
    {
        // Removes REGISTER as well as ACTION and GET, the same set addWispaEventListeners adds.
        super.removeListeners();

        mConnector.removeEventListener(NAMESPACE, WISPAAction.ACTION);
        mConnector.removeEventListener(NAMESPACE, WISPAAction.GET);

        sLog.debug("Event listeners removed");
    }

    @Override
    public void logMessage(WISPAAction event, MessageLite data)
    {
        // Unlike the base version, which logs only the action and namespace, this logs the whole
        // message.
        sLog.wispa("Sending settings " + event + ": " + data);
    }

    @Override
    public WISPANamespace getNamespace()
    {
        return NAMESPACE;
    }

    @Override
    protected boolean canRunActions()
    {
        // Checks exactly the five fields set in the services callback. The class of service is not
        // checked, because sendSettings handles a null one, and the configuration service is
        // fetched from WISPAActivator when needed.
        return mUIService != null && mConferenceService != null && mResourceService != null
               && mAnalyticsService != null && mSelectAvatarService != null;
    }
}
