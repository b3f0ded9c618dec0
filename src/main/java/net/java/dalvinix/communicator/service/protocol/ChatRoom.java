package net.java.dalvinix.communicator.service.protocol;

/**
 * A group chat.
 */
public interface ChatRoom
{
    /**
     * @return the group chat's unique id
     */
    String getIdentifier();

    /**
     * @return the group chat's name
     */
    String getName();
}
