/*
 * Tracks the OSGi protocol provider service for one protocol name and reports to a
 * ConnectionStateDisplayer whether that protocol is registered or unregistered. The constructor
 * adds an OSGi service listener and then adopts an already-registered provider, if one exists.
 * Later service events attach or detach a provider, and the provider's registration events drive
 * the displayer while it is attached. mProtocolProvider holds the attached provider and is null
 * when none is attached, which decides whether add and remove events are acted on. stop() must be
 * called to detach both listeners.
 */
package net.java.dalvinix.communicator.plugin.connectionstatedisplayer;

import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.protocol.RegistrationState;
import net.java.dalvinix.communicator.service.protocol.event.RegistrationStateChangeEvent;
import net.java.dalvinix.communicator.service.protocol.event.RegistrationStateChangeListener;
import net.java.dalvinix.communicator.util.Logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

public class RegistrationStateListener implements ServiceListener, RegistrationStateChangeListener
{
    private final Logger mLog;

    private final BundleContext mContext;

    private final String mProtocolName;

    private final ConnectionStateDisplayer mDisplayer;

    /**
     * The provider whose registration events are being followed, or null when none is attached.
     */
    private ProtocolProviderService mProtocolProvider;

    public RegistrationStateListener(BundleContext context, String protocolName, ConnectionStateDisplayer displayer)
    {
        mContext = context;
        mProtocolName = protocolName;
        mDisplayer = displayer;

        mLog = Logger.getLogger(RegistrationStateListener.class.getSimpleName() + "-" + mProtocolName);

        // The listener is added before the scan so a provider registered in between is not missed.
        // If the scan has already adopted it, the later REGISTERED event is skipped by the null
        // check.
        mContext.addServiceListener(this);
        ServiceReference<?>[] ppsRefs = null;
        try
        {
            ppsRefs = context.getServiceReferences(ProtocolProviderService.class.getName(), null);
        }
        catch (InvalidSyntaxException ex)
        {
            // On failure the scan is skipped, and the provider is picked up only through a later
            // service event.
            mLog.error("Error while retrieving service refs", ex);
        }

        if (ppsRefs != null)
        {
            for (ServiceReference<?> ppsRef : ppsRefs)
            {
                ProtocolProviderService pps = (ProtocolProviderService) context.getService(ppsRef);
                if (pps.getProtocolName().equals(mProtocolName))
                {
                    mLog.debug("Provider already registered.");
                    handleProviderAdded(pps);
                    // Only the first matching provider is adopted.
                    return;
                }
            }
        }
    }

    @Override
    public void serviceChanged(ServiceEvent event)
    {
        ServiceReference<?> serviceRef = event.getServiceReference();

        // if the event is caused by a bundle being stopped, we don't want to
        // know
        Bundle bundle = serviceRef.getBundle();
        // Events from a bundle that is shutting down are dropped before getService is called.
        if (bundle.getState() == Bundle.STOPPING)
            return;

        Object service = mContext.getService(serviceRef);

        // we don't care if the source service is not a protocol provider
        if (!(service instanceof ProtocolProviderService))
            return;

        ProtocolProviderService pps = (ProtocolProviderService) service;

        if (!mProtocolName.equals(pps.getProtocolName()))
            return;

        switch (event.getType())
        {
            case ServiceEvent.REGISTERED: // When the provider service is first created
                // Only one provider is followed at a time, so a second REGISTERED event is ignored
                // while one is held.
                if (mProtocolProvider == null)
                {
                    handleProviderAdded(pps);
                }
                break;
            case ServiceEvent.UNREGISTERING: // When provider service is destroyed
                // Removal runs only while a provider is held.
                if (mProtocolProvider != null)
                {
                    handleProviderRemoved(pps);
                }
                break;
        }
    }

    private void handleProviderAdded(ProtocolProviderService pps)
    {
        String protocolDisplayName = pps.getProtocolDisplayName();
        mLog.debug("Provider added: " + protocolDisplayName);

        mProtocolProvider = pps;

        // Disabled accounts are never reported as unregistered, so no alert is raised for them.
        if (mProtocolProvider.getAccountID().isEnabled())
        {
            // Initialize this provider to an "unregistered" starting point
            mLog.debug("Initialize provider to unregistered: " + protocolDisplayName);
            mDisplayer.protocolProviderUnregistered(mProtocolName);
        }

        mLog.info("Adding a registration state listener to " + protocolDisplayName);
        // The listener is added before the current state is read, so a registration that finishes
        // in between is still reported. Checking afterwards also covers a provider that registered
        // before it was adopted.
        mProtocolProvider.addRegistrationStateChangeListener(this);

        if (isStateRegistered(mProtocolProvider.getRegistrationState()))
        {
            mLog.debug("Already registered: " + protocolDisplayName);
            mDisplayer.protocolProviderRegistered(mProtocolName);
        }
    }

    private void handleProviderRemoved(ProtocolProviderService pps)
    {
        mProtocolProvider = pps;
        String protocolDisplayName = mProtocolProvider.getProtocolDisplayName();
        // A reloading account is expected to come back as a new provider.
        boolean isReloading = mProtocolProvider.getAccountID().isReloading();
        mLog.info("Provider removed: " + protocolDisplayName + ". Is reloading? " + isReloading);

        // Outside a reload, the removed provider is reported through the registered call. During a
        // reload this is skipped, and the last reported state stays until the provider returns.
        if (!isReloading)
        {
            // Treat it like a registration
            mDisplayer.protocolProviderRegistered(mProtocolName);
        }

        // Remove our listener from the provider
        mProtocolProvider.removeRegistrationStateChangeListener(this);
        mProtocolProvider = null;
    }

    @Override
    public void registrationStateChanged(RegistrationStateChangeEvent evt)
    {
        // Any state other than REGISTERED, including in-between states, is treated as unregistered
        // below.
        RegistrationState newState = evt.getNewState();

        mLog.debug("Registration state has changed, now " + newState);

        // If registered, update the displayer
        if (isStateRegistered(newState))
        {
            mDisplayer.protocolProviderRegistered(mProtocolName);
        }
        else if (mProtocolProvider != null && mProtocolProvider.getAccountID().isEnabled())
        {
            // If the account is enabled, but we've received an unregistered state
            // then update the displayer
            mDisplayer.protocolProviderUnregistered(mProtocolName);
        }
    }

    private boolean isStateRegistered(RegistrationState state)
    {
        // The REGISTERED state represents the state registered.
        return state.equals(RegistrationState.REGISTERED);
    }

    public void stop()
    {
        // Shutting down reports the protocol through the registered call, so no unregistered state
        // is left showing.
        mDisplayer.protocolProviderRegistered(mProtocolName);

        // Don't need any listeners anymore
        mContext.removeServiceListener(this);
        // mProtocolProvider is not cleared here.
        if (mProtocolProvider != null)
        {
            mProtocolProvider.removeRegistrationStateChangeListener(this);
        }
    }
}
