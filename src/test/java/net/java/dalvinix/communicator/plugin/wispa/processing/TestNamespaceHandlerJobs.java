/*
 * JMockit tests of CoreNamespaceHandler and SettingsNamespaceHandler. They cover listener removal,
 * core account updates held back until the handler's services are registered, and events pushed to
 * the client through WISPAServiceImpl.notify. Every collaborator class the handlers touch is a
 * @Mocked field, so the handlers run without OSGi or a real socket. A test captures the
 * MultiServiceCallback that a handler passed to ServiceUtils.getServices and calls
 * onServicesRegistered itself to release the waiting work. It then captures what went out through
 * mConnector.sendEvent. MockThreadingService makes work handed to the threading service finish
 * before the next line of the test runs.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import static net.java.dalvinix.communicator.service.wispaservice.WISPAAction.*;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.*;

import com.corundumstudio.socketio.*;
import com.metaswitch.max.wispa.Core.*;
import com.metaswitch.max.wispa.SettingsOuterClass.*;
import java.util.*;
import mockit.*;
import net.java.dalvinix.communicator.impl.gui.main.UrlServiceTools;
import net.java.dalvinix.communicator.plugin.wispa.*;
import net.java.dalvinix.communicator.plugin.wispa.connection.ElectronAPIConnector;
import net.java.dalvinix.communicator.service.calljump.CallData;
import net.java.dalvinix.communicator.service.commportal.*;
import net.java.dalvinix.communicator.service.shutdown.ShutdownService;
import net.java.dalvinix.communicator.util.*;
import net.java.dalvinix.communicator.util.account.AccountUtils;
import org.junit.*;

/** Jobs that the handlers' own tests do not reach. */
public class TestNamespaceHandlerJobs
{
    @Mocked WISPAActivator mActivator;
    /**
     * stubOutClassInitialization also skips the class's static initializer, so its static fields
     * keep their default values in these tests.
     */
    @Mocked(stubOutClassInitialization = true) ElectronAPIConnector mConnector;
    @Mocked(stubOutClassInitialization = true) ConfigurationUtils mConfig;
    @Mocked(stubOutClassInitialization = true) AccountUtils mAccounts;
    @Mocked UrlServiceTools mUrls;
    @Mocked ServiceUtils mServices;
    @Mocked ClassOfServiceService mCos;
    @Mocked ShutdownService mShutdown;
    @Mocked SocketIOClient mClient;
    @Mocked AckRequest mAck;

    /**
     * Returns the first callback the code under test passed to ServiceUtils.getServices. Because
     * withCapture is an argument matcher, the two null arguments match any value. The verification
     * fails the test if getServices was never called.
     */
    private ServiceUtils.MultiServiceCallback services()
    {
        List<ServiceUtils.MultiServiceCallback> cb = new ArrayList<>();
        new Verifications() {{ ServiceUtils.getServices(null, null, withCapture(cb)); }};
        return cb.get(0);
    }

    private void update(CoreNamespaceHandler handler, LoginState state)
    {
        // The Account carries only the login state. Its bytes go in as the first UPDATE argument,
        // with 1 as the second.
        byte[] data = Account.newBuilder().setLoginState(state).build().toByteArray();
        handler.handleUpdate(mClient, new MultiTypeArgs(Arrays.asList(data, 1)), mAck);
    }

    @Test
    public void testCoreRemovesItsUpdateListener()
    {
        new CoreNamespaceHandler(mConnector).removeListeners();
        new Verifications() {{ mConnector.removeEventListener(CORE, UPDATE); }};
    }

    @Test
    public void testCoreUpdatesWaitForServicesAndOnlyLogoutShutsDown()
    {
        new Expectations() {{
            WISPAActivator.getThreadingService(); result = new MockThreadingService();
            // The first shutdown-service lookup gives null and every later one gives mShutdown. So
            // the first onServicesRegistered below leaves the handler without a shutdown service.
            WISPAActivator.getShutdownService(); returns(null, mShutdown);
        }};
        CoreNamespaceHandler handler = new CoreNamespaceHandler(mConnector);
        ServiceUtils.MultiServiceCallback services = services();
        services.onServicesRegistered(); // without the shutdown service
        update(handler, LoginState.LOGGED_IN);
        update(handler, LoginState.LOGGED_OUT);
        // Neither update has shut anything down yet, because no shutdown service was available
        // when they arrived.
        new Verifications() {{ mShutdown.beginShutdown(anyBoolean, anyBoolean); times = 0; }};

        // The second registration supplies mShutdown. Exactly one beginShutdown, matching the
        // single LOGGED_OUT update, shows that the held update ran and that LOGGED_IN caused none.
        services.onServicesRegistered();
        new Verifications() {{ mShutdown.beginShutdown(true, false); times = 1; }};
    }

    @Test
    public void testCorePushesRemoteCallAndConnectivity()
    {
        CoreNamespaceHandler handler = new CoreNamespaceHandler(mConnector);
        // notify looks up both the client and the handler through the connector, so both are
        // stubbed for CORE.
        new Expectations() {{ mConnector.getClient(CORE); result = mClient;
                              mConnector.getHandler(CORE); result = handler; }};
        WISPAServiceImpl wispa = new WISPAServiceImpl(mConnector);
        // The second CallData argument, "0123", is what the sent Account must report as the remote
        // party.
        wispa.notify(CORE, UPDATE, new CallData("s", "0123", "Call Pull", "id1"));
        wispa.notify(CORE, DATA, new ConnectionState());

        List<Account> sent = new ArrayList<>();
        // The captures are in call order. The CallData update comes first and the ConnectionState
        // second, both sent as Account messages on CORE DATA.
        new Verifications() {{ mConnector.sendEvent(CORE, DATA, withCapture(sent)); }};
        Assert.assertEquals("0123", sent.get(0).getRemoteCall().getRemoteParty());
        Assert.assertTrue(sent.get(1).hasConnectivityState());
    }

    @Test
    public void testSettingsPushedOnCosAndNotify()
    {
        new Expectations() {{ WISPAActivator.getThreadingService(); result = new MockThreadingService();
                              mConnector.getClient(SETTINGS); result = mClient; }};
        SettingsNamespaceHandler handler = new SettingsNamespaceHandler(mConnector);
        // Releasing the services makes the handler ask for the class of service, and that callback
        // is captured next.
        services().onServicesRegistered();
        List<CPCosGetterCallback> cos = new ArrayList<>();
        new Verifications() {{ mCos.getClassOfService(withCapture(cos)); }};
        // getHandler can only return the handler after it exists, hence this second Expectations
        // block.
        new Expectations() {{ mConnector.getHandler(SETTINGS); result = handler; }};

        // This class of service is the one that must yield CallManagerType.BCM in the first
        // Settings sent.
        cos.get(0).onCosReceived(new CPCos(new CPCos.SubscribedMashups(true, false),
                                           true, true, false, "", true, false));
        WISPAServiceImpl wispa = new WISPAServiceImpl(mConnector);
        wispa.notify(SETTINGS, UPDATE);
        wispa.notify(SETTINGS, UPDATE, Settings.getDefaultInstance());

        List<Settings> sent = new ArrayList<>();
        // There are three sends, in order. The first is caused by the class of service. The second
        // comes from notify without data and must equal the first. The third carries the given
        // Settings unchanged.
        new Verifications() {{ mConnector.sendEvent(SETTINGS, DATA, withCapture(sent)); }};
        Assert.assertEquals(CallManagerType.BCM, sent.get(0).getCall().getCallManagerType());
        Assert.assertEquals(sent.get(0), sent.get(1));
        Assert.assertEquals(Settings.getDefaultInstance(), sent.get(2));
    }
}
