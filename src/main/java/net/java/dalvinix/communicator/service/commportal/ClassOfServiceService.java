package net.java.dalvinix.communicator.service.commportal;

/**
 * Gives out the user's class of service.
 */
public interface ClassOfServiceService
{
    /**
     * Registers a callback: called now if a class of service is known, and on every new one.
     * @param callback the callback
     */
    void getClassOfService(CPCosGetterCallback callback);
}
