/*
 * Finds the chat protocol provider by scanning every registered ProtocolProviderService through
 * the utility bundle context and taking the first one whose protocol name matches. It then reads
 * that provider's account. enableAccount hands an account to the registered AccountManager to
 * load. Every lookup here uses UtilActivator's stored context.
 */
package net.java.dalvinix.communicator.util.account;

import java.util.Collection;

import net.java.dalvinix.communicator.service.protocol.AccountID;
import net.java.dalvinix.communicator.service.protocol.AccountManager;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;
import net.java.dalvinix.communicator.util.UtilActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Finds the user's accounts.
 */
public class AccountUtils
{
    private static final Logger sLog = Logger.getLogger(AccountUtils.class);

    /**
     * The protocol name of the chat (IM) provider.
     */
    private static final String IM_PROTOCOL_NAME = "Jabber";

    /**
     * @return the registered chat (IM) protocol provider, or null if there is none
     */
    public static ProtocolProviderService getImProvider()
    {
        BundleContext context = UtilActivator.bundleContext;
        Collection<ServiceReference<ProtocolProviderService>> refs;
        try
        {
            // A null filter returns every provider registered under the class.
            refs = context.getServiceReferences(ProtocolProviderService.class, null);
        }
        catch (InvalidSyntaxException e)
        {
            // A null filter is always valid.
            throw new IllegalStateException(e);
        }

        // The first matching provider wins, so any later chat provider is never returned.
        for (ServiceReference<ProtocolProviderService> ref : refs)
        {
            ProtocolProviderService provider = context.getService(ref);
            // Null providers are skipped.
            if (provider != null && IM_PROTOCOL_NAME.equals(provider.getProtocolName()))
            {
                return provider;
            }
        }

        // Also returned when no provider is registered at all.
        return null;
    }

    /**
     * @return the account of the chat (IM) provider, or null if there is none
     */
    public static AccountID getImAccount()
    {
        ProtocolProviderService provider = getImProvider();
        return (provider == null) ? null : provider.getAccountID();
    }

    /**
     * Enables the account and signs it in, through the AccountManager.
     * @param accountID the account
     */
    public static void enableAccount(AccountID accountID)
    {
        sLog.info("Enabling account " + accountID.getAccountUniqueID());
        // The AccountManager is fetched at once instead of awaited, so it must already be
        // registered.
        ServiceUtils.getService(UtilActivator.bundleContext, AccountManager.class)
            .loadAccount(accountID);
    }
}
