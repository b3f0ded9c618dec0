package net.java.dalvinix.communicator.plugin.wispa.connection;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.corundumstudio.socketio.namespace.Namespace;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.google.protobuf.MessageLite;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import mockit.Expectations;
import mockit.Injectable;
import mockit.Mock;
import mockit.MockUp;
import mockit.Mocked;
import mockit.Verifications;

import net.java.dalvinix.communicator.impl.certificate.WISPACertificateInfo;
import net.java.dalvinix.communicator.launcher.SIPCommunicator;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.processing.ActiveCallsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.AnalyticsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.CallHistoryNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.ContactsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.CoreNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.MeetingsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.MessagingNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.NamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.SettingsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.UserNamespaceHandler;
import net.java.dalvinix.communicator.service.certificate.CertificateService;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.threading.ThreadingService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;
import net.java.dalvinix.communicator.util.ConfigurationUtils;
import net.java.dalvinix.communicator.util.ServiceUtils;
import net.java.dalvinix.communicator.util.UtilActivator;
import net.java.dalvinix.communicator.util.account.AccountUtils;

import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.resources.ResourceManagementService;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 *
 * Test suite for ElectronAPIConnector, which takes care of the socket.io
 * connection with Electron app.
 */
public class TestElectronAPIConnector
{

    /**
     * ElectronAPIConnector instance used by all the tests.
     */
    private ElectronAPIConnector mConnector;

    @Mocked
    NamespaceClient mClient;

    @Mocked
    BundleContext mBundleContext;

    @Mocked
    ThreadingService mThreadingService;

    @Mocked
    WISPAService mWISPAService;

    @Mocked
    ConfigurationService mConfigService;

    @Mocked
    ProtocolProviderService mProvider;

    @Mocked
    MetaContactListService mContactListService;

    /**
     * Static initialisation of ConfigurationUtils is stubbed out, so its static setup never runs
     * during these tests.
     */
    @Mocked (stubOutClassInitialization = true)
    ConfigurationUtils mockConfigurationUtils;

    @Injectable
    MessageLite mDummyMessage;

    @Injectable
    MultiTypeEventListener mDataListener;

    @Injectable
    AckRequest mAckRequest;

    WISPACertificateInfo mCertInfo;
    CertificateService mCertificateService;

    @Before
    public void setUp()
    {
        // Necessary to setup Jitsi properties
        System.setProperty("net.java.dalvinix.communicator.plugin.wispa.HOSTPORT",
                "9092");
        // Must run after the HOSTPORT system property is set above, so the WISPA properties pick
        // up port 9092.
        SIPCommunicator.setupWispaProperties();

        // Created before the CertificateService mock, because every mocked store getter below
        // reads from this instance.
        mCertInfo = new WISPACertificateInfo();

        // Reporting secure WISPA as enabled makes the connector build its server from the key
        // store, trust store, password and format held in mCertInfo.
        mCertificateService
            = new MockUp<CertificateService>() {
                @Mock
                public boolean getUseSecureWispa() {
                    return true;
                }
                @Mock
                public InputStream getWispaKeyStore() {
                    return mCertInfo.getKeyStoreStream();
                }
                @Mock
                public InputStream getWispaTrustStore() {
                    return mCertInfo.getTrustStoreStream();
                }
                @Mock
                public String getWispaStorePassword() {
                    return mCertInfo.getStorePassword();
                }
                @Mock
                public String getWispaStoreFormat() {
                    return mCertInfo.getStoreFormat();
                }
            }.getMockInstance();

        // Mock WISPAActivator as it is needed for the ElectronAPIConnector to
        // run.
        new MockUp<WISPAActivator>()
        {
            @Mock
            public ThreadingService getThreadingService()
            {
                return mThreadingService;
            }

            @Mock
            public WISPAService getWISPAService()
            {
                return mWISPAService;
            }

            @Mock
            public ConfigurationService getConfigurationService()
            {
                return mConfigService;
            }

            @Mock
            public CertificateService getCertificateService()
            {
                return mCertificateService;
            }
        };
        // The activator mock must be in place before this, so the connector sees the mocked
        // threading, WISPA, configuration and certificate services.
        WISPAActivator.setBundleContext(mBundleContext);

        // Mock needed when looking for instant messaging provider from
        // AccountUtils.
        new MockUp<AccountUtils>()
        {
            @Mock
            public ProtocolProviderService getImProvider()
            {
                return mProvider;
            }
        };

        // Mock resource manager to get default name to register under Jitsi
        new MockUp<ResourceManagementService>()
        {
            @Mock
            String getI18NString(String s)
            {
                return "";
            }
        };

        // getService never invokes the callback, so any service requested through ServiceUtils is
        // never delivered to its caller.
        new MockUp<ServiceUtils>()
        {
            @Mock
            public <T> void getService(BundleContext bundleContext,
                                       Class<T> clazz,
                                       ServiceUtils.ServiceCallback<T> callback)
            {
            }
        };
        // Set directly so that utility code reading UtilActivator.bundleContext sees the mocked
        // context rather than null.
        UtilActivator.bundleContext = mBundleContext;

        // Now we can instantiate an ElectronAPIConnector instance and start
        // it.
        mConnector = ElectronAPIConnector.getOrCreateInstance();
        // The server must be started before a client is set and before tests fetch it through
        // getServer().
        mConnector.start();

        // Set an hard coded client (needed when getting handlers which use,
        // MessagingNamespaceHandler).
        mConnector.setClient(WISPANamespace.CORE, mClient);

    }

    @After
    public void tearDown()
    {
        // Stop and terminate the connector.
        mConnector.stop();
        // Dropping the singleton makes the next test's getOrCreateInstance build a new connector
        // bound to that test's fresh mocks.
        mConnector.tearDownSingleton();
    }

    /**
     * Tests that all the expected handlers exist in the namespace to handler
     * map.
     */
    @Test
    public void testGetHandlers()
    {
        NamespaceHandler activeCallsHandler;
        NamespaceHandler AnalyticsHandler;
        NamespaceHandler callHistoryHandler;
        NamespaceHandler contactsHandler;
        NamespaceHandler coreHandler;
        NamespaceHandler meetingsHandler;
        NamespaceHandler messagingHandler;
        NamespaceHandler settingsHandler;
        NamespaceHandler userHandler;

        // Fetch all the handlers from the ElectronAPIConnector.
        activeCallsHandler = mConnector.getHandler(WISPANamespace.ACTIVE_CALLS);
        AnalyticsHandler = mConnector.getHandler(WISPANamespace.ANALYTICS);
        callHistoryHandler = mConnector.getHandler(WISPANamespace.CALL_HISTORY);
        contactsHandler = mConnector.getHandler(WISPANamespace.CONTACTS);
        coreHandler = mConnector.getHandler(WISPANamespace.CORE);
        meetingsHandler = mConnector.getHandler(WISPANamespace.MEETINGS);
        messagingHandler = mConnector.getHandler(WISPANamespace.MESSAGING);
        settingsHandler = mConnector.getHandler(WISPANamespace.SETTINGS);
        userHandler = mConnector.getHandler(WISPANamespace.USER);

        // Assert that the handlers contains an entry for every namespace, and
        // that they are of the correct type.
        Assert.assertTrue(activeCallsHandler instanceof ActiveCallsNamespaceHandler);
        Assert.assertTrue(AnalyticsHandler instanceof AnalyticsNamespaceHandler);
        Assert.assertTrue(callHistoryHandler instanceof CallHistoryNamespaceHandler);
        Assert.assertTrue(contactsHandler instanceof ContactsNamespaceHandler);
        Assert.assertTrue(coreHandler instanceof CoreNamespaceHandler);
        Assert.assertTrue(messagingHandler instanceof MessagingNamespaceHandler);
        Assert.assertTrue(meetingsHandler instanceof MeetingsNamespaceHandler);
        Assert.assertTrue(settingsHandler instanceof SettingsNamespaceHandler);
        Assert.assertTrue(userHandler instanceof UserNamespaceHandler);
    }

    /**
     * Tests sendEvent correctly parses serialized protocol buffer and sends it
     * via the namespaceclient.
     */
    @Test
    public void testSendEvent()
    {
        mConnector.sendEvent(WISPANamespace.CORE,
                             WISPAAction.DUMMY_ACTION,
                             mDummyMessage);

        // Assert that WISPAAction.DUMMY_ACTION and the serialized protobuf
        // object are sent through the namespace client exactly once.
        new Verifications()
        {
            {
                // The event name is the action's toString() and the payload is the message's
                // serialized bytes; the trailing argument may be anything.
                mClient.sendEvent(WISPAAction.DUMMY_ACTION.toString(),
                                  mDummyMessage.toByteArray(),
                                  any);
                times = 1;
            }
        };
    }

    /**
     * Tests that receiving events forward them correctly to listeners for that
     * namespace and event.
     */
    @Test
    public void testReceiveEvent()
        throws Exception
    {
        // Setup a dummy listener, listening on the dummy action.
        mConnector.addEventListener(WISPANamespace.CORE,
                                    WISPAAction.DUMMY_ACTION,
                                    mDataListener);

        // Simulate a dummy event being received from electron by putting it
        // through the namespace. For this to work we have to pass in a list
        // of arguments, where the last argument is a correlation id:
        List<Object> argsList = new ArrayList<>();
        // An empty payload is enough, because the listener is only checked for being called, not
        // for what it decodes.
        argsList.add(new byte[0]);
        int correlator = 1;
        // The correlation id has to be the last element of the argument list.
        argsList.add(correlator);

        // Receive an event through the namespace.
        receiveEvent(WISPAAction.DUMMY_ACTION, argsList);

        // Assert that the dummy event listener receives that same event on the
        // expected client exactly once.
        new Verifications()
        {
            {
                // The received arguments reach the listener wrapped in a MultiTypeArgs, so only
                // their type is matched here.
                mDataListener.onData(mClient,
                                     (MultiTypeArgs) any,
                                     mAckRequest);
                times = 1;
            }
        };

    }

    /**
     * Tests that a disconnect replaces the pending Electron check, so that a reconnect cancels all.
     */
    @Test
    public void testDisconnectReplacesPendingCheck() throws Exception
    {
        Field field = ElectronAPIConnector.class.getDeclaredField("mCheckSocketTimer");
        field.setAccessible(true);
        Timer first = (Timer) field.get(mConnector);
        new Expectations() {{ mClient.getSessionId(); result = UUID.randomUUID(); }};
        ((Namespace) mConnector.getServer().getNamespace("")).onDisconnect(mClient);
        Assert.assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask()
        {
            public void run() {}
        }, 1));
    }

    /**
     * Drives an inbound event through the CORE namespace of the running server, as if it came from
     * the Electron app over mClient.
     */
    private void receiveEvent(WISPAAction action, List<Object> data) {
        SocketIOServer server = mConnector.getServer();
        // The cast to the concrete Namespace class is what gives access to onEvent.
        Namespace namespace = (Namespace) server.getNamespace(WISPANamespace.CORE.toString());
        namespace.onEvent(mClient, action.toString(), data != null ? data : new ArrayList<>(), mAckRequest);
    }

    @After
    public void stopConnection()
    {
        mConnector.stop();
    }



}
