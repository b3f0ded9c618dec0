/*
 * Gives every WISPA namespace handler the same base. It adds a REGISTER listener that acknowledges
 * the client and stores it with the connector, sends through the connector under the handler's own
 * namespace, and holds background work in a queue until the handler reports it is ready. Work
 * enters through ensureActionRuns and runs on the threading service. A subclass that needs more
 * before it can work overrides canRunActions() and calls processQueuedActions() once that holds,
 * and the queued work then runs in arrival order.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketIOClient;
import com.google.protobuf.MessageLite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Base of the handlers of one WISPA namespace each. It stores the client that registers on the
 * namespace, and runs the handler's work on the threading service once the handler can run it.
 */
public abstract class NamespaceHandler
{
    private static final Logger sLog = Logger.getLogger(NamespaceHandler.class);

    /** The connector that hosts the namespace of this handler. */
    protected AbstractAPIConnector mConnector;

    /** Work waiting for canRunActions(), with its task name, in arrival order. */
    private final List<Map.Entry<String, WISPAProcessThread>> mQueuedActions = new ArrayList<>();

    public NamespaceHandler(AbstractAPIConnector connector)
    {
        mConnector = connector;
    }

    /**
     * @return the namespace this handler serves
     */
    public abstract WISPANamespace getNamespace();

    /**
     * Logs a message that is about to be sent on this handler's namespace.
     *
     * @param event the action the message is sent with
     * @param data  the message
     */
    public void logMessage(WISPAAction event, MessageLite data)
    {
        sLog.wispa("Sending " + event + " on " + getNamespace());
    }

    /**
     * Starts listening for the events of this namespace. Subclasses add their own events.
     */
    public void addWispaEventListeners()
    {
        // Only REGISTER is added here. SettingsNamespaceHandler calls this before adding its own
        // ACTION and GET listeners, so registration keeps working there.
        mConnector.addEventListener(getNamespace(), WISPAAction.REGISTER, this::handleRegister);
    }

    /**
     * Stops listening for the events of this namespace.
     */
    public void removeListeners()
    {
        mConnector.removeEventListener(getNamespace(), WISPAAction.REGISTER);
    }

    /**
     * Handles a client registering on this namespace: acknowledges it and stores it as the client
     * that events of this namespace go to.
     */
    public void handleRegister(SocketIOClient client, MultiTypeArgs args, AckRequest ackSender)
    {
        // args.get(1) is logged as the correlator. Until setClient below runs, the connector drops
        // sends on this namespace, or delivers them to a client that registered earlier.
        sLog.wispa("Client registered on " + getNamespace() + ", correlator: " + args.get(1));
        ackSender.sendAckData("REGISTERED " + getNamespace().name());
        mConnector.setClient(getNamespace(), client);
    }

    /**
     * @return whether everything the handler's work needs is there. Until it is, the work is
     * queued.
     */
    protected boolean canRunActions()
    {
        // The base handler is always ready, so its work is submitted at once and never queued.
        return true;
    }

    /**
     * Runs the work now if canRunActions(), else once processQueuedActions() is called.
     *
     * @param taskName      the name the work runs under on the threading service
     * @param processThread the work
     */
    protected void ensureActionRuns(String taskName, WISPAProcessThread processThread)
    {
        // The readiness check and the enqueue share one lock with processQueuedActions. Work
        // queued before the drain takes the lock is always drained, and work arriving after it
        // finds the handler ready and is submitted directly.
        synchronized (mQueuedActions)
        {
            if (!canRunActions())
            {
                sLog.info("Queuing " + taskName + " until " + getNamespace() + " can run it");
                mQueuedActions.add(Map.entry(taskName, processThread));
                return;
            }
        }

        // Submitted outside the lock, so a slow submit does not hold up other callers.
        WISPAActivator.getThreadingService().submit(taskName, processThread);
    }

    /**
     * Runs the queued work, if the handler can run it now.
     */
    protected void processQueuedActions()
    {
        List<Map.Entry<String, WISPAProcessThread>> actions;

        synchronized (mQueuedActions)
        {
            if (!canRunActions())
            {
                return;
            }

            // The queue is copied and cleared under the lock, then submitted outside it in arrival
            // order. Calling this with an empty queue, or a second time, submits nothing.
            actions = new ArrayList<>(mQueuedActions);
            mQueuedActions.clear();
        }

        for (Map.Entry<String, WISPAProcessThread> action : actions)
        {
            WISPAActivator.getThreadingService().submit(action.getKey(), action.getValue());
        }
    }

    /**
     * Sends a message to the client of this handler's namespace.
     */
    protected void sendEvent(WISPAAction action, MessageLite message)
    {
        // Every message leaves under getNamespace(), so a subclass cannot send on another
        // namespace through this method.
        mConnector.sendEvent(getNamespace(), action, message);
    }
}
