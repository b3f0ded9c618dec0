/*
 * Runs one Socket.IO server for the WISPA API and routes each outgoing message to the client that
 * last registered on its namespace. The constructor builds the server configuration, adding key
 * and trust stores from the certificate service when secure WISPA is on, and adds a Socket.IO
 * namespace for every WISPANamespace value. Subclasses fill mAssociatedHandlers, then call
 * start(), which has each handler add its listeners before the server accepts connections.
 * Handlers store clients through setClient and send through sendEvent, which serializes protobuf
 * messages to bytes and tags each one with a number from a counter shared by all namespaces.
 */
package net.java.dalvinix.communicator.plugin.wispa.connection;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.google.protobuf.MessageLite;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.processing.NamespaceHandler;
import net.java.dalvinix.communicator.service.certificate.CertificateService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Hosts the Socket.IO server that the WISPA clients connect to, with one Socket.IO namespace per
 * WISPA namespace, a handler per namespace and the client registered on each.
 */
public abstract class AbstractAPIConnector
{
    private static final Logger sLog = Logger.getLogger(AbstractAPIConnector.class);

    /** Guards mAssociatedHandlers. */
    protected final Object mHandlersLock = new Object();

    /** The handler of each namespace; subclasses fill it before start(). */
    protected final Map<WISPANamespace, NamespaceHandler> mAssociatedHandlers = new ConcurrentHashMap<>();

    /** The client that registered last on each namespace. */
    protected final Map<WISPANamespace, SocketIOClient> mSocketIOClients = new ConcurrentHashMap<>();

    /**
     * Created once in the constructor and never replaced, so start() and stop() always act on the
     * same server.
     */
    protected final SocketIOServer mSocketIOServer;

    /** Numbers the events sent to the clients. */
    private final AtomicInteger mCorrelator = new AtomicInteger();

    /**
     * Builds the server, using TLS when the certificate service says secure WISPA is on.
     */
    public AbstractAPIConnector(String host, int port, int maxFramePayloadLength, int maxHttpContentLength)
    {
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        config.setMaxFramePayloadLength(maxFramePayloadLength);
        config.setMaxHttpContentLength(maxHttpContentLength);
        // Lets a restarted back end bind the port again while old connections linger.
        config.getSocketConfig().setReuseAddress(true);

        CertificateService certificateService = WISPAActivator.getCertificateService();

        // When secure WISPA is off, the configuration carries no key store or trust store. When it
        // is on, one store password and one format serve both the key store and the trust store.
        if (certificateService.getUseSecureWispa())
        {
            sLog.info("Using secure WISPA");
            config.setKeyStore(certificateService.getWispaKeyStore());
            config.setKeyStorePassword(certificateService.getWispaStorePassword());
            config.setKeyStoreFormat(certificateService.getWispaStoreFormat());
            config.setTrustStore(certificateService.getWispaTrustStore());
            config.setTrustStorePassword(certificateService.getWispaStorePassword());
            config.setTrustStoreFormat(certificateService.getWispaStoreFormat());
        }

        mSocketIOServer = new SocketIOServer(config);

        // Every namespace is added here, before any handler exists, so each gets a Socket.IO
        // namespace whether or not a handler is ever put in the map for it. The namespace name is
        // the enum's toString() value.
        for (WISPANamespace namespace : WISPANamespace.values())
        {
            mSocketIOServer.addNamespace(namespace.toString());
        }
    }

    /**
     * Adds the handlers' listeners, then starts the server.
     */
    public void start()
    {
        // Listeners are added before the server starts, so events on the first connections already
        // find them. A handler put into the map after this loop does not get its listeners added
        // by start().
        synchronized (mHandlersLock)
        {
            for (NamespaceHandler handler : mAssociatedHandlers.values())
            {
                handler.addWispaEventListeners();
            }
        }

        mSocketIOServer.start();
        sLog.info("WISPA server started on port " + mSocketIOServer.getConfiguration().getPort());
    }

    /**
     * Stops the server. Safe to call again.
     */
    public void stop()
    {
        mSocketIOServer.stop();
        sLog.info("WISPA server stopped");
    }

    /**
     * Calls the listener for each event of that name on the namespace.
     */
    public abstract void addEventListener(WISPANamespace namespace, WISPAAction event, MultiTypeEventListener listener);

    /**
     * Stops calling the listeners of that event on the namespace.
     */
    public abstract void removeEventListener(WISPANamespace namespace, WISPAAction event);

    /**
     * Stores the client that events of the namespace are sent to.
     */
    public void setClient(WISPANamespace namespace, SocketIOClient client)
    {
        // A later registration on the same namespace replaces the earlier client, so events go
        // only to the newest one.
        mSocketIOClients.put(namespace, client);
    }

    /**
     * @return the client registered on the namespace, or null if none has
     */
    public SocketIOClient getClient(WISPANamespace namespace)
    {
        return mSocketIOClients.get(namespace);
    }

    /**
     * @return the handler of the namespace, or null if there is none
     */
    public NamespaceHandler getHandler(WISPANamespace namespace)
    {
        return mAssociatedHandlers.get(namespace);
    }

    public SocketIOServer getServer()
    {
        return mSocketIOServer;
    }

    /**
     * Sends the message, serialized, to the namespace's client with a new correlator, after
     * logging it through the namespace's handler. Without a client nothing is sent: handlers send
     * their first state before any client registers, some while still being constructed.
     */
    public void sendEvent(WISPANamespace namespace, WISPAAction action, MessageLite message)
    {
        // The client check comes before logging and numbering. A message with no client is neither
        // logged through the handler nor given a correlator, so correlators count only messages
        // handed to a client.
        SocketIOClient client = getClient(namespace);

        if (client == null)
        {
            sLog.warn("No client on " + namespace + ", not sending " + action);
            return;
        }

        getHandler(namespace).logMessage(action, message);
        // The counter starts from zero and incrementAndGet returns the new value, so the first
        // message sent gets 1. The count is shared across namespaces: a DATA on SETTINGS gets 1
        // and the next MOTION on CONTACTS gets 2.
        client.sendEvent(action.toString(), message.toByteArray(), mCorrelator.incrementAndGet());
    }
}
