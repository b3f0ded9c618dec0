/*
 * Identifies an account by its unique id and tells whether it is enabled or being reloaded.
 */
package net.java.dalvinix.communicator.service.protocol;

/**
 * Identifies an account.
 */
public interface AccountID
{
    String getAccountUniqueID();

    boolean isEnabled();

    /**
     * @return whether the account is being reloaded
     */
    boolean isReloading();
}
