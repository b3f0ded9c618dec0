/*
 * Reads the subscriber from a system property on every call, so a later System.setProperty changes
 * what getSubscriber returns.
 */
package net.java.dalvinix.communicator.util.launchutils;

/**
 * The provisioning parameters the client was launched with.
 */
public class ProvisioningParams
{
    /**
     * The system property holding the subscriber (the user's number) to log in as.
     */
    private static final String SUBSCRIBER_PROPERTY =
        "net.java.dalvinix.communicator.util.launchutils.SUBSCRIBER";

    /**
     * @return the subscriber given at launch, or null if none
     */
    public static String getSubscriber()
    {
        return System.getProperty(SUBSCRIBER_PROPERTY);
    }
}
