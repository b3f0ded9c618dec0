package net.java.dalvinix.communicator.service.cdap;

import java.io.IOException;
import java.util.HashMap;

/**
 * Fetches the service providers' branding from the service-provider directory (CDAP).
 */
public interface CDAPService
{
    /**
     * Fetches the branding of the given service provider and saves it as the current one.
     * @param uid the service provider's id
     * @param clearOld whether the previously saved branding is cleared first
     * @throws IOException if the directory cannot be reached
     * @throws CDAPServiceProviderNotFoundException if the directory has no such provider
     */
    void fetchAndSaveBrandingInfo(String uid, boolean clearOld)
        throws IOException, CDAPServiceProviderNotFoundException;

    /**
     * @return the saved provider's logo (null if none)
     */
    String getBrandingLogo();

    /**
     * @return the saved provider's privacy statement
     */
    String getAppPrivacyStatementContent();

    /**
     * @return the known service providers by id, or null if not yet fetched
     */
    HashMap<String, ServiceProviderDetails> getServiceProviders();
}
