// Stand-in for the surrounding communicator's ConfigurationService: a global
// and a user scope, read from stubs/config/global.properties and
// user.properties. Console commands "set" and "unset" change values and fire
// the change listeners.
package net.java.dalvinix.communicator.host;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import net.java.dalvinix.communicator.util.Logger;

import org.jitsi.service.configuration.ConfigurationService;

/**
 * The configuration service of the host stand-in.
 */
public class HostConfigurationService implements ConfigurationService
{
    private static final Logger sLog =
        Logger.getLogger(HostConfigurationService.class);

    private final HostScopedConfigurationService mGlobal;

    private final HostScopedConfigurationService mUser;

    /**
     * Reads both scopes and registers the console commands.
     */
    public HostConfigurationService()
    {
        mGlobal = new HostScopedConfigurationService(
            "global", loadConfigFile("global.properties"));
        mUser = new HostScopedConfigurationService(
            "user", loadConfigFile("user.properties"));

        HostConsole.addCommand(
            "set",
            "set global|user KEY VALUE...  (change a config value)",
            args -> scope(args[0]).setValue(
                args[1],
                String.join(" ", Arrays.copyOfRange(args, 2, args.length))));
        HostConsole.addCommand(
            "unset",
            "unset global|user KEY  (remove a config value)",
            args -> scope(args[0]).setValue(args[1], null));
    }

    /**
     * Returns a data file of the stand-ins.
     *
     * @param name the file name in stubs/config
     * @return the file (which may not exist)
     */
    static File getConfigFile(String name)
    {
        return new File("stubs/config", name);
    }

    /**
     * Reads a data file of the stand-ins (UTF-8).
     *
     * @param name the file name in stubs/config
     * @return its properties, empty if it cannot be read
     */
    static Properties loadConfigFile(String name)
    {
        File file = getConfigFile(name);
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath(),
                                                 StandardCharsets.UTF_8))
        {
            properties.load(in);
        }
        catch (IOException e)
        {
            sLog.error("Could not read " + file, e);
        }
        return properties;
    }

    /**
     * Returns the scope a console command names.
     *
     * @param name "global" or "user"
     * @return the scope
     */
    private HostScopedConfigurationService scope(String name)
    {
        if (name.equals("global"))
        {
            return mGlobal;
        }
        else if (name.equals("user"))
        {
            return mUser;
        }
        throw new IllegalArgumentException("No scope " + name);
    }

    @Override
    public HostScopedConfigurationService global()
    {
        return mGlobal;
    }

    @Override
    public HostScopedConfigurationService user()
    {
        return mUser;
    }
}
