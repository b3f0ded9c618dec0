/*
 * Serves the branding namespace of the WISPA socket connection: it answers get, list and action
 * requests from the Electron front end and pushes service provider details back to it. The
 * constructor waits for four OSGi services, stores them in static fields and records whether a
 * CDAP URL is configured; each request handler acknowledges its message at once and wraps the real
 * work in a WISPAProcessThread passed to ensureActionRuns. The get handler and the public notify
 * methods all build their reply in sendSelectedServiceProviderDetails, which combines
 * configuration, resources, CDAP data and stored credentials into one ServiceProvider message. The
 * list handler sends every provider known to CDAPService, and the clear action wipes cached
 * branding.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.Branding.BrandingAction;
import com.metaswitch.max.wispa.Branding.LegalDocument;
import com.metaswitch.max.wispa.Branding.ServiceProvider;
import com.metaswitch.max.wispa.Branding.ServiceProviderList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.java.dalvinix.communicator.plugin.desktoputil.ErrorDialog;
import net.java.dalvinix.communicator.plugin.desktoputil.PreLoginUtils;
import net.java.dalvinix.communicator.plugin.eula.LegalDocumentType;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.plugin.wispa.util.MessageHelper;
import net.java.dalvinix.communicator.service.cdap.CDAPService;
import net.java.dalvinix.communicator.service.cdap.CDAPServiceProviderNotFoundException;
import net.java.dalvinix.communicator.service.cdap.ServiceProviderDetails;
import net.java.dalvinix.communicator.service.credentialsstorage.CredentialsStorageService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Base64;
import net.java.dalvinix.communicator.util.ConfigurationUtils;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;
import net.java.dalvinix.communicator.util.launchutils.ProvisioningParams;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;
import org.jitsi.util.StringUtils;

/**
 * This class handles branding CRUD messages from Electron web application
 */
public class BrandingNamespaceHandler extends NamespaceHandler {

    public static final String PROPERTY_SERVICE_PROVIDER_ID =
            "net.java.dalvinix.communicator.plugin.cdap.service_provider_id";
    public static final String PROPERTY_SERVICE_PROVIDER_NAME =
            "net.java.dalvinix.communicator.plugin.provisioning.SERVICE_PROVIDER_NAME";
    private static final String PROPERTY_CDAP_URL =
            "net.java.dalvinix.communicator.plugin.cdap.URL";
    private static final String CONFIG_USERNAME =
            "net.java.dalvinix.communicator.plugin.provisioning.auth.USERNAME";
    private static final String PNAME_ALLOW_SAVE_PASSWORD =
            "net.java.dalvinix.communicator.util.swing.auth.ALLOW_SAVE_PASSWORD";
    private static final String PNAME_SAVE_PASSWORD_TICKED =
            "net.java.dalvinix.communicator.util.swing.auth.SAVE_PASSWORD_TICKED";
    private static final String PROPERTY_APPLICATION_ID =
            "net.java.dalvinix.communicator.plugin.provisioning.APPLICATION_ID";
    private static final String APP_EULA_TITLE = "plugin.eula.DEFAULT_EULA_TITLE";
    private static final String CARRIER_EULA_TITLE = "plugin.eula.EXTRA_EULA_TITLE";
    private static final String APP_EULA_DEFAULT_TEXT = "plugin.eula.EULA_PROMPT_DEFAULT";
    private static final String APP_EULA_BRANDED_TEXT = "plugin.eula.EULA_PROMPT";
    private static final String CARRIER_EULA_TEXT = "plugin.eula.CARRIER_EULA_TEXT";
    private static final String PRIVACY_STATEMENT_TITLE_CDAP = "plugin.eula.cdap.privacy.TAB_TITLE";
    private static final String PRIVACY_STATEMENT_TITLE_TAILORED = "plugin.eula.tailored.privacy.TAB_TITLE";
    /**
     * Stored-uid default meaning no provider has been chosen yet;
     * sendSelectedServiceProviderDetails compares against it to pick the reply shape.
     */
    private static final String NO_SERVICE_PROVIDER = "-1";
    /**
     * Uid always reported when no CDAP URL is configured, so tailored builds never fall into the
     * no-provider branch.
     */
    private static final String TAILORED_SERVICE_PROVIDER = "0";
    private static final String REMEMBERED_USERNAME =
            "net.java.dalvinix.communicator.plugin.desktoputil.credentials.REMEMBERED_USERNAME";
    /**
     * Key passed to the credentials service; only the length of the password loaded under it is
     * ever sent.
     */
    private static final String REMEMBERED_PASSWORD = "net.java.dalvinix.communicator.plugin.desktoputil.credentials";
    /**
     * True only when a non-empty CDAP URL is configured; it stays false until the services
     * callback runs, and it decides the carrier EULA and the privacy statement title.
     */
    private boolean mIsCDAP = false;

    /** our logger */
    private static final Logger sLog = Logger.getLogger(BrandingNamespaceHandler.class);

    /** The namespace value of branding events */
    private static final WISPANamespace NAMESPACE = WISPANamespace.BRANDING;

   /**
    * Service to retrieve service provider's specific data
    */
    private static CDAPService sCDAPService;

    /**
    * Service used to get the configuration properties
    */
    private static ConfigurationService sConfigurationService;

    /**
     * Service used to get the resources
     */
    private static ResourceManagementService sResourceManagementService;

    /**
     * Service used to get stored password
     */
    private static CredentialsStorageService sCredentialsService;

    /**
     * Constructor that waits for the required services to be registered
     */
    public BrandingNamespaceHandler(AbstractAPIConnector connector) {
        super(connector);

        // Runs once all four services listed below are registered; the static fields it fills are
        // the ones canRunActions checks.
        ServiceUtils.MultiServiceCallback servicesRegisteredCallback = new ServiceUtils.MultiServiceCallback() {
            @Override
            public void onServicesRegistered() {
                sLog.info("Got all services");
                // The flag is set before the other services, since canRunActions passes once all
                // four are.
                sConfigurationService = WISPAActivator.getConfigurationService();
                String cdapUrl = sConfigurationService.global().getString(PROPERTY_CDAP_URL);
                // Null and empty both count as no CDAP, for example an empty URL string gives a
                // tailored build.
                mIsCDAP = !StringUtils.isNullOrEmpty(cdapUrl);

                sCDAPService = WISPAActivator.getCdapService();
                sResourceManagementService = WISPAActivator.getResourceService();
                sCredentialsService = WISPAActivator.getCredentialsService();

                // Actions that reached ensureActionRuns before the services were available are
                // replayed here, now that canRunActions can pass.
                processQueuedActions();
            }
        };

        // Exactly the four services that canRunActions requires, so the callback above is what
        // first enables action processing.
        Class<?>[] services = {
            CDAPService.class,
            ConfigurationService.class,
            ResourceManagementService.class,
            CredentialsStorageService.class };
        ServiceUtils.getServices(WISPAActivator.getBundleContext(), services, servicesRegisteredCallback);
    }

    @Override
    public void addWispaEventListeners() {
        super.addWispaEventListeners();

        // Each listener is bound to the BRANDING namespace plus one action; removeListeners
        // unregisters the same three pairs.
        mConnector.addEventListener(NAMESPACE, WISPAAction.GET, this::handleGet);
        mConnector.addEventListener(NAMESPACE, WISPAAction.LIST, this::handleList);
        mConnector.addEventListener(NAMESPACE, WISPAAction.ACTION, this::handleAction);

        sLog.debug("Event listeners added");
    }

    @Override
    public void removeListeners() {
        super.removeListeners();

        mConnector.removeEventListener(NAMESPACE, WISPAAction.GET);
        mConnector.removeEventListener(NAMESPACE, WISPAAction.LIST);
        mConnector.removeEventListener(NAMESPACE, WISPAAction.ACTION);

        sLog.debug("Event listeners removed");
    }

    @Override
    protected boolean canRunActions() {
        // The fields are static, so once one handler's callback has filled them this holds for
        // every instance.
        return  sCDAPService != null && sConfigurationService != null
                && sResourceManagementService != null && sCredentialsService != null;
    }

    /**
     * args.get(0) carries the wrapped protobuf payload and args.get(1) a correlator used here only
     * for logging.
     */
    public void handleAction(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender) {
        sLog.entry();
        sLog.wispa("Handle branding action in message, correlator: " + args.get(1));

        // Send delivery notification back to the server
        ackSender.sendAckData();

        // Parsed on the socket thread so a malformed payload is rejected before any process thread
        // is created.
        final BrandingAction brandingAction;

        try {
            brandingAction = BrandingAction.parseFrom(MessageHelper.unwrapData((byte[]) args.get(0)));
        } catch (InvalidProtocolBufferException e) {
            sLog.error("Error parsing branding action data: " + e);

            // The ack has already gone out, so a payload that cannot be parsed is acknowledged but
            // otherwise dropped with only a log entry.
            sLog.exit();
            return;
        }

        sLog.wispa("Process branding action, " + brandingAction.toString()
            + " in message, correlator: " + args.get(1));

        WISPAProcessThread processThread = new WISPAProcessThread(
            () -> {
                sLog.entry();
                // Only the clear flag is acted on; a BrandingAction without it is logged as
                // unknown and changes nothing.
                if (brandingAction.getClearServiceProvider()) {
                    sLog.info("Clear service provider data");

                    // Both the image cache and the stored branding are cleared, so a logo from the
                    // old provider is not reused.
                    WISPAActivator.getImageLoaderService().clearCache();
                    PreLoginUtils.clearBrandingInfo(true);
                } else {
                    sLog.error("Unknown branding action");
                }
            });

        ensureActionRuns("processBrandingAction", processThread);

        sLog.exit();
    }

    public void handleGet(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender) {
        sLog.entry();
        sLog.wispa("Handle get service provider in message, correlator: " + args.get(1));

        // Send delivery notification back to the server
        ackSender.sendAckData();

        WISPAProcessThread processThread = new WISPAProcessThread(
            () -> {
                sLog.entry();
                sLog.wispa("Process get service provider data in message, correlator: "
                        + args.get(1));

                try {
                    // Parsing happens inside the process thread here, unlike handleAction, so a
                    // bad payload reaches the error dialog below.
                    ServiceProvider requestedProvider = ServiceProvider.parseFrom(
                            MessageHelper.unwrapData((byte[]) args.get(0)));
                    String uid = requestedProvider.getUid();
                    // An empty uid skips the CDAP fetch and just resends whatever provider is
                    // already stored.
                    if (!uid.isEmpty()) {
                        sCDAPService.fetchAndSaveBrandingInfo(requestedProvider.getUid(), true);
                    } else {
                        sLog.info("service provider identificator is empty, return existing service provider");
                    }
                } catch (InvalidProtocolBufferException e) {
                    sLog.error("Error parsing service provider id: " + e);
                    // Each failure path shows a modal error and returns early, so no DATA message
                    // is sent for a failed get.
                    showPreLoginError("service.gui.LOGIN_INTERNAL_ERROR");

                    return;
                } catch (IOException e) {
                    sLog.error("Could not retrieve branding information due to network issue");
                    showPreLoginError("service.gui.UNABLE_TO_DOWNLOAD_BRANDING_INFORMATION");

                    return;
                } catch (CDAPServiceProviderNotFoundException e) {
                    sLog.error("Client has no branding information!");
                    showPreLoginError("service.gui.LOGIN_INTERNAL_ERROR");

                    return;
                }

                // Reached after a successful fetch or for an empty uid; the username stays
                // editable and no document is marked updated.
                sendSelectedServiceProviderDetails(true, null);
                sLog.exit();
            });

        ensureActionRuns("processServiceProviderGet", processThread);
        sLog.exit();
    }

    public void handleList(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender) {
        sLog.entry();
        sLog.wispa("Handle list service providers in message, correlator: " + args.get(1));

        // Send delivery notification back to the server
        ackSender.sendAckData();

        WISPAProcessThread processThread = new WISPAProcessThread(
            () -> {
                sLog.entry();
                sLog.wispa("Process list service providers in message, correlator: " + args.get(1));
                // Sent even when CDAP returns no providers, in which case the front end receives
                // an empty list.
                sendServiceProviderList();
                sLog.exit();
            });

        ensureActionRuns("processListServiceProviders", processThread);
        sLog.exit();
    }

    /**
     * Method that sends service provider detail updates to websocket
     */
    public void notifyUpdateServiceProvider() {
        // Same as calling the boolean overload with true: username editable and no updated
        // documents.
        sLog.info("Notifying Electron about existing service provider");

        sendSelectedServiceProviderDetails(true, null);
    }

    /**
     * Method that sends service provider detail updates to websocket
     *
     * @param usernameEditable Allow/disallow editing of username
     */
    public void notifyUpdateServiceProvider(boolean usernameEditable) {
        sLog.info("Notifying Electron about existing service provider: " + usernameEditable);

        sendSelectedServiceProviderDetails(usernameEditable, null);
    }

    /**
     * Method that resends previously fetched service provider if EULA updates, detail updates in websocket
     * @param documentTypes types of the updated legal documents
     */
    public void notifyUpdateServiceProvider(List<LegalDocumentType> documentTypes) {
        sLog.info("Notifying Electron about existing service provider: " + documentTypes.toString());

        // Each listed document type sets isUpdated on the matching EULA entry; the privacy
        // statement is never flagged.
        sendSelectedServiceProviderDetails(true, documentTypes);
    }

    /**
     * Sends one of three shapes: a full provider (stored uid, or "0" in tailored builds), an empty
     * uid once branding has been checked and none is stored, or "-1" while branding is still
     * unchecked. Example: a CDAP build with no stored id and isBrandingChecked true sends uid ""
     * so the front end shows its welcome screen.
     */
    private void sendSelectedServiceProviderDetails(boolean usernameEditable, List<LegalDocumentType> updatedDocuments) {
        sLog.entry();
        ServiceProvider.Builder serviceProvider = ServiceProvider.newBuilder();
        String uid = sConfigurationService.global().getString(PROPERTY_SERVICE_PROVIDER_ID, NO_SERVICE_PROVIDER);

        if (!mIsCDAP) {
            sLog.info("There is no CDAP url, set default service provider uid for tailored build");
            uid = TAILORED_SERVICE_PROVIDER;
        }

        if (!NO_SERVICE_PROVIDER.equals(uid)) {
            // Fetched service provider
            sLog.info("Sending existing service provider data with uid: " + uid);

            serviceProvider.setUid(uid);
            // The configured provider name wins; otherwise the application name from resource
            // settings is used.
            serviceProvider.setName(sConfigurationService
                    .global()
                    .getString(PROPERTY_SERVICE_PROVIDER_NAME,
                            sResourceManagementService.getSettingsString("service.gui.APPLICATION_NAME")));

            serviceProvider.addAllDocument(getLegalDocuments(updatedDocuments));

            // The logo string's bytes are Base64 encoded before being wrapped as a ByteString.
            serviceProvider.setLogo(ByteString.copyFrom(Base64.encode(sCDAPService.getBrandingLogo().getBytes())));
            serviceProvider.setSavePasswordAllowed(isRememberPasswordAllowed());
            serviceProvider.setIsUsernameEditable(usernameEditable);
            serviceProvider.setRememberMe(isRememberMeTicked());
            serviceProvider.setIsEmailLoginEnabled(ConfigurationUtils.isEmailLoginEnabled());
            // An empty string is sent when no application id is configured.
            serviceProvider.setApplicationId(sConfigurationService
                    .global()
                    .getString(PROPERTY_APPLICATION_ID, ""));

            String usernameFromConfig = sConfigurationService.global().getString(CONFIG_USERNAME);
            String rememberedPassword;
            int rememberedPasswordLength;

            // Username precedence: provisioning subscriber while not logged in, then the
            // configured username, then the remembered one; if none exist no username is set.
            if (ProvisioningParams.getSubscriber() != null && !PreLoginUtils.isLoggedIn()) {
                serviceProvider.setUsername(ProvisioningParams.getSubscriber());
            } else if (usernameFromConfig != null) {
                serviceProvider.setUsername(usernameFromConfig);
            } else {
                String rememberedUsername = sConfigurationService.global().getString(REMEMBERED_USERNAME);

                if (rememberedUsername != null) {
                    // get saved password length, so we can send string with equal length down through websocket
                    rememberedPassword = sCredentialsService.global().loadPassword(REMEMBERED_PASSWORD);
                    // A missing stored password gives length 0, so the front end can still show
                    // the remembered username with an empty field.
                    rememberedPasswordLength = rememberedPassword != null ? rememberedPassword.length() : 0;

                    serviceProvider.setUsername(rememberedUsername);
                    // Only the length goes into the message, letting the front end show a
                    // placeholder of matching size without receiving the password.
                    serviceProvider.setPasswordLength(rememberedPasswordLength);
                }
            }
        } else {
            // isBrandingChecked separates "checked and found nothing" from "not checked yet".
            if (PreLoginUtils.isBrandingChecked) {
                // No fetched service provider
                sLog.info("No branding info, notifying Electron to show welcome screen");

                serviceProvider.setUid("");
            } else {
                // Branding info not yet checked
                sLog.info("Branding not checked, send unknown service provider with uid: " + NO_SERVICE_PROVIDER);

                serviceProvider.setUid(NO_SERVICE_PROVIDER);
            }
        }

        sendEvent(WISPAAction.DATA, serviceProvider.build());
        sLog.exit();
    }

    @Override
    public WISPANamespace getNamespace()
    {
        return NAMESPACE;
    }

    @Override
    public void logMessage(WISPAAction event, MessageLite data) {
        // The cast depends on the action: DATA_LIST must carry a ServiceProviderList and DATA a
        // ServiceProvider, otherwise the cast throws.
        switch (event) {
            case DATA_LIST:
                ServiceProviderList serviceProviders = (ServiceProviderList) data;
                sLog.wispa("Sending branding datalist message with service providers: "
                        + serviceProviders.getServiceProviderList());
                break;
            case DATA:
                    ServiceProvider serviceProvider = (ServiceProvider) data;
                    sLog.wispa("Sending branding data message with service provider name: "
                            + serviceProvider.getName());
                break;
            default:
                sLog.error("Unknown branding wispa action: " + event);
        }
    }

    /**
     * Three-step default: true, then the resource setting, then the configuration value. Example:
     * resource "false" and no config entry gives false; adding config true gives true.
     */
    private static boolean isRememberPasswordAllowed() {
        boolean allowRememberPassword = true;

        String allowRemPassStr
            = sResourceManagementService.getSettingsString(
                    PNAME_ALLOW_SAVE_PASSWORD);

        if (allowRemPassStr != null) {
            // A resource string representing "false" disables the
            // remember password option by default.
            allowRememberPassword = Boolean.parseBoolean(allowRemPassStr);
        }

        // The config value, if set, overrides the resource default.
        allowRememberPassword
            = sConfigurationService.global().getBoolean(
                    PNAME_ALLOW_SAVE_PASSWORD, allowRememberPassword);

        return allowRememberPassword;
    }

    private static boolean isRememberMeTicked() {
        // The tick is reported only when saving passwords is allowed, so a stale tick is ignored
        // once the option is disabled.
        return isRememberPasswordAllowed() && sConfigurationService.global().getBoolean(PNAME_SAVE_PASSWORD_TICKED, false);
    }

    private void sendServiceProviderList() {
        sLog.entry();
        // A null map is treated as no providers; the DATA_LIST message is still sent, with no
        // entries.
        HashMap<String, ServiceProviderDetails> serviceProviders = sCDAPService.getServiceProviders();
        ServiceProviderList.Builder serviceProviderList = ServiceProviderList.newBuilder();

        if (serviceProviders == null) {
            sLog.warn("No service providers");
        } else {
            // HashMap iteration order is unspecified, so providers reach the front end in no set
            // order; the map key is unused and the uid comes from the details.
            serviceProviders.forEach((name, sp) -> {
                ServiceProvider.Builder serviceProvider = ServiceProvider.newBuilder();

                serviceProvider.setUid(sp.getId());
                serviceProvider.setName(sp.getName());
                serviceProvider.setIsHidden(sp.isHidden());

                serviceProviderList.addServiceProvider(serviceProvider.build());
            });
        }

        sendEvent(WISPAAction.DATA_LIST, serviceProviderList.build());
        sLog.exit();
    }

    /**
     * Order is application EULA, then the carrier EULA if present, then the privacy statement; a
     * null updatedDocuments marks every document as not updated.
     */
    private List<LegalDocument> getLegalDocuments(List<LegalDocumentType> updatedDocuments) {
        List<LegalDocument> legalDocuments = new ArrayList<>();

        legalDocuments.add(getBaseEULA(updatedDocuments != null && updatedDocuments.contains(LegalDocumentType.APP_EULA)));

        LegalDocument carrierEULA =
                getCarrierEULA(updatedDocuments != null && updatedDocuments.contains(LegalDocumentType.CARRIER_EULA));
        if (carrierEULA != null) {
            legalDocuments.add(carrierEULA);
        }
        legalDocuments.add(getPrivacyStatement());

        return legalDocuments;
    }

    /**
     * @return Application EULA document
     */
    private LegalDocument getBaseEULA(boolean isUpdated) {
        LegalDocument.Builder baseEULA = LegalDocument.newBuilder();

        baseEULA.setTitle(getAppEULATitle());
        baseEULA.setContent(getAppEULAContent());
        baseEULA.setIsUpdated(isUpdated);

        return baseEULA.build();
    }

    /**
     * @return Carrier EULA document or null if there is no text of EULA
     */
    private LegalDocument getCarrierEULA(boolean isUpdated) {
        // A null result here drops the carrier EULA from the list entirely rather than sending an
        // empty document.
        String carrierEULAText = getCarrierEULAContent();
        if (carrierEULAText == null) {
            return null;
        }

        LegalDocument.Builder legalDocument = LegalDocument.newBuilder();

        legalDocument.setTitle(getCarrierEULATitle());
        legalDocument.setContent(carrierEULAText);
        legalDocument.setIsUpdated(isUpdated);

        return legalDocument.build();
    }

    private LegalDocument getPrivacyStatement() {
        LegalDocument.Builder legalDocument = LegalDocument.newBuilder();

        legalDocument.setTitle(getAppPrivacyStatementTitle());
        // Content comes from CDAPService while the title comes from resources, chosen by build
        // type.
        legalDocument.setContent(sCDAPService.getAppPrivacyStatementContent());
        legalDocument.setIsUpdated(false);

        return legalDocument.build();
    }

    /**
     * @return EULA title
     */
    private String getAppEULATitle() {
        return sResourceManagementService.getI18NString(APP_EULA_TITLE);
    }

    /**
     * @return EULA content. Branded EULA if present, otherwise the default one
     */
    private String getAppEULAContent()
    {
        // The branded text is used when it is non-empty; null or empty falls back to the default
        // text.
        String eulaText = sResourceManagementService.getI18NString(APP_EULA_BRANDED_TEXT);
        if (StringUtils.isNullOrEmpty(eulaText)) {
            sLog.info("No branded EULA, use default");

            eulaText = sResourceManagementService.getI18NString(APP_EULA_DEFAULT_TEXT);
        } else {
            sLog.info("Using branded EULA");
        }

        return eulaText;
    }

    /**
     * @return Privacy statement title tab
     */
    private String getAppPrivacyStatementTitle() {
        String privacyStatementTitle;

        // CDAP and tailored builds use different resource keys for the tab title.
        if (mIsCDAP) {
            privacyStatementTitle = sResourceManagementService.getI18NString(PRIVACY_STATEMENT_TITLE_CDAP);
        } else {
            privacyStatementTitle = sResourceManagementService.getI18NString(PRIVACY_STATEMENT_TITLE_TAILORED);
        }

        return privacyStatementTitle;
    }

    /**
     * @return Carrier EULA title
     */
    private String getCarrierEULATitle() {
        return sResourceManagementService.getI18NString(CARRIER_EULA_TITLE);
    }

    /**
     * @return Carrier EULA content or null if there is none
     */
    private String getCarrierEULAContent() {
        String brandedEulaText = sResourceManagementService.getI18NString(CARRIER_EULA_TEXT);

        // Carrier EULA can be only in CDAP build, also check if text exists
        if (!mIsCDAP || StringUtils.isNullOrEmpty(brandedEulaText)) {
            sLog.info("Carrier EULA text doesn't exist");

            return null;
        }

        return brandedEulaText;
    }

    private void showPreLoginError(String errorMessageRes) {
        // Both the title and the message are resource keys resolved through getI18NString before
        // the dialog is built.
        String title = sResourceManagementService.getI18NString("service.gui.ERROR");
        String message = sResourceManagementService.getI18NString(errorMessageRes);
        ErrorDialog errorDialog = new ErrorDialog(title, message);

        // Modal so the user must dismiss the error before going on with pre-login screens.
        errorDialog.setModal(true);
        errorDialog.showDialog();
    }
}
