/*
 * Tests WISPAServiceImpl and its namespace handlers against a mocked connector. notify runs
 * through the real contacts and messaging handlers, and each test verifies the protobuf message
 * the connector sends, or that nothing is sent. The branding tests build a
 * BrandingNamespaceHandler whose service wait completes at once. They feed it packed request
 * arguments and check the branding data it sends back.
 */
package net.java.dalvinix.communicator.plugin.wispa;

import static net.java.dalvinix.communicator.service.wispaservice.WISPAAction.*;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.*;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.google.protobuf.Any;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;
import com.metaswitch.max.wispa.Branding.BrandingAction;
import com.metaswitch.max.wispa.Branding.ServiceProvider;
import com.metaswitch.max.wispa.Branding.ServiceProviderList;
import com.metaswitch.max.wispa.Contacts.Contact;
import com.metaswitch.max.wispa.Messaging.Chat;

import java.util.HashMap;
import java.util.List;

import mockit.*;

import net.java.dalvinix.communicator.host.HostChatRoom;
import net.java.dalvinix.communicator.host.HostMetaContact;
import net.java.dalvinix.communicator.plugin.wispa.connection.ElectronAPIConnector;
import net.java.dalvinix.communicator.plugin.wispa.processing.*;
import net.java.dalvinix.communicator.service.cdap.*;
import net.java.dalvinix.communicator.service.imageloader.ImageLoaderService;
import net.java.dalvinix.communicator.service.wispaservice.*;
import net.java.dalvinix.communicator.util.ServiceUtils;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.configuration.ConfigurationService;

import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * WISPAService.notify through the contacts and messaging handlers to the connector, and the
 * branding LIST, ACTION and GET.
 */
public class TestWISPAServiceImpl
{
    /**
     * Stubbing the class initialization stops the connector's static setup from running, and every
     * instance is mocked.
     */
    @Mocked(stubOutClassInitialization = true)
    ElectronAPIConnector mConnector;

    WISPAServiceImpl service()
    {
        // Real handlers are wrapped around the mock, so the conversion from host objects to
        // messages is exercised.
        NamespaceHandler contacts = new ContactsNamespaceHandler(mConnector);
        NamespaceHandler messaging = new MessagingNamespaceHandler(mConnector);

        new Expectations()
        {{
            // minTimes 0 lets a test use either namespace, or neither, without failing.
            mConnector.getHandler(CONTACTS); result = contacts; minTimes = 0;
            mConnector.getHandler(MESSAGING); result = messaging; minTimes = 0;
        }};

        return new WISPAServiceImpl(mConnector);
    }

    @Test
    public void testContacts()
    {
        for (WISPAAction action : new WISPAAction[] {DATA, DELETED, MOTION})
        {
            // A fresh service is built for each action. The second constructor argument never
            // appears in the expected message.
            service().notify(CONTACTS, action, new HostMetaContact("7", "a", "123", "Ann", null, null));

            new Verifications()
            {{
                // Only the id, display name and preferred number are expected, taken from the
                // first, fourth and third constructor arguments.
                mConnector.sendEvent(CONTACTS, action,
                    Contact.newBuilder().setId("7").setDisplayName("Ann").setPreferredNumber("123").build());
                times = 1;
            }};
        }
    }

    @Test
    public void testMessaging()
    {
        WISPAServiceImpl service = service();
        // The same room sent as DATA and as MOTION must give one identical Chat message for each
        // action.
        service.notify(MESSAGING, DATA, new HostChatRoom("team@chat", "Team"));
        service.notify(MESSAGING, MOTION, new HostChatRoom("team@chat", "Team"));

        Chat chat = Chat.newBuilder().setId("team@chat").setName("Team").build();
        new Verifications()
        {{
            mConnector.sendEvent(MESSAGING, DATA, chat); times = 1;
            mConnector.sendEvent(MESSAGING, MOTION, chat); times = 1;
        }};
    }

    /**
     * No client, null data, data of the wrong type: nothing is sent.
     */
    @Test
    public void testNothingSent()
    {
        WISPAServiceImpl service = service();
        new Expectations()
        {{
            // A missing CORE client must stop the CORE notify from sending anything.
            mConnector.getClient(CORE); result = null;
        }};
        service.notify(CORE, MOTION, WISPAMotion.SHUTDOWN);
        service.notify(CONTACTS, DATA, null);
        // Null data and String data for contacts and messaging are of the wrong type, and must be
        // dropped.
        service.notify(CONTACTS, DATA, "Ann");
        service.notify(MESSAGING, DATA, "Team");

        new Verifications()
        {{
            // times = 0 over any arguments covers all four calls above.
            mConnector.sendEvent((WISPANamespace) any, (WISPAAction) any, (MessageLite) any); times = 0;
        }};
    }

    BrandingNamespaceHandler branding()
    {
        new MockUp<ServiceUtils>()
        {
            @Mock
            void getServices(BundleContext context, Class<?>[] classes, ServiceUtils.MultiServiceCallback callback)
            {
                // Calling back at once makes the handler act as if its services were already
                // registered.
                callback.onServicesRegistered();
            }
        };
        new Expectations()
        {{
            // Recording this static call works only because each branding test declares
            // WISPAActivator as a mocked parameter.
            WISPAActivator.getThreadingService(); result = new MockThreadingService();
        }};
        return new BrandingNamespaceHandler(mConnector);
    }

    static MultiTypeArgs args(Message message)
    {
        // Packs the message into an Any and appends a second argument of 1, the same form as the
        // empty-bytes arguments in testBrandingList.
        return new MultiTypeArgs(List.of(Any.pack(message).toByteArray(), 1));
    }

    @Test
    public void testBrandingList(@Mocked WISPAActivator activator, @Mocked CDAPService cdap, @Mocked AckRequest ack)
    {
        HashMap<String, ServiceProviderDetails> providers = new HashMap<>();
        // One provider, whose third constructor argument must become isHidden in the sent list.
        providers.put("Acme", new ServiceProviderDetails("42", "Acme", true));

        new Expectations()
        {{
            WISPAActivator.getCdapService(); result = cdap;
            cdap.getServiceProviders(); result = providers;
        }};

        // The list request carries empty bytes as its payload.
        branding().handleList(null, new MultiTypeArgs(List.of(new byte[0], 1)), ack);

        new Verifications()
        {{
            mConnector.sendEvent(BRANDING, DATA_LIST, ServiceProviderList.newBuilder().addServiceProvider(
                ServiceProvider.newBuilder().setUid("42").setName("Acme").setIsHidden(true)).build());
            times = 1;
        }};
    }

    /**
     * With no stored provider, GET answers "-1" until clearing the provider checks the branding,
     * and "" after.
     */
    @Test
    public void testBrandingClearAndGet(@Mocked WISPAActivator activator, @Mocked UtilActivator util,
        @Mocked ConfigurationService config, @Mocked ImageLoaderService images, @Mocked AckRequest ack)
    {
        new Expectations()
        {{
            WISPAActivator.getConfigurationService(); result = config;
            WISPAActivator.getImageLoaderService(); result = images;
            // Any single-argument lookup returns a non-empty address. The lookup that defaults to
            // -1 answers -1, so no provider is stored.
            config.global().getString(anyString); result = "http://cdap";
            config.global().getString(anyString, "-1"); result = "-1";
        }};
        BrandingNamespaceHandler handler = branding();
        ServiceProvider empty = ServiceProvider.getDefaultInstance();

        handler.handleGet(null, args(empty), ack);
        handler.handleAction(null, args(BrandingAction.newBuilder().setClearServiceProvider(true).build()), ack);
        handler.handleGet(null, args(empty), ack);

        new VerificationsInOrder()
        {{
            mConnector.sendEvent(BRANDING, DATA, ServiceProvider.newBuilder().setUid("-1").build());
            // Clearing the provider must drop the cached images, and this must come between the
            // two GET answers.
            images.clearCache();
            mConnector.sendEvent(BRANDING, DATA, empty);
        }};
    }
}
