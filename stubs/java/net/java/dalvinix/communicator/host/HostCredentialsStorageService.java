// Stand-in for the surrounding communicator's CredentialsStorageService
// (the encrypted password store): global passwords read from
// stubs/config/credentials.properties (account prefix = password).
package net.java.dalvinix.communicator.host;

import java.util.Properties;

import net.java.dalvinix.communicator.service.credentialsstorage.CredentialsStorageService;
import net.java.dalvinix.communicator.service.credentialsstorage.ScopedCredentialsStorageService;

/**
 * Stored passwords of the global scope.
 */
public class HostCredentialsStorageService implements CredentialsStorageService
{
    /**
     * The global scope: passwords by account prefix.
     */
    private final ScopedCredentialsStorageService mGlobal;

    public HostCredentialsStorageService()
    {
        Properties passwords =
            HostConfigurationService.loadConfigFile("credentials.properties");
        mGlobal = passwords::getProperty;
    }

    @Override
    public ScopedCredentialsStorageService global()
    {
        return mGlobal;
    }
}
