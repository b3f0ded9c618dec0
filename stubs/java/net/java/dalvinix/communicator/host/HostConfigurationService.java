// Stand-in for the surrounding communicator's ConfigurationService: a global
// and a user scope, read from stubs/config/global.properties and
// user.properties (directory overridable with the system property
// net.java.dalvinix.communicator.host.CONFIG_DIR). Console commands
// "set" and "unset" change values and fire the change listeners.
package net.java.dalvinix.communicator.host;

import java.io.File;
import java.util.Arrays;

import org.jitsi.service.configuration.ConfigurationService;

/**
 * The configuration service of the host stand-in.
 */
public class HostConfigurationService implements ConfigurationService
{
    /**
     * System property naming the directory of the stand-ins' data files.
     */
    public static final String CONFIG_DIR_PROPERTY =
        "net.java.dalvinix.communicator.host.CONFIG_DIR";

    private final HostScopedConfigurationService mGlobal;

    private final HostScopedConfigurationService mUser;

    /**
     * Reads both scopes and registers the console commands.
     */
    public HostConfigurationService()
    {
        mGlobal = new HostScopedConfigurationService(
            "global", getConfigFile("global.properties"));
        mUser = new HostScopedConfigurationService(
            "user", getConfigFile("user.properties"));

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
        HostConsole.addCommand(
            "get",
            "get global|user KEY  (show a config value)",
            args -> HostConsole.print(args[1] + " = "
                                      + scope(args[0]).getString(args[1])));
    }

    /**
     * Returns a data file of the stand-ins.
     *
     * @param name the file name in the configuration directory
     * @return the file (which may not exist)
     */
    public static File getConfigFile(String name)
    {
        return new File(System.getProperty(CONFIG_DIR_PROPERTY, "stubs/config"),
                        name);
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
