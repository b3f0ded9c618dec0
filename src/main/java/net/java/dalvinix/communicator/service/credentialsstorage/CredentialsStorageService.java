package net.java.dalvinix.communicator.service.credentialsstorage;

/**
 * Stores passwords.
 */
public interface CredentialsStorageService
{
    /**
     * @return the store for passwords of the global (not per-user) scope
     */
    ScopedCredentialsStorageService global();
}
