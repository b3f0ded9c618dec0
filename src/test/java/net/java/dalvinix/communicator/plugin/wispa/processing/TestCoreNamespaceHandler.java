/*
 * JMockit tests that drive CoreNamespaceHandler, which serves the WISPA core namespace. It decodes
 * protobuf requests carried in socket.io MultiTypeArgs as serialized bytes plus an integer
 * correlator, acts on them through services it gets from WISPAActivator, acknowledges through
 * AckRequest, and pushes Core.Account or Core.CoreMotion messages through
 * ElectronAPIConnector.sendEvent. setUp redirects every WISPAActivator getter to a mocked field
 * and makes service discovery complete at once, then builds the handler, so its constructor-time
 * registrations can be verified. Each test first records lookups with the expect helpers, then
 * calls one handler entry point, then checks the outgoing calls in a Verifications block.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.metaswitch.max.wispa.Core;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import mockit.Expectations;
import mockit.Mock;
import mockit.MockUp;
import mockit.Mocked;
import mockit.Verifications;

import net.java.dalvinix.communicator.impl.gui.main.ServiceType;
import net.java.dalvinix.communicator.impl.gui.main.UrlServiceTools;
import net.java.dalvinix.communicator.plugin.branding.AboutWindow;
import net.java.dalvinix.communicator.plugin.branding.BrandingService;
import net.java.dalvinix.communicator.plugin.changepw.ChangePasswordService;
import net.java.dalvinix.communicator.plugin.helpmenulink.HelpService;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.ElectronAPIConnector;
import net.java.dalvinix.communicator.service.commportal.CommPortalService;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.service.shutdown.ShutdownService;
import net.java.dalvinix.communicator.service.threading.ThreadingService;
import net.java.dalvinix.communicator.service.update.UpdateService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotion;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.apache.commons.lang3.SystemUtils;
import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;
import org.junit.Assert;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;

public class TestCoreNamespaceHandler
{
    /**
     * Built anew in setUp for every test, so the listener registrations made by the constructor
     * happen inside each test and can be verified there without calling anything else.
     */
    private CoreNamespaceHandler mHandler;

    @Mocked
    WISPAService mWispaService;

    @Mocked
    ConfigurationService mConfigService;

    @Mocked
    ShutdownService mShutdownService;

    @Mocked
    BrandingService mBrandingService;

    @Mocked
    UpdateService mUpdateService;

    @Mocked
    HelpService mHelpService;

    @Mocked
    ChangePasswordService mChangePasswordService;

    @Mocked
    CommPortalService mCommPortalService;

    @Mocked
    ResourceManagementService mResourceService;

    /**
     * stubOutClassInitialization stops the connector class's static initializer from running under
     * the mock, so loading the class has no side effects in the test.
     */
    @Mocked (stubOutClassInitialization = true)
    ElectronAPIConnector mConnector;

    @Mocked
    SocketIOServer mServer;

    @Mocked
    SocketIOClient mClient;

    @Mocked
    AckRequest mAckSender;

    @Mocked
    PropertyChangeEvent mPropertyChangeEvent;

    @Mocked
    BundleContext mBundleContext;

    @Mocked
    UIService mUIService;

    @Mocked
    UrlServiceTools mUrlServiceTools;

    /**
     * The static initializer of ServiceType is stubbed out as well; the tests only pass
     * ServiceType.CLOUD_HOSTED as an argument to the mocked UrlServiceTools.
     */
    @Mocked
    (stubOutClassInitialization = true)
    ServiceType mServiceType;

    /**
     * A single mocked URL service whose public name field is set directly in testSPUrlsStateChange
     * and then appears in the account sent to the client.
     */
    @Mocked
    UrlServiceTools.UrlService mUrlService;

    /**
     * Key read from the global configuration scope; a non-null value means a user is logged in,
     * and null means logged out, as expectUserLoggedIn records it.
     */
    private static final String PROPERTY_ACTIVE_USER = "net.java.dalvinix.communicator.plugin.provisioning.auth.ACTIVE_USER";
    /**
     * Key read from the user configuration scope with a default of false; its value becomes the
     * account's userInteractionAllowed flag.
     */
    private static final String LATEST_EULA_ACCEPTED =
        "net.java.dalvinix.communicator.plugin.eula.LATEST_EULA_ACCEPTED";
    /**
     * Prefix for the per-entry cloud-hosted service property names; the handler listens on this
     * prefix plus ".<index>.name" for each entry.
     */
    private static final String CLOUD_HOSTED_BASE =
            "net.java.dalvinix.communicator.impl.gui.main.urlservices.cloudhosted";

    @Before
    public void setUp()
    {
        // Runs the callback synchronously, so the constructor's service-dependent setup has
        // finished by the time new CoreNamespaceHandler returns in setUp.
        new MockUp<ServiceUtils>()
        {
            @Mock
            public void getServices(BundleContext context,
                                    Class<?>[] serviceClasses,
                                    ServiceUtils.MultiServiceCallback callback)
            {
                // Call the callback directly to avoid waiting for services we
                // don't care about
                callback.onServicesRegistered();
            }
        };

        // Redirects the handler's static service lookups to the mocked fields, so tests can record
        // results on them and verify calls against them.
        new MockUp<WISPAActivator>()
        {
            @Mock
            public ThreadingService getThreadingService()
            {
                // Returns a new MockThreadingService object on every call rather than a shared
                // instance.
                return new MockThreadingService();
            }

            @Mock
            public ConfigurationService getConfigurationService()
            {
                return mConfigService;
            }

            @Mock
            public ShutdownService getShutdownService()
            {
                return mShutdownService;
            }

            @Mock
            public BrandingService getBrandingService()
            {
                return mBrandingService;
            }

            @Mock
            public UpdateService getUpdateService()
            {
                return mUpdateService;
            }

            @Mock
            public HelpService getHelpService()
            {
                return mHelpService;
            }

            @Mock
            public ChangePasswordService getChangePasswordService()
            {
                return mChangePasswordService;
            }

            @Mock
            public CommPortalService getCommPortalService()
            {
                return mCommPortalService;
            }

            @Mock
            public ResourceManagementService getResourceService()
            {
                return mResourceService;
            }

            @Mock
            public BundleContext getBundleContext()
            {
                return mBundleContext;
            }

            @Mock
            public UIService getUIService()
            {
                return mUIService;
            }
        };

        // Suppress the AboutWindow entirely so it is never shown.
        new MockUp<AboutWindow>()
        {
            @Mock
            public void setVisible(boolean aVisible)
            {
            }
        };

        // Recorded before construction because the constructor reads the cloud-hosted service
        // selection. times = 1 requires exactly one such query, and the empty list means the
        // handler starts with no SP URL names.
        new Expectations()
        {
            {
                UrlServiceTools.getUrlServiceTools();
                result = mUrlServiceTools;

                mUrlServiceTools.getSelectedServices(ServiceType.CLOUD_HOSTED);
                result = new ArrayList<>();
                times = 1;
            }
        };
        // Must come after the Expectations block above, because the constructor's calls are
        // matched against what was recorded at that point.
        mHandler = new CoreNamespaceHandler(mConnector);
    }

    @Test
    public void testRegister()
    {
        // Register has no message body, so element 0 is an empty byte array and element 1 the
        // correlator, the same layout the multiTypeArgs helpers build.
        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(new byte[0]);
        argsList.add(correlator);
        MultiTypeArgs multiTypeArgs = new MultiTypeArgs(argsList);

        mHandler.handleRegister(mClient, multiTypeArgs, mAckSender);

        // Registration must acknowledge with the literal text "REGISTERED CORE" and bind this
        // client to the connector under the handler's own namespace, each exactly once.
        new Verifications() {{  // Verification block
            mAckSender.sendAckData("REGISTERED CORE");
            times = 1;
            mConnector.setClient(mHandler.getNamespace(), mClient);
            times = 1;
        }};
    }

    /**
     * Verify semantics of testRegister only. No further cases to verify with
     * respect to the number of listeners or order of registration.
     */
    @Test
    public void testRegisterPropertyChangeListener()
    {
        // Nothing is invoked here: these registrations happen in the constructor during setUp, and
        // each key must be registered exactly once.
        new Verifications() {{  // Verification block
            mConfigService.global().addPropertyChangeListener(
                PROPERTY_ACTIVE_USER, (PropertyChangeListener)any);
            times = 1;

            mConfigService.user().addPropertyChangeListener(
                LATEST_EULA_ACCEPTED, (PropertyChangeListener)any);
            times = 1;

            // Expect 5 registrations of client property
            for (int i = 0; i < 5; ++i)
            {
                // Builds keys for indices 0 to 4; for example, i = 2 gives CLOUD_HOSTED_BASE +
                // ".2.name", registered on the user scope.
                mConfigService.user().addPropertyChangeListener(
                    CLOUD_HOSTED_BASE + "." + i + ".name",
                    (PropertyChangeListener)any);
                times = 1;
            }
        }};
    }

    /**
     * Verify semantics of testRegister only. No further cases to verify with
     * respect to the number of listeners or order of registration.
     */
    @Test
    public void testRegisterMissingLocationListener()
    {
        // Also registered by the constructor; verifies that the handler subscribes to
        // missing-location changes from CommPortal.
        new Verifications() {{  // Verification block
            mCommPortalService.addMissingLocationUpdateListener(
                (PropertyChangeListener)any);
            times = 1;
        }};
    }


    @Test
    public void testReceiveShutdown()
    {
        // A CoreAction with only the shutdown flag set; the handler must acknowledge with no data
        // and call beginShutdown(false, true).
        Core.CoreAction request =
            Core.CoreAction.newBuilder().setShutdown(true).build();

        mHandler.handleAction(mClient,
                              multiTypeArgs(request),
                              mAckSender);

        new Verifications() {{  // Verification block
            mAckSender.sendAckData();
            times = 1;
            mShutdownService.beginShutdown(false, true);
            times = 1;
        }};
    }

    @Test
    public void testSendShutdown()
    {
        // Protobuf messages compare by value, so this verification matches any equal CoreMotion
        // the handler builds, not just this instance.
        Core.CoreMotion coreMotion =
            Core.CoreMotion.newBuilder().setShutdown(true).build();

        // An outgoing motion rather than a request: WISPAMotion.SHUTDOWN must become a CoreMotion
        // with shutdown set, sent under CORE/MOTION.
        mHandler.notifyCoreMotion(WISPAMotion.SHUTDOWN);

        new Verifications() {{ // Verification block
            mConnector.sendEvent(WISPANamespace.CORE,
                                 WISPAAction.MOTION,
                                 coreMotion);
            times = 1;
        }};
    }

    @Test
    public void testNotifyLoggedIn()
    {
        // Expects "" while expectMissingLocation records a null instruction string, so the handler
        // must turn a null branding string into an empty one. Protobuf setters reject null.
        Core.EmergencyLocationState emergencyLocationState =
                Core.EmergencyLocationState.newBuilder()
                                           .setIsMissing(true)
                                           .setInstructionsIfMissing("")
                                           .build();

        // userInteractionAllowed is left unset (false) because no EULA lookup is recorded; the
        // mocked getBoolean then returns false, so both sides agree.
        Core.Account account =
                Core.Account.newBuilder()
                        .setLoginState(Core.LoginState.LOGGED_IN)
                        .setEmergencyLocationState(emergencyLocationState)
                        .build();

        expectUserLoggedIn(true);
        expectMissingLocation(true, null);

        // The event is a bare mock, so the pushed account depends only on the recorded config and
        // CommPortal lookups, not on the event's contents.
        mHandler.onActiveUserConfigChanged(mPropertyChangeEvent);

        new Verifications() {{ // Verification block
            mConnector.sendEvent(WISPANamespace.CORE,
                                 WISPAAction.DATA,
                                 account);
            times = 1;
        }};
    }

    @Test
    public void testNotifyLoggedOut()
    {
        Core.EmergencyLocationState emergencyLocationState =
                Core.EmergencyLocationState.newBuilder()
                                           .setIsMissing(false)
                                           .setInstructionsIfMissing("")
                                           .build();

        Core.Account account =
                Core.Account.newBuilder()
                            .setLoginState(Core.LoginState.LOGGED_OUT)
                            .setEmergencyLocationState(emergencyLocationState)
                            .build();
        // A null active user recorded here must produce LOGGED_OUT in the account the handler
        // builds.
        expectUserLoggedIn(false);
        expectMissingLocation(false, null);

        mHandler.onActiveUserConfigChanged(mPropertyChangeEvent);

        new Verifications() {{ // Verification block
            mConnector.sendEvent(WISPANamespace.CORE,
                                 WISPAAction.DATA,
                                 account);
            times = 1;
        }};
    }

    @Test
    public void testHandleGetAccountLoggedIn()
    {
        // An empty Account request asks for the current account. The reply is an empty ack plus a
        // separate DATA event carrying the account, not data inside the ack.
        Core.Account request = Core.Account.newBuilder().build();

        Core.EmergencyLocationState emergencyLocationState =
                Core.EmergencyLocationState.newBuilder()
                                           .setIsMissing(false)
                                           .setInstructionsIfMissing("")
                                           .build();

        Core.Account account =
                Core.Account.newBuilder()
                        .setLoginState(Core.LoginState.LOGGED_IN)
                        .setEmergencyLocationState(emergencyLocationState)
                        .build();

        expectUserLoggedIn(true);
        expectMissingLocation(false, null);

        mHandler.handleGet(mClient, multiTypeArgs(request), mAckSender);

        new Verifications() {{  // Verification block
            mAckSender.sendAckData();
            times = 1;
            mConnector.sendEvent(WISPANamespace.CORE,
                                 WISPAAction.DATA,
                                 account);
            times = 1;
        }};
    }

    @Test
    public void testHandleGetAccountLoggedOut()
    {
        Core.Account request = Core.Account.newBuilder().build();

        Core.EmergencyLocationState emergencyLocationState =
                Core.EmergencyLocationState.newBuilder()
                        .setIsMissing(false)
                        .setInstructionsIfMissing("")
                        .build();

        Core.Account account =
                Core.Account.newBuilder()
                        .setLoginState(Core.LoginState.LOGGED_OUT)
                        .setEmergencyLocationState(emergencyLocationState)
                        .build();

        expectUserLoggedIn(false);
        expectMissingLocation(false, null);

        mHandler.handleGet(mClient, multiTypeArgs(request), mAckSender);

        new Verifications() {{  // Verification block
            mAckSender.sendAckData();
            times = 1;
            mConnector.sendEvent(WISPANamespace.CORE,
                                 WISPAAction.DATA,
                                 account);
            times = 1;
        }};
    }

    @Test
    public void testHandleGetMissingLocation()
    {
        Core.Account request = Core.Account.newBuilder().build();

        // A non-null branding string must pass through unchanged into instructionsIfMissing when
        // the location is missing.
        Core.EmergencyLocationState emergencyLocationState =
                Core.EmergencyLocationState.newBuilder()
                        .setIsMissing(true)
                        .setInstructionsIfMissing("Some branded string")
                        .build();

        Core.Account account =
                Core.Account.newBuilder()
                        .setLoginState(Core.LoginState.LOGGED_IN)
                        .setEmergencyLocationState(emergencyLocationState)
                        .build();

        expectUserLoggedIn(true);
        expectMissingLocation(true, "Some branded string");

        mHandler.handleGet(mClient, multiTypeArgs(request), mAckSender);

        new Verifications() {{  // Verification block
            mAckSender.sendAckData();
            times = 1;
            mConnector.sendEvent(WISPANamespace.CORE,
                                 WISPAAction.DATA,
                                 account);
            times = 1;
        }};
    }

    @Test
    public void testNotifyEULAAccepted()
    {
        Core.EmergencyLocationState emergencyLocationState =
                Core.EmergencyLocationState.newBuilder()
                        .setIsMissing(true)
                        .setInstructionsIfMissing("Some branded string")
                        .build();

        // userInteractionAllowed is true here because expectUserAcceptedEula(true) makes the EULA
        // lookup return true.
        Core.Account account =
                Core.Account.newBuilder()
                        .setLoginState(Core.LoginState.LOGGED_IN)
                        .setUserInteractionAllowed(true)
                        .setEmergencyLocationState(emergencyLocationState)
                        .build();

        expectUserLoggedIn(true);
        expectUserAcceptedEula(true);
        expectMissingLocation(true, "Some branded string");

        mHandler.onEulaAcceptanceStateChange(mPropertyChangeEvent);

        new Verifications() {{ // Verification block
            mConnector.sendEvent(WISPANamespace.CORE,
                                 WISPAAction.DATA,
                                 account);
            times = 1;
        }};
    }

    @Test
    public void testNotifyEULANotAccepted()
    {
        Core.EmergencyLocationState emergencyLocationState =
                Core.EmergencyLocationState.newBuilder()
                        .setIsMissing(true)
                        .setInstructionsIfMissing("Some branded string")
                        .build();

        // With the EULA not accepted, the account is still LOGGED_IN but userInteractionAllowed
        // must be false.
        Core.Account account =
                Core.Account.newBuilder()
                        .setLoginState(Core.LoginState.LOGGED_IN)
                        .setUserInteractionAllowed(false)
                        .setEmergencyLocationState(emergencyLocationState)
                        .build();

        expectUserLoggedIn(true);
        expectUserAcceptedEula(false);
        expectMissingLocation(true, "Some branded string");

        mHandler.onEulaAcceptanceStateChange(mPropertyChangeEvent);

        new Verifications() {{ // Verification block
            mConnector.sendEvent(WISPANamespace.CORE,
                                 WISPAAction.DATA,
                                 account);
            times = 1;
        }};
    }

    @Test
    public void testNotifyLocationMissing()
    {
        Core.EmergencyLocationState state =
                Core.EmergencyLocationState.newBuilder()
                        .setIsMissing(true)
                        .setInstructionsIfMissing("Some branded string")
                        .build();

        Core.Account account =
                Core.Account.newBuilder()
                        .setLoginState(Core.LoginState.LOGGED_IN)
                        .setUserInteractionAllowed(true)
                        .setEmergencyLocationState(state)
                        .build();

        expectUserLoggedIn(true);
        expectUserAcceptedEula(true);
        expectMissingLocation(true, "Some branded string");

        // A missing-location change rebuilds the whole account from the same lookups as the other
        // triggers, not just the emergency location part.
        mHandler.onMissingLocationStateChange(mPropertyChangeEvent);

        new Verifications() {{ // Verification block
            mConnector.sendEvent(WISPANamespace.CORE,
                                 WISPAAction.DATA,
                                 account);
            times = 1;
        }};
    }

    @Test
    public void testNotifyLocationNotMissing()
    {
        // The instructions string is present even though isMissing is false, so the handler fills
        // it from branding whether or not the location is missing.
        Core.EmergencyLocationState state =
                Core.EmergencyLocationState.newBuilder()
                        .setIsMissing(false)
                        .setInstructionsIfMissing("Some branded string")
                        .build();

        Core.Account account =
                Core.Account.newBuilder()
                        .setLoginState(Core.LoginState.LOGGED_IN)
                        .setUserInteractionAllowed(true)
                        .setEmergencyLocationState(state)
                        .build();

        expectUserLoggedIn(true);
        expectUserAcceptedEula(true);
        expectMissingLocation(false, "Some branded string");

        mHandler.onMissingLocationStateChange(mPropertyChangeEvent);

        new Verifications() {{ // Verification block
            mConnector.sendEvent(WISPANamespace.CORE,
                                 WISPAAction.DATA,
                                 account);
            times = 1;
        }};
    }

    @Test
    public void testSPUrlsStateChange()
    {
        Core.EmergencyLocationState emergencyLocationState =
            Core.EmergencyLocationState.newBuilder()
                .setIsMissing(false)
                .setInstructionsIfMissing("")
                .build();

        Core.Account account =
            Core.Account
                .newBuilder()
                .setLoginState(Core.LoginState.LOGGED_IN)
                .setUserInteractionAllowed(true)
                .setEmergencyLocationState(emergencyLocationState)
                .addSpConfiguredUrlName("Test service name")
                .build();

        // One mocked service named "Test service name"; its name must appear in
        // spConfiguredUrlName of the account sent.
        ArrayList<UrlServiceTools.UrlService> urlServices = new ArrayList<>();
        urlServices.add(mUrlService);
        mUrlService.name = "Test service name";

        // Recorded inline rather than through the helpers because the cloud-hosted selection must
        // also return the one-element list when the handler rebuilds the account.
        new Expectations()
        {
            {
                mConfigService.global().getString(PROPERTY_ACTIVE_USER);
                result = "some_user";

                mConfigService.user().getBoolean(LATEST_EULA_ACCEPTED, false);
                result = true;

                mUrlServiceTools.getSelectedServices(ServiceType.CLOUD_HOSTED);
                result = urlServices;
            }
        };

        expectMissingLocation(false, null);

        mHandler.onSpURLsStateChange(mPropertyChangeEvent);

        new Verifications()
        {
            {
                // Verify expectation: normal success, SP URLs array with names
                mConnector.sendEvent(WISPANamespace.CORE,
                    WISPAAction.DATA,
                    account);
                times = 1;
            }
        };
    }

    @Test
    public void testViewAbout()
    {
        // Expectations recorded with times are checked when the test ends, so the single ack is
        // still required when the catch branch below runs.
        new Expectations()
        {
            {
                mAckSender.sendAckData();
                times = 1;
            }
        };

        Core.CoreAction request =
            Core.CoreAction.newBuilder().setViewAbout(true).build();

        // Showing the About window can throw an Error even with setVisible mocked; the test passes
        // either with no Error or with one whose stack trace mentions AboutWindow.
        try
        {
            mHandler.handleAction(mClient, multiTypeArgs(request), mAckSender);
        }
        catch (Error e)
        {
            // The stack trace is written into a string so the assertion can search all of its
            // frames, not just the message.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);

            // The only Error we expect out of this is one that refers to the
            // AboutWindow
            Assert.assertTrue(sw.toString().contains("AboutWindow"));
        }
    }

    @Test
    public void testViewHelp()
    {
        Core.CoreAction request =
            Core.CoreAction.newBuilder().setViewHelp(true).build();

        mHandler.handleAction(mClient, multiTypeArgs(request), mAckSender);

        new Verifications() {{  // Verification block
            mAckSender.sendAckData();
            times = 1;
            mHelpService.performHelpAction();
            times = 1;
        }};
    }

    @Test
    public void testViewChangePasswordService()
    {
        Core.CoreAction request =
            Core.CoreAction.newBuilder().setViewChangePassword(true).build();

        mHandler.handleAction(mClient, multiTypeArgs(request), mAckSender);

        new Verifications() {{  // Verification block
            mAckSender.sendAckData();
            times = 1;
            mChangePasswordService.showChangePassword();
            times = 1;
        }};
    }

    @Test
    public void testUpdateService()
    {
        // On other operating systems the test is reported as skipped, not failed.
        Assume.assumeTrue(SystemUtils.IS_OS_WINDOWS);

        Core.CoreAction request =
            Core.CoreAction.newBuilder().setViewCheckForUpdates(true).build();

        mHandler.handleAction(mClient, multiTypeArgs(request), mAckSender);

        new Verifications() {{  // Verification block
            mAckSender.sendAckData();
            times = 1;
            mUpdateService.checkForUpdates(true);
            times = 1;
        }};
    }

    @Test
    public void testLogoutUpdate()
    {
        // An Account update with LOGGED_OUT must acknowledge and call beginShutdown(true, false),
        // arguments different from the shutdown CoreAction's (false, true).
        Core.Account request =
            Core.Account.newBuilder()
                        .setLoginState(Core.LoginState.LOGGED_OUT)
                        .build();

        mHandler.handleUpdate(mClient, multiTypeArgs(request), mAckSender);

        new Verifications() {{  // Verification block
            mAckSender.sendAckData();
            times = 1;
            mShutdownService.beginShutdown(true, false);
            times = 1;
        }};
    }

    /**
     * Records the expected active user lookup, returning a user only when
     * logged in.
     */
    public void expectUserLoggedIn(boolean loggedIn) {
        new Expectations() {{
            mConfigService.global().getString(PROPERTY_ACTIVE_USER);
            // A non-null user name means logged in; null means no active user.
            result = loggedIn ? "some_user" : null;
        }};
    }

    /**
     * Records the EULA flag on the user scope; tests that skip this helper get false from the
     * mocked getBoolean.
     */
    public void expectUserAcceptedEula(boolean eulaAccepted) {
        new Expectations() {{
            mConfigService.user().getBoolean(LATEST_EULA_ACCEPTED, false);
            result = eulaAccepted;
        }};
    }

    /**
     * Records both the missing-location flag and the branded instructions for key
     * BRAND_EMERGENCY_LOCATION_INSTRUCTIONS; instructionsIfMissing may be null to exercise the
     * empty-string mapping.
     */
    public void expectMissingLocation(boolean isMissing,
                                      String instructionsIfMissing) {
        new Expectations() {{
            mCommPortalService.isMissingEmergencyLocationInformation();
            result = isMissing;

            mResourceService.getI18NString("BRAND_EMERGENCY_LOCATION_INSTRUCTIONS");
            result = instructionsIfMissing;
        }};
    }

    /**
     * Serializes the message with toByteArray into element 0 and a fixed correlator of 1 into
     * element 1, the layout the handler decodes.
     */
    public MultiTypeArgs multiTypeArgs(Core.Account account)
    {
        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(account.toByteArray());
        argsList.add(correlator);
        return new MultiTypeArgs(argsList);
    }

    /**
     * Same layout as the Account overload, so CoreAction requests reach handleAction in the same
     * form.
     */
    public MultiTypeArgs multiTypeArgs(Core.CoreAction coreAction)
    {
        List<Object> argsList = new ArrayList<>();
        int correlator = 1;
        argsList.add(coreAction.toByteArray());
        argsList.add(correlator);
        return new MultiTypeArgs(argsList);
    }
}
