/*
 * Checks that the help action fetches a browser session, opens the help page built from it once
 * and records a help-opened event. HelpMenuLinkActivator's service getters are faked to return the
 * mocks.
 */
package net.java.dalvinix.communicator.plugin.helpmenulink;

import mockit.*;
import net.java.dalvinix.communicator.service.analytics.*;
import net.java.dalvinix.communicator.service.browserlauncher.BrowserLauncherService;
import net.java.dalvinix.communicator.service.commportal.*;
import net.java.dalvinix.communicator.util.ConfigurationUtils;
import org.junit.Test;

public class TestHelpMenuLinkItem
{
    @Mocked CommPortalService cp;
    @Mocked BrowserLauncherService browser;
    @Mocked AnalyticsService analytics;
    /**
     * Stubbing the class initialization keeps ConfigurationUtils's static setup from running.
     */
    @Mocked(stubOutClassInitialization = true) ConfigurationUtils cu;

    @Test
    public void helpOpensOnce()
    {
        new MockUp<HelpMenuLinkActivator>() {
            @Mock CommPortalService getCommPortalService() { return cp; }
            @Mock BrowserLauncherService getBrowserLaunchService() { return browser; }
            @Mock AnalyticsService getAnalyticsService() { return analytics; }
        };
        new Expectations() {{
            cp.getSessionIdForBrowser((CPSessionCallback) any);
            result = new Delegate<Object>() {
                // Answers at once with base u and session id 7, which build the URL verified
                // below.
                void d(CPSessionCallback c) { c.onSessionIdRetrieved("u", "7"); }
            };
        }};
        new HelpMenuLinkItem("").performHelpAction();
        new Verifications() {{
            // times = 1 means one help action opens the page exactly once.
            browser.openURL("u/session7/line/AD-help-index.html"); times = 1;
            cp.unRegisterSessionCallback((CPSessionCallback) any);
            analytics.onEvent(AnalyticsEventType.HELP_OPENED); times = 1;
        }};
    }
}
