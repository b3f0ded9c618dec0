// Stand-in for the surrounding communicator's UpdateService and the update
// server behind it: the version the server offers and the running version
// both come from the global configuration (console "set" changes them).
package net.java.dalvinix.communicator.host;

import net.java.dalvinix.communicator.service.update.UpdateService;

/**
 * Checks for updates by comparing two configured versions.
 */
public class HostUpdateService implements UpdateService
{
    /**
     * The version that is running.
     */
    private static final String CURRENT_VERSION =
        "net.java.dalvinix.communicator.host.update.CURRENT_VERSION";

    /**
     * The version the update server offers.
     */
    private static final String LATEST_VERSION =
        "net.java.dalvinix.communicator.host.update.LATEST_VERSION";

    private final HostConfigurationService mConfig;

    /**
     * @param config where the versions are read
     */
    public HostUpdateService(HostConfigurationService config)
    {
        mConfig = config;
    }

    @Override
    public void checkForUpdates(boolean isUserTriggered)
    {
        String current = mConfig.global().getString(CURRENT_VERSION, "0");
        String latest = mConfig.global().getString(LATEST_VERSION);

        if (latest == null)
        {
            HostConsole.print("Update check failed: the update server offers no version");
        }
        else if (compareVersions(latest, current) > 0)
        {
            HostConsole.print("Update available: " + latest
                              + " (running " + current + ")");
        }
        else if (isUserTriggered)
        {
            HostConsole.print("No update: running " + current
                              + ", latest is " + latest);
        }
    }

    /**
     * Compares dotted version numbers part by part.
     *
     * @return negative, zero or positive as a is older, the same or newer
     */
    private static int compareVersions(String a, String b)
    {
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++)
        {
            int aPart = i < aParts.length ? Integer.parseInt(aParts[i].trim()) : 0;
            int bPart = i < bParts.length ? Integer.parseInt(bParts[i].trim()) : 0;
            if (aPart != bPart)
            {
                return Integer.compare(aPart, bPart);
            }
        }
        return 0;
    }
}
