/*
 * Names the CommPortal pages that UIService.showBrowserService can open.
 */
package net.java.dalvinix.communicator.service.gui;

/**
 * The CommPortal pages that can be opened in a browser.
 */
public enum UrlCreatorEnum
{
    SETTINGS,
    APPLICATIONS,
    GROUPS,
    CONFERENCE,
    CALL_MANAGER
}
