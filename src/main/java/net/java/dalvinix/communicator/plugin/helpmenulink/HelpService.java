/*
 * Defines one no-argument action; implementations decide how help is shown.
 */
package net.java.dalvinix.communicator.plugin.helpmenulink;

/**
 * Shows help.
 */
public interface HelpService
{
    void performHelpAction();
}
