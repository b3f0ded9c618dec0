package net.java.dalvinix.communicator.service.protocol;

/**
 * Loads and unloads accounts.
 */
public interface AccountManager
{
    /**
     * Enables the account and registers its protocol provider.
     * @param accountID the account
     */
    void loadAccount(AccountID accountID);
}
