package net.java.dalvinix.communicator.plugin.conference;

/**
 * Callback interface for handling the case where a conference client is not installed.
 */
public interface ConferenceClientNotInstalledCallback
{
    /**
     * Executed when the conference client is not installed.
     */
    void onConferenceClientNotInstalled();
}
