// Stand-in for one protocol provider of the surrounding communicator (the
// SIP calls provider or the Jabber chat provider), as far as its registration
// state goes. HostAccountManager registers it as an OSGi service and plays
// its registration changes from the console.
package net.java.dalvinix.communicator.host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.java.dalvinix.communicator.service.protocol.AccountID;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.protocol.RegistrationState;
import net.java.dalvinix.communicator.service.protocol.event.RegistrationStateChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.RegistrationStateChangeListener;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * A protocol provider with a registration state.
 */
public class HostProtocolProviderService implements ProtocolProviderService
{
    private final String mProtocolName;

    private final String mDisplayName;

    private final HostAccountID mAccountID;

    private final List<RegistrationStateChangeListener> mListeners =
        new CopyOnWriteArrayList<>();

    private volatile RegistrationState mState = RegistrationState.UNREGISTERED;

    /**
     * The OSGi registration, null while the provider service is absent.
     */
    private ServiceRegistration<?> mRegistration;

    /**
     * @param protocolName "SIP" or "Jabber"
     * @param displayName the name shown to the user
     * @param accountID the provider's account
     */
    public HostProtocolProviderService(String protocolName,
                                       String displayName,
                                       HostAccountID accountID)
    {
        mProtocolName = protocolName;
        mDisplayName = displayName;
        mAccountID = accountID;
    }

    @Override
    public AccountID getAccountID()
    {
        return mAccountID;
    }

    HostAccountID getHostAccountID()
    {
        return mAccountID;
    }

    @Override
    public String getProtocolName()
    {
        return mProtocolName;
    }

    @Override
    public String getProtocolDisplayName()
    {
        return mDisplayName;
    }

    @Override
    public RegistrationState getRegistrationState()
    {
        return mState;
    }

    @Override
    public void addRegistrationStateChangeListener(
        RegistrationStateChangeListener listener)
    {
        mListeners.add(listener);
    }

    @Override
    public void removeRegistrationStateChangeListener(
        RegistrationStateChangeListener listener)
    {
        mListeners.remove(listener);
    }

    /**
     * Changes the registration state and tells the listeners.
     *
     * @param state the new state
     */
    void setRegistrationState(RegistrationState state)
    {
        RegistrationState old = mState;
        mState = state;
        HostConsole.print(mDisplayName + " " + old + " -> " + state);

        if (old != state)
        {
            RegistrationStateChangeEvent event =
                new RegistrationStateChangeEvent(this, state);
            for (RegistrationStateChangeListener listener : mListeners)
            {
                listener.registrationStateChanged(event);
            }
        }
    }

    /**
     * Registers this provider as an OSGi service, if it is not already.
     *
     * @param context the bundle context
     */
    synchronized void addService(BundleContext context)
    {
        if (mRegistration == null)
        {
            mRegistration = context.registerService(
                ProtocolProviderService.class.getName(), this, null);
            HostConsole.print(mDisplayName + " provider service added");
        }
    }

    /**
     * Unregisters this provider's OSGi service, if it is registered.
     */
    synchronized void removeService()
    {
        if (mRegistration != null)
        {
            mRegistration.unregister();
            mRegistration = null;
            HostConsole.print(mDisplayName + " provider service removed");
        }
    }
}
