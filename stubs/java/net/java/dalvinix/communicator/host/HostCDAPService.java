// Stand-in for the surrounding communicator's CDAPService and the CDAP
// service-provider directory server behind it. The directory is read from
// stubs/config/providers.properties (its format is described there). A
// fetched provider's id and name are saved to the global configuration.
package net.java.dalvinix.communicator.host;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;

import net.java.dalvinix.communicator.service.cdap.CDAPService;
import net.java.dalvinix.communicator.service.cdap.CDAPServiceProviderNotFoundException;
import net.java.dalvinix.communicator.service.cdap.ServiceProviderDetails;
import net.java.dalvinix.communicator.util.Logger;

/**
 * The service-provider directory of the host stand-in.
 */
public class HostCDAPService implements CDAPService
{
    private static final Logger sLog = Logger.getLogger(HostCDAPService.class);

    /**
     * The saved provider id (as the branding handler reads it).
     */
    private static final String PROPERTY_SERVICE_PROVIDER_ID =
        "net.java.dalvinix.communicator.plugin.cdap.service_provider_id";

    /**
     * The saved provider name (as the branding handler reads it).
     */
    private static final String PROPERTY_SERVICE_PROVIDER_NAME =
        "net.java.dalvinix.communicator.plugin.provisioning.SERVICE_PROVIDER_NAME";

    private final HostConfigurationService mConfig;

    /**
     * The directory's data.
     */
    private final Properties mProviders =
        HostConfigurationService.loadConfigFile("providers.properties");

    /**
     * @param config where the fetched provider is saved
     */
    public HostCDAPService(HostConfigurationService config)
    {
        mConfig = config;
    }

    @Override
    public void fetchAndSaveBrandingInfo(String uid, boolean clearOld)
        throws IOException, CDAPServiceProviderNotFoundException
    {
        String name = mProviders.getProperty(uid + ".name");
        if (name == null)
        {
            throw new CDAPServiceProviderNotFoundException(
                "No service provider " + uid);
        }

        if (Boolean.parseBoolean(mProviders.getProperty(uid + ".offline")))
        {
            throw new IOException("Branding server of " + uid + " unreachable");
        }

        HostConsole.print("Fetched branding of service provider " + uid + " ("
                          + name + ")" + (clearOld ? ", replacing the old" : ""));
        mConfig.global().setValue(PROPERTY_SERVICE_PROVIDER_ID, uid);
        mConfig.global().setValue(PROPERTY_SERVICE_PROVIDER_NAME, name);
    }

    /**
     * @return the uid of the saved provider, null if none
     */
    private String getSavedUid()
    {
        return mConfig.global().getString(PROPERTY_SERVICE_PROVIDER_ID);
    }

    @Override
    public String getBrandingLogo()
    {
        String logoFile = mProviders.getProperty(getSavedUid() + ".logo");
        if (logoFile == null)
        {
            return "";
        }

        try
        {
            return Files.readString(
                HostConfigurationService.getConfigFile(logoFile).toPath());
        }
        catch (IOException e)
        {
            sLog.error("Could not read logo " + logoFile, e);
            return "";
        }
    }

    @Override
    public String getAppPrivacyStatementContent()
    {
        return mProviders.getProperty(getSavedUid() + ".privacy", "");
    }

    @Override
    public HashMap<String, ServiceProviderDetails> getServiceProviders()
    {
        HashMap<String, ServiceProviderDetails> providers = new HashMap<>();
        for (String key : mProviders.stringPropertyNames())
        {
            if (key.endsWith(".name"))
            {
                String uid = key.substring(0, key.length() - ".name".length());
                providers.put(uid, new ServiceProviderDetails(
                    uid,
                    mProviders.getProperty(key),
                    Boolean.parseBoolean(mProviders.getProperty(uid + ".hidden"))));
            }
        }
        return providers;
    }
}
