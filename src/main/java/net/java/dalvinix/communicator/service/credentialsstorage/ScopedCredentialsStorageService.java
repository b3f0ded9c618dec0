package net.java.dalvinix.communicator.service.credentialsstorage;

/**
 * Passwords of one scope.
 */
public interface ScopedCredentialsStorageService
{
    /**
     * @param accountPrefix the key of the password
     * @return the password, or null if none is stored
     */
    String loadPassword(String accountPrefix);
}
