/*
 * Describes one account's server connection: its account, protocol names and registration state.
 * Listeners added here receive RegistrationStateChangeEvent objects, and removing them stops
 * further updates.
 */
package net.java.dalvinix.communicator.service.protocol;

import net.java.dalvinix.communicator.service.protocol.event.RegistrationStateChangeListener;

/**
 * A connection to a call or chat server for one account.
 */
public interface ProtocolProviderService
{
    AccountID getAccountID();

    String getProtocolName();

    String getProtocolDisplayName();

    RegistrationState getRegistrationState();

    void addRegistrationStateChangeListener(RegistrationStateChangeListener listener);

    void removeRegistrationStateChangeListener(RegistrationStateChangeListener listener);
}
