// Stand-in for the surrounding communicator's CredentialsStorageService
// (the encrypted password store): global passwords read from
// stubs/config/credentials.properties (account prefix = password).
package net.java.dalvinix.communicator.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.java.dalvinix.communicator.service.credentialsstorage.CredentialsStorageService;
import net.java.dalvinix.communicator.service.credentialsstorage.ScopedCredentialsStorageService;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Stored passwords of the global scope.
 */
public class HostCredentialsStorageService implements CredentialsStorageService
{
    private static final Logger sLog =
        Logger.getLogger(HostCredentialsStorageService.class);

    /**
     * The global scope: passwords by account prefix.
     */
    private final ScopedCredentialsStorageService mGlobal;

    public HostCredentialsStorageService()
    {
        Properties passwords = new Properties();
        File file = HostConfigurationService.getConfigFile("credentials.properties");
        if (file.isFile())
        {
            try (InputStream in = new FileInputStream(file))
            {
                passwords.load(in);
            }
            catch (IOException e)
            {
                sLog.error("Could not read " + file, e);
            }
        }

        mGlobal = passwords::getProperty;
    }

    @Override
    public ScopedCredentialsStorageService global()
    {
        return mGlobal;
    }
}
