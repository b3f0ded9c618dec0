// Stand-in for the surrounding communicator's BrowserLauncherService: prints
// the URL and opens it in the desktop browser where Java supports that.
package net.java.dalvinix.communicator.host;

import java.awt.Desktop;
import java.net.URI;

import net.java.dalvinix.communicator.service.browserlauncher.BrowserLauncherService;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Opens URLs in the browser.
 */
public class HostBrowserLauncherService implements BrowserLauncherService
{
    private static final Logger sLog =
        Logger.getLogger(HostBrowserLauncherService.class);

    @Override
    public void openURL(String url)
    {
        HostConsole.print("Open in browser: " + url);

        if (Desktop.isDesktopSupported()
            && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
        {
            try
            {
                Desktop.getDesktop().browse(new URI(url));
            }
            catch (Exception e)
            {
                sLog.error("Could not open " + url, e);
            }
        }
    }
}
