/*
 * Builds Messaging.Chat messages from chat rooms, using the room's identifier as the id along with
 * its name, and sends them on the MESSAGING namespace. A changed chat goes out as DATA and a group
 * chat the client should show goes out as MOTION. Both paths share toChat and the connector's
 * send, which drops the message when no client has registered.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.metaswitch.max.wispa.Messaging;

import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.protocol.ChatRoom;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;

/**
 * Handler of the messaging namespace: tells the client about chats that change, and which group
 * chat to show.
 */
public class MessagingNamespaceHandler extends NamespaceHandler
{
    public MessagingNamespaceHandler(AbstractAPIConnector connector)
    {
        super(connector);
    }

    @Override
    public WISPANamespace getNamespace()
    {
        return WISPANamespace.MESSAGING;
    }

    /**
     * Sends the chat as DATA: it is new or has changed.
     *
     * @param chat the chat room; anything else throws ClassCastException, which WISPAServiceImpl
     *             logs
     */
    public void notifyUpdateChat(Object chat)
    {
        // The cast runs before any message is built, so an argument of the wrong type sends
        // nothing.
        sendEvent(WISPAAction.DATA, toChat((ChatRoom) chat));
    }

    /**
     * Sends the group chat as MOTION: the client shows it.
     */
    public void notifyDisplayGroupChat(ChatRoom chatRoom)
    {
        sendEvent(WISPAAction.MOTION, toChat(chatRoom));
    }

    private static Messaging.Chat toChat(ChatRoom chatRoom)
    {
        return Messaging.Chat.newBuilder()
                .setId(chatRoom.getIdentifier())
                .setName(chatRoom.getName())
                .build();
    }
}
