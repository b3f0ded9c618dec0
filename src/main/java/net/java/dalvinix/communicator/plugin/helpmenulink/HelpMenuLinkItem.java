package net.java.dalvinix.communicator.plugin.helpmenulink;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import net.java.dalvinix.communicator.plugin.desktoputil.ResMenuItem;
import net.java.dalvinix.communicator.service.analytics.AnalyticsEventType;
import net.java.dalvinix.communicator.service.browserlauncher.BrowserLauncherService;
import net.java.dalvinix.communicator.service.commportal.CPSessionCallback;
import net.java.dalvinix.communicator.service.commportal.CommPortalService;
import net.java.dalvinix.communicator.service.gui.AbstractPluginComponent;
import net.java.dalvinix.communicator.service.gui.Container;
import net.java.dalvinix.communicator.util.ConfigurationUtils;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.resources.ResourceManagementService;

/**
 * Implements a help menu item that redirects to the help site
 * when clicked.
 *
 */
public class HelpMenuLinkItem extends AbstractPluginComponent
        implements ActionListener, HelpService
{
    private static final Logger sLog =
            Logger.getLogger(HelpMenuLinkItem.class);

    /**
     * Action set menu item.
     */
    private JMenuItem mMenuItem;

    /**
     * The menu item name.
     */
    private String mMenuItemName;

    /*
     * The resource name for the menu item.
     */
    private final String mItemNameRes;

    /**
     * Create help menu item.
     * @param itemNameRes the resource name for the menu item.
     */
    public HelpMenuLinkItem(String itemNameRes)
    {
        super(Container.CONTAINER_HELP_MENU);

        mItemNameRes = itemNameRes;
        sLog.debug("Created help menu item " + this);
    }

    /**
     * When clicked in the menu then open help link
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        sLog.user("Help clicked in help menu");
        performHelpAction();
    }

    /*
     * Display the web page to access help.
     */
    @Override
    public void performHelpAction()
    {
        final CommPortalService commPortalService =
                HelpMenuLinkActivator.getCommPortalService();
        commPortalService.getSessionIdForBrowser(new CPSessionCallback()
        {
            @Override
            public void onSessionIdRetrieved(String commpUrl, String sessionId)
            {
                // Standalone meeting users get the meeting-only help page instead of the general
                // help index.
                String page = ConfigurationUtils.isStandaloneMeetingUser() ?
                              "AD-AccMeeting-only.html" :
                              "AD-help-index.html" ;
                // The id follows "/session" with no separator: for commpUrl "X" and sessionId "42"
                // the URL is "X/session42/line/AD-help-index.html".
                String url = commpUrl + "/session" + sessionId +
                                            "/line/" + page;
                openUrl(url);
                // Unregistering after the first session id means this callback handles only one
                // retrieval and is not left registered after the page opens.
                commPortalService.unRegisterSessionCallback(this);
            }
        });

        // Report this to analytics
        HelpMenuLinkActivator.getAnalyticsService()
                .onEvent(AnalyticsEventType.HELP_OPENED);
    }

    /**
     * Open help link in a browser.
     */
    private static void openUrl(String url)
    {
        sLog.debug("Opening help menu link " + url);
        BrowserLauncherService browserLaunchService =
                HelpMenuLinkActivator.getBrowserLaunchService();
        browserLaunchService.openURL(url);
    }

    /**
     * Returns the menu item that opens the help link.
     *
     * @return the menu item that opens the help link.
     */
    @Override
    public Object getComponent()
    {
        sLog.entry();
        // The item is created once and then reused, so the listener is attached only once and each
        // click runs the help action once.
        if (mMenuItem == null)
        {
            sLog.debug("Create new menu item.");
            mMenuItem = new ResMenuItem(mItemNameRes);

            mMenuItem.addActionListener(this);
        }
        sLog.exit();
        return mMenuItem;
    }

    /**
     * Returns the name of the menu.
     *
     * @return the name of the menu.
     */
    @Override
    public String getName() 
    {
        // The translated name is looked up once and cached.
        if (mMenuItemName == null) 
        {
            ResourceManagementService res = UtilActivator.getResources();

            mMenuItemName = res.getI18NString(mItemNameRes);
        }
        return mMenuItemName;
    }
}
