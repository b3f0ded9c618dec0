/*
 * Gives plug-ins entry points into the main UI: the bug report, the calls in progress, the
 * settings window, the call park window and CommPortal pages opened in a browser.
 */
package net.java.dalvinix.communicator.service.gui;

import java.util.Collection;

/**
 * The main user interface of the communicator.
 */
public interface UIService
{
    void showBugReport();

    /**
     * @return the calls in progress
     */
    Collection<?> getInProgressCalls();

    /**
     * @return the settings window
     */
    ConfigurationContainer getConfigurationContainer();

    void showCallParkWindow();

    /**
     * Opens the given CommPortal page in a browser.
     * @param urlCreator the page
     */
    void showBrowserService(UrlCreatorEnum urlCreator);
}
