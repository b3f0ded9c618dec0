package net.java.dalvinix.communicator.service.commportal;

/**
 * Receives the user's class of service.
 */
public interface CPCosGetterCallback
{
    /**
     * Called with the class of service, now and on every new one.
     * @param classOfService the class of service
     */
    void onCosReceived(CPCos classOfService);
}
