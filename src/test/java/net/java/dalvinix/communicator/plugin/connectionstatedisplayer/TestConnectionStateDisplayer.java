/*
 * Tests ConnectionStateDisplayer with a mocked bundle context, WISPAService, CommPortalService and
 * resources. One test records a chat provider and checks the connection states sent over WISPA
 * across start and stop. The other test fires the missing-location listener, then checks that the
 * dialog is shown and what text is put into its editor pane.
 */
package net.java.dalvinix.communicator.plugin.connectionstatedisplayer;

import static org.junit.Assert.*;
import java.awt.Window;
import java.util.*;
import javax.swing.*;
import mockit.*;
import net.java.dalvinix.communicator.service.commportal.*;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.wispaservice.*;
import net.java.dalvinix.communicator.util.UtilActivator;
import org.jitsi.service.resources.ResourceManagementService;
import org.junit.Test;
import org.osgi.framework.*;

public class TestConnectionStateDisplayer
{
    @Mocked BundleContext ctx;
    @Mocked WISPAService wispa;
    @Mocked CommPortalService cp;
    @Mocked ResourceManagementService res;

    @Test
    public void chatDropAndStop(@Mocked ServiceReference<?> ref,
        @Mocked ProtocolProviderService pps) throws Exception
    {
        new Expectations() {{
            // Every service-reference lookup yields the one provider, which is named as the chat
            // protocol and has an enabled account.
            ctx.getServiceReferences(anyString, null); result = new ServiceReference<?>[]{ref};
            ctx.getService(ref); result = pps;
            pps.getProtocolName(); result = "Jabber";
            pps.getAccountID().isEnabled(); result = true;
        }};
        ConnectionStateDisplayer d = new ConnectionStateDisplayer(ctx, wispa, cp, res);
        d.start();
        d.stop();
        List<ConnectionState> s = new ArrayList<>();
        // Captures, in order, the state sent with every CORE DATA notification.
        new Verifications() {{ wispa.notify(WISPANamespace.CORE, WISPAAction.DATA, withCapture(s)); }};
        assertEquals(2, s.size());
        // The first state must report chat down and calls up, and the second must report chat up
        // again.
        assertTrue(s.get(0).chatDisconnected && !s.get(0).callsDisconnected && !s.get(1).chatDisconnected);
    }

    @Test
    public void missingLocation() throws Exception
    {
        String[] h = {null};
        new MockUp<JEditorPane>() {
            // Records the text set on any editor pane, and still sets it.
            @Mock void setText(Invocation i, String t) { h[0] = t; i.proceed(); }
        };
        new MockUp<UtilActivator>() { @Mock ResourceManagementService getResources() { return res; } };
        new Expectations() {{
            cp.isMissingEmergencyLocationInformation(); result = true;
            // The localized text holds markup characters, an ampersand and a bare web address, so
            // that escaping and linking are both tested.
            res.getI18NString(anyString); result = "<i> www.e.t/a?b&c.";
        }};
        new ConnectionStateDisplayer(ctx, wispa, cp, res).start();
        List<java.beans.PropertyChangeListener> l = new ArrayList<>();
        new Verifications() {{ cp.addMissingLocationUpdateListener(withCapture(l)); }};
        // Fires the captured listener with a null event, then flushes the event queue so the
        // dialog has been shown.
        l.get(0).propertyChange(null);
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof MissingLocationDialog && w.isVisible()));
        // The markup characters and the ampersand must be escaped. The address must be wrapped in
        // a link with http prefixed, and the trailing period must stay outside the link.
        assertEquals("&lt;i&gt; <a href=\"http://www.e.t/a?b&amp;c\">www.e.t/a?b&amp;c</a>.", h[0]);
    }
}
