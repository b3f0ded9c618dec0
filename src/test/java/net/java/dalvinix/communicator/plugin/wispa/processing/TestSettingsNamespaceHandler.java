/*
 * Unit tests for SettingsNamespaceHandler, which drive it through its socket handlers
 * (handleRegister, handleAction, handleGet) and its onCosReceived callback, with JMockit mocks
 * standing in for the services it reaches. setUp installs MockUps on ServiceUtils, WISPAActivator
 * and GuiActivator so that service lookups return the mocked fields and configuration reads return
 * fixed values, and then it builds the handler. Each test records Expectations before calling the
 * handler. Inbound messages are generated settings actions, serialized to bytes and wrapped with a
 * correlator in MultiTypeArgs. The settings tests share helpers that record configuration and
 * class-of-service answers and then verify the exact Settings message the handler sends through
 * the connector.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import static com.metaswitch.max.wispa.SettingsOuterClass.BGLineType.BG_GROUP_MEMBER;
import static com.metaswitch.max.wispa.SettingsOuterClass.BGLineType.BG_LINE;
import static com.metaswitch.max.wispa.SettingsOuterClass.BGLineType.BG_NONE;
import static com.metaswitch.max.wispa.SettingsOuterClass.CallManagerType.BCM;
import static com.metaswitch.max.wispa.SettingsOuterClass.CallManagerType.ECM;
import static com.metaswitch.max.wispa.SettingsOuterClass.CallManagerType.ICM;
import static com.metaswitch.max.wispa.SettingsOuterClass.CallManagerType.NONE;
import static com.metaswitch.max.wispa.SettingsOuterClass.ClickToDialType.CTD_LOCAL;
import static com.metaswitch.max.wispa.SettingsOuterClass.ClickToDialType.CTD_NONE;
import static com.metaswitch.max.wispa.SettingsOuterClass.ClickToDialType.CTD_REMOTE;
import static com.metaswitch.max.wispa.SettingsOuterClass.SettingsTab.CALLS;
import static com.metaswitch.max.wispa.SettingsOuterClass.SettingsTab.GENERAL;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.metaswitch.max.wispa.SettingsOuterClass;
import com.metaswitch.max.wispa.SettingsOuterClass.CallSettings;
import com.metaswitch.max.wispa.SettingsOuterClass.MessagingSettings;
import com.metaswitch.max.wispa.SettingsOuterClass.WebAppIntegrationsSettings;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mockit.Expectations;
import mockit.Mock;
import mockit.MockUp;
import mockit.Mocked;
import mockit.Verifications;

import net.java.dalvinix.communicator.impl.gui.GuiActivator;
import net.java.dalvinix.communicator.impl.gui.main.ServiceType;
import net.java.dalvinix.communicator.impl.gui.main.UrlServiceTools;
import net.java.dalvinix.communicator.impl.gui.main.presence.avatar.SelectAvatarService;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.ElectronAPIConnector;
import net.java.dalvinix.communicator.service.analytics.AnalyticsEventType;
import net.java.dalvinix.communicator.service.analytics.AnalyticsParameter;
import net.java.dalvinix.communicator.service.analytics.AnalyticsParameterSimple;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;
import net.java.dalvinix.communicator.service.commportal.CPCos;
import net.java.dalvinix.communicator.service.commportal.ClassOfServiceService;
import net.java.dalvinix.communicator.service.conference.ConferenceService;
import net.java.dalvinix.communicator.service.contactsource.ContactSourceService;
import net.java.dalvinix.communicator.service.globaldisplaydetails.GlobalDisplayDetailsService;
import net.java.dalvinix.communicator.service.gui.ConfigurationContainer;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.service.gui.UrlCreatorEnum;
import net.java.dalvinix.communicator.service.imageloader.ImageLoaderService;
import net.java.dalvinix.communicator.service.protocol.AccountID;
import net.java.dalvinix.communicator.service.protocol.AccountManager;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderActivator;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.threading.ThreadingService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.util.ConfigurationUtils;
import net.java.dalvinix.communicator.util.ServiceUtils;
import net.java.dalvinix.communicator.util.account.AccountUtils;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.configuration.ScopedConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * Each test records or verifies calls on the mocks below; the handler under test is real.
 */
public class TestSettingsNamespaceHandler {

    /**
     * Returned by the user-scoped configuration mock for the global display name property, and
     * expected as displayName in every verified Settings message.
     */
    private static final String DISPLAY_NAME = "Jim Hopper";
    /**
     * Served by the global-scoped configuration mock for the active-user property, and expected as
     * the general accountNumber.
     */
    private static final String USER_ACTIVE_NUMBER = "1345677";
    /**
     * Property keys are used as case labels in the configuration mocks' switch statements, so they
     * must stay compile-time constant strings.
     */
    private static final String ACTIVE_USER_PROPERTY = "net.java.dalvinix.communicator.plugin.provisioning.auth.ACTIVE_USER";
    private static final String GLOBAL_DISPLAY_NAME_PROPERTY = "net.java.dalvinix.communicator.impl.gui.main.presence.GLOBAL_DISPLAY_NAME";

    /**
     * The mocked two-argument getString answers this key with DEFAULT_EAS_REGION, and easRegion is
     * expected to equal that value.
     */
    private static final String PROPERTY_EAS_REGION = "net.java.dalvinix.communicator.impl.protocol.commportal.EAS_REGION";
    private static final String DEFAULT_EAS_REGION = "US";

    /**
     * Rebuilt in setUp, so each test gets a fresh handler created while the current mocks are
     * active.
     */
    private SettingsNamespaceHandler mHandler;

    @Mocked
    UIService mUIService;
    @Mocked
    ConferenceService mConferenceService;
    @Mocked
    SelectAvatarService mSelectAvatarService;
    @Mocked
    ConfigurationContainer mConfigurationContainer;
    @Mocked
    GlobalDisplayDetailsService mGlobalDisplayDetailsService;
    @Mocked
    AnalyticsService mAnalyticsService;
    @Mocked
    ResourceManagementService mResourceService;
    @Mocked
    ClassOfServiceService mClassOfServiceService;
    /**
     * stubOutClassInitialization stops the static initializer from running under test; the static
     * methods of this class are recorded in expectGenericSettings.
     */
    @Mocked(stubOutClassInitialization = true)
    ConfigurationUtils mConfigurationUtils;
    /**
     * Static initialization is stubbed here too; the tests record getImAccount and enableAccount
     * as static calls.
     */
    @Mocked(stubOutClassInitialization = true)
    AccountUtils mAccountUtils;
    @Mocked
    ImageLoaderService mImageLoaderService;
    /**
     * Outbound side of the handler: tests verify setClient on registration and sendEvent when
     * settings are pushed.
     */
    @Mocked(stubOutClassInitialization = true)
    ElectronAPIConnector mConnector;
    @Mocked
    SocketIOServer mServer;
    @Mocked
    SocketIOClient mClient;
    /**
     * Acknowledgement object passed to each handler call; most tests require exactly one
     * sendAckData.
     */
    @Mocked
    AckRequest mAckSender;
    @Mocked
    BundleContext mBundleContext;
    @Mocked
    ConfigurationService mConfigurationService;
    @Mocked
    ProtocolProviderActivator mProtocolProviderActivator;
    @Mocked
    ProtocolProviderService mProtocolService;
    @Mocked
    AccountManager mAccountManager;
    /**
     * IM account returned by getImAccount in expectGenericSettings, and expected as the argument
     * to enableAccount in testSignInToChatBGLine.
     */
    @Mocked
    AccountID mAccount;
    /**
     * Class of service passed straight to onCosReceived; its getters are recorded in
     * expectCoSUpdateSettings.
     */
    @Mocked
    CPCos mClassOfService;
    /**
     * Returned from getSubscribedMashups; supplies the conference and call-jump answers.
     */
    @Mocked
    CPCos.SubscribedMashups mSubscribedMashups;

    /**
     * The only contact source the handler sees, because getContactSources wraps it in a singleton
     * list; its getType result is recorded per test.
     */
    @Mocked
    ContactSourceService mLdapContactSourceService;

    @Mocked
    UrlServiceTools mUrlServiceTools;
    /**
     * Three separate UrlService mocks, one per ServiceType, so each can carry its own name and URL
     * without one recording overwriting another.
     */
    @Mocked
    UrlServiceTools.UrlService mUrlServiceCrm;
    @Mocked
    UrlServiceTools.UrlService mUrlServiceFileSharing;
    @Mocked
    UrlServiceTools.UrlService mUrlServiceWebConferencing;
    /**
     * Returned by the recorded static Desktop.getDesktop; browse on it is the expected launch of a
     * service URL.
     */
    @Mocked
    Desktop mDesktop;

    /**
     * The MockUps replace whole entry points for the entire test, unlike the per-call recordings
     * in tests. They are installed before the handler is constructed, so anything the constructor
     * reads through them already sees the fakes.
     */
    @Before
    public void setUp() {
        // Fires the registration callback at once, so any work the handler defers until its
        // services are registered runs synchronously inside getServices.
        new MockUp<ServiceUtils>() {
            @Mock
            public void getServices(BundleContext bundleContext, Class<?>[] serviceClasses, ServiceUtils.MultiServiceCallback listener) {
                listener.onServicesRegistered();
            }
        };
        // Each accessor reads the mocked field when it is called, so it returns the instance
        // JMockit created for the current test.
        new MockUp<WISPAActivator>() {
            @Mock
            public UIService getUIService() {
                return mUIService;
            }

            @Mock
            public ConferenceService getConferenceService() {
                return mConferenceService;
            }

            @Mock
            public ThreadingService getThreadingService() {
                // A new MockThreadingService is returned on every call; that class is defined in
                // this test package.
                return new MockThreadingService();
            }

            @Mock
            public SelectAvatarService getSelectAvatarService() {
                return mSelectAvatarService;
            }

            @Mock
            public ImageLoaderService getImageLoaderService() {
                return mImageLoaderService;
            }

            @Mock
            public GlobalDisplayDetailsService getGlobalDisplayDetailsService() {
                return mGlobalDisplayDetailsService;
            }

            @Mock
            public ClassOfServiceService getClassOfServiceService() {
                return mClassOfServiceService;
            }

            @Mock
            public BundleContext getBundleContext() {
                return mBundleContext;
            }

            @Mock
            public AnalyticsService getAnalyticsService() {
                return mAnalyticsService;
            }

            @Mock
            public ResourceManagementService getResourceService() {
                return mResourceService;
            }

            @Mock
            public List<ContactSourceService> getContactSources() {
                return Collections.singletonList(mLdapContactSourceService);
            }

            // Each call builds a new ConfigurationService fake whose user() and global() scopes
            // answer from switch statements over property names; any property not listed gives an
            // empty string or false.
            @Mock
            public ConfigurationService getConfigurationService() {
                return new MockUp<ConfigurationService>() {
                    @Mock
                    public ScopedConfigurationService user() {
                        return new MockUp<ScopedConfigurationService>() {
                            @Mock
                            public String getString(String propertyName) {
                                switch (propertyName) {
                                    case GLOBAL_DISPLAY_NAME_PROPERTY:
                                        return DISPLAY_NAME;
                                    default:
                                        return "";
                                }
                            }

                            // This overload ignores the supplied default: an unlisted property
                            // returns an empty string, not def.
                            @Mock
                            public String getString(String propertyName, String def) {
                                switch (propertyName) {
                                    case PROPERTY_EAS_REGION:
                                        return DEFAULT_EAS_REGION;
                                    default:
                                        return "";
                                }
                            }

                            // Only the call-park property reads true, which is why every expected
                            // Settings message has callParkActive set.
                            @Mock
                            public boolean getBoolean(String propertyName, boolean def) {
                                switch (propertyName) {
                                    case "net.java.dalvinix.communicator.plugin.callpark.CALL_PARK_ACTIVE":
                                        return true;
                                    default:
                                        return false;
                                }
                            }
                        }.getMockInstance();
                    }

                    @Mock
                    public ScopedConfigurationService global() {
                        // The global scope answers only the active-user property, which supplies
                        // the expected accountNumber.
                        return new MockUp<ScopedConfigurationService>() {
                            @Mock
                            public String getString(String propertyName) {
                                switch (propertyName) {
                                    case ACTIVE_USER_PROPERTY:
                                        return USER_ACTIVE_NUMBER;
                                    default:
                                        return "";
                                }
                            }
                        }.getMockInstance();
                    }
                }.getMockInstance();
            }
        };

        // Returns the same analytics mock as WISPAActivator, so events recorded on
        // mAnalyticsService match whichever accessor the handler uses.
        new MockUp<GuiActivator>() {
            @Mock
            public AnalyticsService getAnalyticsService() {
                return mAnalyticsService;
            }
        };

        // Constructed last, once every MockUp above is active.
        mHandler = new SettingsNamespaceHandler(mConnector);
    }

    /**
     * Records the URL-service lookups that fill the web-app integration fields. Each of the three
     * service types is reported as enabled with one selected service, whose name is set by
     * serviceTypeToSingletonListOfUrlServices.
     */
    private void setupUrlServices() {
        new Expectations() {
            {
                UrlServiceTools.getUrlServiceTools();
                result = mUrlServiceTools;

                mUrlServiceTools.isServiceTypeEnabled(ServiceType.CRM);
                result = true;
                mUrlServiceTools.getSelectedServices(ServiceType.CRM);
                result = serviceTypeToSingletonListOfUrlServices(ServiceType.CRM);

                mUrlServiceTools.isServiceTypeEnabled(ServiceType.FILESHARE_COLLABORATION);
                result = true;
                mUrlServiceTools.getSelectedServices(ServiceType.FILESHARE_COLLABORATION);
                result = serviceTypeToSingletonListOfUrlServices(ServiceType.FILESHARE_COLLABORATION);

                mUrlServiceTools.isServiceTypeEnabled(ServiceType.WEBCONFERENCING);
                result = true;
                mUrlServiceTools.getSelectedServices(ServiceType.WEBCONFERENCING);
                result = serviceTypeToSingletonListOfUrlServices(ServiceType.WEBCONFERENCING);

                // times applies only to the invocation recorded just before it, so exactly one
                // web-conferencing lookup is required; the other recordings keep the Expectations
                // default of at least one call.
                times = 1;
            }
        };
    }

    /**
     * Gives the mock for the type its display name and returns it in a one-element list, the form
     * getSelectedServices is recorded to return. These names are the ones
     * verifySettingsSentToWispa expects; a type outside the three cases leaves urlService null, so
     * the list holds a single null.
     */
    private ArrayList<UrlServiceTools.UrlService> serviceTypeToSingletonListOfUrlServices(ServiceType type) {
        UrlServiceTools.UrlService urlService = null;
        switch (type) {
            case CRM:
                urlService = mUrlServiceCrm;
                urlService.name = "Salesforce";
                break;
            case WEBCONFERENCING:
                urlService = mUrlServiceWebConferencing;
                urlService.name = "Webex";
                break;
            case FILESHARE_COLLABORATION:
                urlService = mUrlServiceFileSharing;
                urlService.name = "OneDrive";
                break;
        }

        ArrayList<UrlServiceTools.UrlService> urlServices = new ArrayList<>();
        urlServices.add(urlService);
        return urlServices;
    }

    /**
     * An empty payload with correlator 1 must produce a fixed acknowledgement string and bind the
     * client to the handler's own namespace on the connector.
     */
    @Test
    public void testRegister() {
        List<Object> argsList = new ArrayList<>();
        final int correlator = 1;
        argsList.add(new byte[0]);
        argsList.add(correlator);
        MultiTypeArgs args = new MultiTypeArgs(argsList);

        mHandler.handleRegister(mClient, args, mAckSender);
        // Verifications are checked after the call; times = 1 demands exactly one matching
        // invocation of the call just before it.
        new Verifications() {{
            mAckSender.sendAckData("REGISTERED SETTINGS");
            times = 1;
            mConnector.setClient(mHandler.getNamespace(), mClient);
            times = 1;
        }};
    }

    /**
     * Opening a settings tab: the handler must show the configuration container, resolve the tab
     * label from the i18n key, select the tab by that label and log OPENING_SETTINGS. The label
     * returned for the key ("General") is the argument setSelected must receive, which links the
     * two recordings.
     */
    @Test
    public void testViewGeneralSettings() {
        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;

                mUIService.getConfigurationContainer();
                result = mConfigurationContainer;

                mConfigurationContainer.setVisible(true);
                times = 1;

                mResourceService.getI18NString("service.gui.GENERAL");
                result = "General";
                times = 1;

                mConfigurationContainer.setSelected("General");
                times = 1;

                mAnalyticsService.onEvent(AnalyticsEventType.OPENING_SETTINGS);
                times = 1;
            }
        };

        final SettingsOuterClass.SettingsAction.Builder settingsAction = SettingsOuterClass.SettingsAction.newBuilder();
        settingsAction.setViewSettings(GENERAL);
        wrapAndSendSettingsAction(settingsAction.build());
    }

    /**
     * Same flow as the general tab, but the CALLS tab resolves through service.gui.CALLS to the
     * label "Calls".
     */
    @Test
    public void testViewCallSettings() {
        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;

                mUIService.getConfigurationContainer();
                result = mConfigurationContainer;

                mConfigurationContainer.setVisible(true);
                times = 1;

                mResourceService.getI18NString("service.gui.CALLS");
                result = "Calls";
                times = 1;

                mConfigurationContainer.setSelected("Calls");
                times = 1;

                mAnalyticsService.onEvent(AnalyticsEventType.OPENING_SETTINGS);
                times = 1;
            }
        };

        final SettingsOuterClass.SettingsAction.Builder settingsAction = SettingsOuterClass.SettingsAction.newBuilder();
        settingsAction.setViewSettings(CALLS);
        wrapAndSendSettingsAction(settingsAction.build());
    }

    /**
     * The call-park flag must open the call park window once and acknowledge once.
     */
    @Test
    public void testGetViewCallPark() {
        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;

                mUIService.showCallParkWindow();
                times = 1;
            }
        };

        final SettingsOuterClass.SettingsAction.Builder settingsAction = SettingsOuterClass.SettingsAction.newBuilder();
        settingsAction.setViewCallParkOrbits(true);
        wrapAndSendSettingsAction(settingsAction.build());
    }

    /**
     * The commportal flags map one to one onto showBrowserService targets: account to SETTINGS,
     * apps to APPLICATIONS and group to GROUPS.
     */
    @Test
    public void testGetViewCommportalAccount() {
        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;

                mUIService.showBrowserService(UrlCreatorEnum.SETTINGS);
                times = 1;
            }
        };

        final SettingsOuterClass.SettingsAction.Builder settingsAction = SettingsOuterClass.SettingsAction.newBuilder();
        settingsAction.setViewCommportalAccount(true);
        wrapAndSendSettingsAction(settingsAction.build());
    }

    @Test
    public void testGetViewCommportalApps() {
        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;

                mUIService.showBrowserService(UrlCreatorEnum.APPLICATIONS);
                times = 1;
            }
        };

        final SettingsOuterClass.SettingsAction.Builder settingsAction = SettingsOuterClass.SettingsAction.newBuilder();
        settingsAction.setViewCommportalApps(true);
        wrapAndSendSettingsAction(settingsAction.build());
    }

    @Test
    public void testGetViewCommportalGroup() {
        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;

                mUIService.showBrowserService(UrlCreatorEnum.GROUPS);
                times = 1;
            }
        };

        final SettingsOuterClass.SettingsAction.Builder settingsAction = SettingsOuterClass.SettingsAction.newBuilder();
        settingsAction.setViewCommportalGroup(true);
        wrapAndSendSettingsAction(settingsAction.build());
    }

    /**
     * The conference-manager flag must open the CONFERENCE browser service.
     */
    @Test
    public void testGetViewConferenceManager() {
        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;

                mUIService.showBrowserService(UrlCreatorEnum.CONFERENCE);
                times = 1;
            }
        };

        final SettingsOuterClass.SettingsAction.Builder settingsAction = SettingsOuterClass.SettingsAction.newBuilder();
        settingsAction.setViewConferenceManager(true);
        wrapAndSendSettingsAction(settingsAction.build());
    }

    /**
     * The call-manager flag must open the CALL_MANAGER browser service.
     */
    @Test
    public void testGetViewCallManager() {
        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;

                mUIService.showBrowserService(UrlCreatorEnum.CALL_MANAGER);
                times = 1;
            }
        };

        final SettingsOuterClass.SettingsAction.Builder settingsAction = SettingsOuterClass.SettingsAction.newBuilder();
        settingsAction.setViewCallManager(true);
        wrapAndSendSettingsAction(settingsAction.build());
    }

    /**
     * Records the launch of a third-party web service: fetch the selected services for the type,
     * check Desktop support, read the service URL, browse to it once and log
     * THIRD_PARTY_INTEGRATION_LAUNCHED with a Category parameter.
     */
    private void setupExpectationsForServiceType(ServiceType serviceType) throws URISyntaxException, IOException {
        // Both service types share this URL; browse must receive a URI equal to it.
        final String url = "https://microsoft.com";
        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;

                UrlServiceTools.getUrlServiceTools();
                result = mUrlServiceTools;

                mUrlServiceTools.getSelectedServices(serviceType);
                result = serviceTypeToSingletonListOfUrlServices(serviceType);

                Desktop.isDesktopSupported();
                result = true;
                Desktop.getDesktop();
                result = mDesktop;

                // Plain Java inside an Expectations block runs at record time, so only the mock
                // matching serviceType gets a getURL recording.
                if (serviceType == ServiceType.FILESHARE_COLLABORATION) {
                    mUrlServiceFileSharing.getURL();
                    result = url;
                } else if (serviceType == ServiceType.WEBCONFERENCING) {
                    mUrlServiceWebConferencing.getURL();
                    result = url;
                }

                mDesktop.browse(new URI(url));
                times = 1;

                // JMockit matches arguments with equals, so the handler must pass a list equal to
                // this one: a single Category entry holding the type's analytic name.
                List<AnalyticsParameter> params = new ArrayList<>();
                params.add(new AnalyticsParameterSimple("Category", serviceType.getAnalyticName()));
                mAnalyticsService.onEventWithIncrementingCount(AnalyticsEventType.THIRD_PARTY_INTEGRATION_LAUNCHED, params);
                times = 1;
            }
        };
    }

    /**
     * Uses the file-sharing mock and its URL.
     */
    @Test
    public void testGetViewFileSharingService() throws IOException, URISyntaxException {
        setupExpectationsForServiceType(ServiceType.FILESHARE_COLLABORATION);

        final SettingsOuterClass.SettingsAction.Builder settingsAction = SettingsOuterClass.SettingsAction.newBuilder();
        settingsAction.setViewFileSharingService(true);
        wrapAndSendSettingsAction(settingsAction.build());
    }

    /**
     * Uses the web-conferencing mock and its URL.
     */
    @Test
    public void testGetViewWebConferencingService() throws IOException, URISyntaxException {
        setupExpectationsForServiceType(ServiceType.WEBCONFERENCING);

        final SettingsOuterClass.SettingsAction.Builder settingsAction = SettingsOuterClass.SettingsAction.newBuilder();
        settingsAction.setViewWebConferencingService(true);
        wrapAndSendSettingsAction(settingsAction.build());
    }

    /**
     * Serializes the action and sends it with correlator 1 through handleAction. This is the same
     * argument layout that testRegister and the get tests use with an empty payload.
     */
    private void wrapAndSendSettingsAction(SettingsOuterClass.SettingsAction settingsAction) {
        List<Object> argsList = new ArrayList<>();
        final int correlator = 1;
        argsList.add(settingsAction.toByteArray());
        argsList.add(correlator);
        MultiTypeArgs args = new MultiTypeArgs(argsList);
        mHandler.handleAction(mClient, args, mAckSender);
    }

    /**
     * Records the non class-of-service inputs. settingsEnabled drives webinar, LDAP, messaging,
     * group chat, SMS and VoIP together, while the meetings and join flags are recorded separately
     * on the conference service.
     */
    private void expectGenericSettings(boolean settingsEnabled, boolean meetingsEnabled, boolean joinMeetingsEnabled, SettingsOuterClass.BGLineType bgLineType) {
        // Example: BG_NONE gives "IndividualLine", while BG_LINE and BG_GROUP_MEMBER both give
        // "BusinessGroupLine".
        final String subscriberType = BG_NONE.equals(bgLineType) ? "IndividualLine" : "BusinessGroupLine";
        // Group members report a list length of 2 and BG_LINE reports 0, so in these recordings
        // the two business-group cases differ only in this length.
        final int groupListLength = BG_GROUP_MEMBER.equals(bgLineType) ? 2 : 0;
        new Expectations() {
            {
                mConferenceService.isFullServiceEnabled();
                result = meetingsEnabled;

                mConferenceService.isJoinEnabled();
                result = joinMeetingsEnabled;

                ConfigurationUtils.isWebinarsEnabled();
                result = settingsEnabled;

                ConfigurationUtils.getSubscriberType();
                result = subscriberType;

                mLdapContactSourceService.getType();
                // Returns 1 when settings are enabled and 2 otherwise; the verified message sets
                // ldapEnabled to the same flag.
                result = settingsEnabled ? 1 : 2;

                // Recorded only for business-group lines, because each recorded call must happen
                // at least once, which an individual-line run is not required to do.
                if (!BG_NONE.equals(bgLineType)) {
                    ConfigurationUtils.getEASBusinessGroup();
                    result = "BG_NAME";

                    ConfigurationUtils.getGroupListLength();
                    result = groupListLength;
                }

                // The IM account lookup, IM enablement and the account's own enabled state all
                // share settingsEnabled, matching the messaging enabled and isSignedIn fields.
                AccountUtils.getImAccount();
                result = mAccount;

                ConfigurationUtils.isImEnabled();
                result = settingsEnabled;

                mAccount.isEnabled();
                result = settingsEnabled;

                ConfigurationUtils.isMultiUserChatEnabled();
                result = settingsEnabled;

                ConfigurationUtils.isSmsEnabled();
                result = settingsEnabled;

                // Both VoIP checks share one flag; the verified message expects voipAllowed to
                // equal it.
                ConfigurationUtils.isVoIPEnabledByUser();
                result = settingsEnabled;

                ConfigurationUtils.isVoIPEnabledInCoS();
                result = settingsEnabled;
            }
        };
    }

    /**
     * Records the class-of-service answers for onCosReceived, deriving each raw getter result from
     * the expected enum values so that the handler's mapping can be checked in reverse.
     */
    private void expectCoSUpdateSettings(boolean settingsEnabled, SettingsOuterClass.ClickToDialType clickToDialType, SettingsOuterClass.CallManagerType callManagerType) {
        // Example: CTD_LOCAL gives enabled true and remote false, CTD_REMOTE gives both true, and
        // CTD_NONE gives both false.
        final boolean clickToDialEnabled = !CTD_NONE.equals(clickToDialType);
        final boolean clickToDialRemoteEnabled = CTD_REMOTE.equals(clickToDialType);
        boolean ichAllowed;
        String ichServiceLevel;
        boolean bcmSubscribed;
        // Example: ECM gives ichAllowed true, level "ecm" and BCM false; ICM is the same with
        // "icm"; BCM gives ichAllowed false and BCM true; NONE leaves all three false with an
        // empty level.
        if (ECM.equals(callManagerType) || ICM.equals(callManagerType)) {
            ichAllowed = true;
            ichServiceLevel = ECM.equals(callManagerType) ? "ecm" : "icm";
            bcmSubscribed = false;
        } else {
            ichAllowed = false;
            ichServiceLevel = "";
            bcmSubscribed = BCM.equals(callManagerType);
        }
        new Expectations() {
            {
                mClassOfService.getSubscribedMashups();
                result = mSubscribedMashups;

                mSubscribedMashups.isConferenceAllowed();
                result = settingsEnabled;

                mClassOfService.getClickToDialEnabled();
                result = clickToDialEnabled;

                // The remote flag is recorded only when click-to-dial is enabled, so no call is
                // demanded in the CTD_NONE case.
                if(clickToDialEnabled) {
                    mClassOfService.getClickToDialRemoteEnabled();
                    result = clickToDialRemoteEnabled;
                }

                mClassOfService.getIchAllowed();
                result = ichAllowed;

                // ECM and ICM record the service level; every other type records the BCM
                // subscription instead.
                if (ECM.equals(callManagerType) || ICM.equals(callManagerType)) {
                    mClassOfService.getIchServiceLevel();
                    result = ichServiceLevel;
                } else {
                    mClassOfService.getBCMSubscribed();
                    result = bcmSubscribed;
                }

                // Messaging, conference and call-jump answers share one flag; the verified message
                // expects isNseriesConfEnabled, callJumpEnabled and voicemailEnabled all equal to
                // it.
                mClassOfService.getMessagingAllowed();
                result = settingsEnabled;

                mSubscribedMashups.isCallJumpAllowed();
                result = settingsEnabled;
            }
        };
    }

    /**
     * Verifies that exactly one DATA event carrying the complete expected Settings message went to
     * the handler's namespace. Fixed fields come from the configuration MockUps and
     * setupUrlServices, and the rest come from the parameters.
     */
    private void verifySettingsSentToWispa(boolean genericSettingsEnabled, boolean meetingsEnabled,
                                           boolean joinMeetingsEnabled, boolean cosSettingsEnabled, SettingsOuterClass.BGLineType bgLineType,
                                           SettingsOuterClass.ClickToDialType clickToDialType, SettingsOuterClass.CallManagerType callManagerType) {
        new Verifications() {
            {
                // The message is compared to the sent one by value, so any extra, missing or
                // differing field fails the test.
                final SettingsOuterClass.Settings expectedSettings = SettingsOuterClass.Settings.newBuilder()
                        .setMeetings(SettingsOuterClass.MeetingsSettings.newBuilder()
                        .setEnabled(meetingsEnabled)
                        .setWebinarEnabled(genericSettingsEnabled)
                        .setJoinEnabled(joinMeetingsEnabled))
                        .setGeneral(SettingsOuterClass.GeneralSettings.newBuilder()
                        .setDisplayName(DISPLAY_NAME)
                        .setAccountNumber(USER_ACTIVE_NUMBER)
                        .setBgLineType(bgLineType)
                        .setIsNseriesConfEnabled(cosSettingsEnabled)
                        .setEasRegion(DEFAULT_EAS_REGION)
                        .setLdapEnabled(genericSettingsEnabled))
                        .setMessaging(MessagingSettings.newBuilder()
                        .setEnabled(genericSettingsEnabled)
                        .setIsSignedIn(genericSettingsEnabled)
                        .setGroupChatEnabled(genericSettingsEnabled)
                        .setSmsEnabled(genericSettingsEnabled))
                        .setCall(CallSettings.newBuilder()
                        .setVoipAllowed(genericSettingsEnabled)
                        .setClickToDialType(clickToDialType)
                        .setCallManagerType(callManagerType)
                        .setCallJumpEnabled(cosSettingsEnabled)
                        .setVoicemailEnabled(cosSettingsEnabled)
                        .setCallParkActive(true)
                        .setDirectCallingEnabled(genericSettingsEnabled))
                        .setWebAppIntegrations(WebAppIntegrationsSettings.newBuilder()
                        .setFileSharingService("OneDrive")
                        .setCrmService("Salesforce")
                        .setWebConferencingService("Webex"))
                        .build();

                mConnector.sendEvent(mHandler.getNamespace(), WISPAAction.DATA, expectedSettings);
                times = 1;
            }
        };
    }

    /**
     * handleGet with an empty payload: generic settings are all on and the line is a group member.
     * Nothing is recorded on the class-of-service mocks, so the click-to-dial, call-manager and
     * cos-driven fields are expected at their none or false values.
     */
    @Test
    public void testHandleGetSettingsEnabledBGGroupMember() {
        setupUrlServices();

        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;
            }
        };
        expectGenericSettings(true, true, true, BG_GROUP_MEMBER);

        List<Object> argsList = new ArrayList<>();
        final int correlator = 1;
        argsList.add(new byte[0]);
        argsList.add(correlator);
        MultiTypeArgs args = new MultiTypeArgs(argsList);
        mHandler.handleGet(mClient, args, mAckSender);

        verifySettingsSentToWispa(true, true, true, false,
                BG_GROUP_MEMBER, SettingsOuterClass.ClickToDialType.CTD_NONE, SettingsOuterClass.CallManagerType.NONE);
    }

    /**
     * Same path with every generic setting off on an individual line, so the business-group
     * recordings are skipped.
     */
    @Test
    public void testHandleGetSettingsDisabledIndividualLine() {
        setupUrlServices();

        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;
            }
        };

        expectGenericSettings(false, false, false, SettingsOuterClass.BGLineType.BG_NONE);

        List<Object> argsList = new ArrayList<>();
        final int correlator = 1;
        argsList.add(new byte[0]);
        argsList.add(correlator);
        MultiTypeArgs args = new MultiTypeArgs(argsList);

        mHandler.handleGet(mClient, args, mAckSender);
        verifySettingsSentToWispa(false, false, false, false,
                SettingsOuterClass.BGLineType.BG_NONE, SettingsOuterClass.ClickToDialType.CTD_NONE, NONE);
    }

    /**
     * The sign-in-to-chat action must call enableAccount on the mocked IM account exactly once and
     * acknowledge once.
     */
    @Test
    public void testSignInToChatBGLine() {
        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;

                AccountUtils.enableAccount(mAccount);
                times = 1;
            }
        };

        final SettingsOuterClass.SettingsAction.Builder settingsAction = SettingsOuterClass.SettingsAction.newBuilder();
        settingsAction.setViewSignInToChat(true);

        List<Object> argsList = new ArrayList<>();
        final int correlator = 1;
        argsList.add(settingsAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs args = new MultiTypeArgs(argsList);
        mHandler.handleAction(mClient, args, mAckSender);
    }

    /**
     * Only the single acknowledgement is asserted; no avatar-service call is recorded or verified.
     */
    @Test
    public void testChangeAvatar() {
        new Expectations() {
            {
                mAckSender.sendAckData();
                times = 1;
            }
        };

        final SettingsOuterClass.SettingsAction.Builder settingsAction = SettingsOuterClass.SettingsAction.newBuilder();
        settingsAction.setViewChangeAvatar(true);
        List<Object> argsList = new ArrayList<>();
        final int correlator = 1;
        argsList.add(settingsAction.build().toByteArray());
        argsList.add(correlator);
        MultiTypeArgs args = new MultiTypeArgs(argsList);
        mHandler.handleAction(mClient, args, mAckSender);
    }

    /**
     * Records the URL, generic and class-of-service inputs, in that order, then calls
     * onCosReceived directly. No socket message or acknowledgement is involved, and the pushed
     * Settings message is then verified against the same parameters.
     */
    private void genericUpdateSettingsOnCoSReceived(boolean genericSettingsEnabled, boolean meetingsEnabled,
                                                    boolean joinMeetingsEnabled, SettingsOuterClass.BGLineType bgLineType,
                                                    boolean cosSettingsEnabled, SettingsOuterClass.ClickToDialType clickToDialType, SettingsOuterClass.CallManagerType callManagerType) {
        setupUrlServices();
        expectGenericSettings(genericSettingsEnabled, meetingsEnabled, joinMeetingsEnabled, bgLineType);
        expectCoSUpdateSettings(cosSettingsEnabled, clickToDialType, callManagerType);

        mHandler.onCosReceived(mClassOfService);

        verifySettingsSentToWispa(genericSettingsEnabled, meetingsEnabled, joinMeetingsEnabled,
                cosSettingsEnabled, bgLineType, clickToDialType, callManagerType);
    }

    /**
     * Everything enabled, on a business-group line with local click-to-dial and BCM:
     * clickToDialRemoteEnabled is false and getBCMSubscribed returns true.
     */
    @Test
    public void testUpdateSettingsOnCoSReceived1() {
        genericUpdateSettingsOnCoSReceived(true, true, true, BG_LINE, true,
                CTD_LOCAL, BCM);
    }

    /**
     * Generic and meetings off but join on, for a group member with remote click-to-dial and ICM:
     * the service level recorded is "icm".
     */
    @Test
    public void testUpdateSettingsOnCoSReceived2() {
        genericUpdateSettingsOnCoSReceived(false, false, true, BG_GROUP_MEMBER, true,
                CTD_REMOTE, ICM);
    }

    /**
     * All flags off on an individual line with ECM; ichAllowed is still true here because it
     * derives from the call-manager type, not from the cos flag.
     */
    @Test
    public void testUpdateSettingsOnCoSReceived3() {
        genericUpdateSettingsOnCoSReceived(false, false, false, BG_NONE, false,
                CTD_NONE, ECM);
    }

    /**
     * Meetings and join on while generic and cos settings are off, for a group member with no
     * click-to-dial and no call manager.
     */
    @Test
    public void testUpdateSettingsWhenStandaloneMeetingUser() {
        genericUpdateSettingsOnCoSReceived(false, true, true, BG_GROUP_MEMBER, false,
                CTD_NONE, NONE);
    }
}
