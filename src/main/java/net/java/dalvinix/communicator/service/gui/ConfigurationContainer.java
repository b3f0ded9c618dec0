/*
 * Controls the settings window: it shows or hides it and selects a tab by its title.
 */
package net.java.dalvinix.communicator.service.gui;

/**
 * The settings window.
 */
public interface ConfigurationContainer
{
    void setVisible(boolean visible);

    /**
     * Selects the settings tab with the given title.
     * @param title the tab title
     */
    void setSelected(String title);
}
