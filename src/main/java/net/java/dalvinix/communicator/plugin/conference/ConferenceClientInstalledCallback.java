package net.java.dalvinix.communicator.plugin.conference;

/**
 * Callback interface for handling the case where a conference client is installed.
 */
public interface ConferenceClientInstalledCallback
{
    /**
     * Executed when the conference client is installed.
     * @param notInstalledCallback to notify when conference client is not installed
     */
    void onConferenceClientInstalled(ConferenceClientNotInstalledCallback notInstalledCallback);
}
