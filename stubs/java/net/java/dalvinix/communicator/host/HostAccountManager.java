// Stand-in for the surrounding communicator's AccountManager and its two
// accounts: the SIP (calls) and Jabber (chat) protocol providers. Whether
// each account starts enabled comes from the global configuration
// (net.java.dalvinix.communicator.host.protocol.<SIP|Jabber>.ENABLED,
// default true); an enabled account starts registered. Console commands play
// registration changes, provider services coming and going, and accounts
// being enabled or disabled.
package net.java.dalvinix.communicator.host;

import net.java.dalvinix.communicator.service.protocol.AccountID;
import net.java.dalvinix.communicator.service.protocol.AccountManager;
import net.java.dalvinix.communicator.service.protocol.RegistrationState;

import org.osgi.framework.BundleContext;

/**
 * The accounts and protocol providers of the host stand-in.
 */
public class HostAccountManager implements AccountManager
{
    private static final String ACTIVE_USER =
        "net.java.dalvinix.communicator.plugin.provisioning.auth.ACTIVE_USER";

    private static final String ENABLED_FORMAT =
        "net.java.dalvinix.communicator.host.protocol.%s.ENABLED";

    private final BundleContext mContext;

    private final HostProtocolProviderService mSipProvider;

    private final HostProtocolProviderService mChatProvider;

    /**
     * Creates both providers, registers them as services and adds the console
     * commands.
     *
     * @param context the system bundle's context
     * @param config where the accounts' settings are read
     */
    public HostAccountManager(BundleContext context,
                              HostConfigurationService config)
    {
        mContext = context;
        String user = config.global().getString(ACTIVE_USER, "");
        mSipProvider = createProvider(config, "SIP", "Calls (SIP)", user);
        mChatProvider = createProvider(config, "Jabber", "Chat (Jabber)", user);

        mSipProvider.addService(context);
        mChatProvider.addService(context);

        HostConsole.addCommand(
            "register",
            "register sip|chat  (the protocol registers)",
            args -> register(provider(args[0])));
        HostConsole.addCommand(
            "unregister",
            "unregister sip|chat  (the protocol drops its registration)",
            args -> provider(args[0]).setRegistrationState(
                RegistrationState.UNREGISTERED));
        HostConsole.addCommand(
            "provider",
            "provider add|remove|reload sip|chat  (the provider service comes, goes, or is reloaded)",
            this::onProviderCommand);
        HostConsole.addCommand(
            "account",
            "account enable|disable sip|chat  (the user enables or disables the account)",
            this::onAccountCommand);
    }

    /**
     * Creates a provider whose account is enabled and registered as the
     * configuration says.
     */
    private static HostProtocolProviderService createProvider(
        HostConfigurationService config,
        String protocolName,
        String displayName,
        String user)
    {
        boolean enabled = config.global().getBoolean(
            String.format(ENABLED_FORMAT, protocolName), true);
        HostProtocolProviderService provider = new HostProtocolProviderService(
            protocolName,
            displayName,
            new HostAccountID(protocolName + ":" + user, enabled));
        if (enabled)
        {
            provider.setRegistrationState(RegistrationState.REGISTERED);
        }
        return provider;
    }

    /**
     * @return the unique id of the chat account, which holds the contacts
     */
    String getChatAccountUniqueID()
    {
        return mChatProvider.getAccountID().getAccountUniqueID();
    }

    /**
     * Returns the provider a console word names.
     *
     * @param name "sip" or "chat"
     */
    private HostProtocolProviderService provider(String name)
    {
        if (name.equals("sip"))
        {
            return mSipProvider;
        }
        else if (name.equals("chat"))
        {
            return mChatProvider;
        }
        throw new IllegalArgumentException("No provider " + name);
    }

    /**
     * Registers a provider, which only an enabled account does.
     */
    private static void register(HostProtocolProviderService provider)
    {
        if (!provider.getAccountID().isEnabled())
        {
            HostConsole.print(provider.getProtocolDisplayName()
                              + " account is disabled, not registering");
            return;
        }
        provider.setRegistrationState(RegistrationState.REGISTERED);
    }

    /**
     * "provider add|remove|reload sip|chat".
     */
    private void onProviderCommand(String[] args)
    {
        HostProtocolProviderService provider = provider(args[1]);
        switch (args[0])
        {
            case "add":
                provider.addService(mContext);
                break;
            case "remove":
                provider.removeService();
                break;
            case "reload":
                provider.getHostAccountID().setReloading(true);
                provider.removeService();
                provider.addService(mContext);
                provider.getHostAccountID().setReloading(false);
                break;
            default:
                throw new IllegalArgumentException(args[0]);
        }
    }

    /**
     * "account enable|disable sip|chat".
     */
    private void onAccountCommand(String[] args)
    {
        HostProtocolProviderService provider = provider(args[1]);
        switch (args[0])
        {
            case "enable":
                loadAccount(provider.getAccountID());
                break;
            case "disable":
                provider.getHostAccountID().setEnabled(false);
                HostConsole.print(provider.getProtocolDisplayName()
                                  + " account disabled");
                provider.setRegistrationState(RegistrationState.UNREGISTERED);
                break;
            default:
                throw new IllegalArgumentException(args[0]);
        }
    }

    /**
     * Enables the account and signs it in.
     *
     * @param accountID the account
     */
    @Override
    public void loadAccount(AccountID accountID)
    {
        for (HostProtocolProviderService provider
                 : new HostProtocolProviderService[] {mSipProvider, mChatProvider})
        {
            if (provider.getAccountID() == accountID)
            {
                provider.getHostAccountID().setEnabled(true);
                HostConsole.print(provider.getProtocolDisplayName()
                                  + " account enabled");
                register(provider);
                return;
            }
        }
        HostConsole.print("No account " + accountID.getAccountUniqueID());
    }
}
