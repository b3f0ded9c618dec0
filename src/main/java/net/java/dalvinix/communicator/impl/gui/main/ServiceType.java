/*
 * Each constant is a kind of URL service. Its config name is the part of the property names that
 * UrlServiceTools reads for that kind, and its analytic name labels the analytics event.
 * launchServiceFromName finds, by exact name, one of the services configured for the type and
 * opens its URL. It tries the AWT desktop first and falls back to the browser launcher service.
 */
package net.java.dalvinix.communicator.impl.gui.main;

import java.awt.Desktop;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.java.dalvinix.communicator.impl.gui.GuiActivator;
import net.java.dalvinix.communicator.service.analytics.AnalyticsEventType;
import net.java.dalvinix.communicator.service.analytics.AnalyticsParameter;
import net.java.dalvinix.communicator.service.analytics.AnalyticsParameterSimple;
import net.java.dalvinix.communicator.util.Logger;

/**
 * The types of URL service that the service provider can configure, each
 * with the configuration name of its entries and its analytic name.
 */
public enum ServiceType
{
    CLOUD_HOSTED("cloudhosted", "Cloud hosted"),
    /**
     * For example, CRM's entries are read from
     * "net.java.dalvinix.communicator.impl.gui.main.urlservices.crm.0.name", ".0.url" and so on up
     * to index 4.
     */
    CRM("crm", "CRM"),
    FILESHARE_COLLABORATION("filesharecollaboration", "File sharing"),
    WEBCONFERENCING("webconferencing", "Web conferencing");

    private static final Logger sLog = Logger.getLogger(ServiceType.class);

    /**
     * The part of the configuration property names that names this type, as in
     * "net.java.dalvinix.communicator.impl.gui.main.urlservices.cloudhosted.0.name".
     */
    private final String mConfigName;

    /**
     * The name given to this type in analytics.
     */
    private final String mAnalyticName;

    ServiceType(String configName, String analyticName)
    {
        mConfigName = configName;
        mAnalyticName = analyticName;
    }

    /**
     * @return the part of the configuration property names naming this type
     */
    String getConfigName()
    {
        return mConfigName;
    }

    /**
     * @return the name given to this type in analytics
     */
    public String getAnalyticName()
    {
        return mAnalyticName;
    }

    /**
     * Reports to analytics that the user launched a service of this type.
     */
    public void raiseUserInteractionAnalytic()
    {
        List<AnalyticsParameter> params = new ArrayList<>();
        // One parameter, "Category", carries the analytic name, for example "Web conferencing" for
        // WEBCONFERENCING.
        params.add(new AnalyticsParameterSimple("Category", mAnalyticName));
        // The lookup result is used directly, so the analytics service must be registered.
        GuiActivator.getAnalyticsService().onEventWithIncrementingCount(
            AnalyticsEventType.THIRD_PARTY_INTEGRATION_LAUNCHED, params);
    }

    /**
     * Opens in the browser the URL of the selected service of this type with
     * the given name.
     *
     * @param name the name of the service to launch
     */
    public void launchServiceFromName(String name)
    {
        // The configuration is read again on each call. Names are compared exactly, and the first
        // match in index order wins, so a later service with the same name is never opened. name
        // must not be null.
        for (UrlServiceTools.UrlService service :
                UrlServiceTools.getUrlServiceTools().getSelectedServices(this))
        {
            if (name.equals(service.name))
            {
                openInBrowser(service.getURL());
                return;
            }
        }

        // Reached when no configured service has the name, including when none is configured at
        // all; nothing is opened.
        sLog.error("No selected " + this + " service called " + name);
    }

    /**
     * Opens a URL in the desktop browser, or through the browser launcher
     * service where the desktop cannot browse.
     *
     * @param url the URL to open
     */
    private static void openInBrowser(String url)
    {
        sLog.info("Opening " + url);
        try
        {
            // Control falls through to the browser launcher when the desktop is unsupported, or
            // when new URI or browse throws. For example, new URI rejects a URL containing a
            // space, and browse throws when the BROWSE action is unsupported.
            if (Desktop.isDesktopSupported())
            {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        }
        catch (Exception e)
        {
            sLog.info("Desktop cannot open " + url + " (" + e + "), using the browser launcher");
        }

        // Needs the browser launcher service registered, since the lookup result is used directly.
        GuiActivator.getBrowserLauncher().openURL(url);
    }
}
