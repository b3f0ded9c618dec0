package net.java.dalvinix.communicator.plugin.wispa;

import static net.java.dalvinix.communicator.service.wispaservice.WISPAAction.*;
import static net.java.dalvinix.communicator.service.wispaservice.WISPANamespace.*;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.google.protobuf.MessageLite;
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
import net.java.dalvinix.communicator.service.wispaservice.*;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * WISPAService.notify through the contacts and messaging handlers to the connector, and the
 * branding LIST.
 */
public class TestWISPAServiceImpl
{
    @Mocked(stubOutClassInitialization = true)
    ElectronAPIConnector mConnector;

    WISPAServiceImpl service()
    {
        NamespaceHandler contacts = new ContactsNamespaceHandler(mConnector);
        NamespaceHandler messaging = new MessagingNamespaceHandler(mConnector);

        new Expectations()
        {{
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
            service().notify(CONTACTS, action, new HostMetaContact("7", "a", "123", "Ann", null, null));

            new Verifications()
            {{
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
            mConnector.getClient(CORE); result = null;
        }};
        service.notify(CORE, MOTION, WISPAMotion.SHUTDOWN);
        service.notify(CONTACTS, DATA, null);
        service.notify(CONTACTS, DATA, "Ann");
        service.notify(MESSAGING, DATA, "Team");

        new Verifications()
        {{
            mConnector.sendEvent((WISPANamespace) any, (WISPAAction) any, (MessageLite) any); times = 0;
        }};
    }

    @Test
    public void testBrandingList(@Mocked WISPAActivator activator, @Mocked CDAPService cdap, @Mocked AckRequest ack)
    {
        new MockUp<ServiceUtils>()
        {
            @Mock
            void getServices(BundleContext context, Class<?>[] classes, ServiceUtils.MultiServiceCallback callback)
            {
                callback.onServicesRegistered();
            }
        };
        HashMap<String, ServiceProviderDetails> providers = new HashMap<>();
        providers.put("Acme", new ServiceProviderDetails("42", "Acme", true));

        new Expectations()
        {{
            WISPAActivator.getThreadingService(); result = new MockThreadingService();
            WISPAActivator.getsCdapService(); result = cdap;
            cdap.getServiceProviders(); result = providers;
        }};

        new BrandingNamespaceHandler(mConnector).handleList(null, new MultiTypeArgs(List.of(new byte[0], 1)), ack);

        new Verifications()
        {{
            mConnector.sendEvent(BRANDING, DATA_LIST, ServiceProviderList.newBuilder().addServiceProvider(
                ServiceProvider.newBuilder().setUid("42").setName("Acme").setIsHidden(true)).build());
            times = 1;
        }};
    }
}
