// Stand-in for a group chat of the surrounding communicator (ChatRoom): its
// identifier and name.
package net.java.dalvinix.communicator.host;

import net.java.dalvinix.communicator.service.protocol.ChatRoom;

/**
 * A group chat of the host stand-in.
 */
public class HostChatRoom implements ChatRoom
{
    private final String mIdentifier;

    private volatile String mName;

    /**
     * @param identifier the chat's identifier
     * @param name its name
     */
    public HostChatRoom(String identifier, String name)
    {
        mIdentifier = identifier;
        mName = name;
    }

    @Override
    public String getIdentifier()
    {
        return mIdentifier;
    }

    @Override
    public String getName()
    {
        return mName;
    }

    void setName(String name)
    {
        mName = name;
    }

    @Override
    public String toString()
    {
        return mIdentifier + " '" + mName + "'";
    }
}
