package net.java.dalvinix.communicator.service.browserlauncher;

/**
 * Opens URLs in the user's browser.
 */
public interface BrowserLauncherService
{
    /**
     * Opens the given URL in the default browser.
     * @param url the URL to open
     */
    void openURL(String url);
}
