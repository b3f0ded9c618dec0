/*
 * Holds two mutable public flags for lost call and chat server connections, both false until set,
 * and prints them through toString.
 */
package net.java.dalvinix.communicator.service.commportal;

/**
 * The state of the connections to the call and chat servers.
 */
public class ConnectionState
{
    public boolean callsDisconnected;

    public boolean chatDisconnected;

    @Override
    public String toString()
    {
        return "ConnectionState[callsDisconnected=" + callsDisconnected
            + ", chatDisconnected=" + chatDisconnected + "]";
    }
}
