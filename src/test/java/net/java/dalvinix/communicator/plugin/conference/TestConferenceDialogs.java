/*
 * Drives ConferenceServiceImpl through real Swing dialogs, with the meeting client and the other
 * services mocked, and checks which client calls each button leads to. ServiceUtils is faked to
 * hand out services from a map. Resources return their key as text, so buttons can be found by
 * key. click() finds and presses a showing button on the event thread. Each test starts an invite,
 * a create or a join, presses one button, and then verifies the recorded client calls and the
 * joined state.
 */
package net.java.dalvinix.communicator.plugin.conference;

import static org.junit.Assert.*;
import java.awt.*;
import java.io.IOException;
import java.util.*;
import java.util.List;
import javax.swing.*;
import mockit.*;
import net.java.dalvinix.communicator.plugin.conference.impls.*;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.service.imageloader.*;
import net.java.dalvinix.communicator.service.notification.NotificationService;
import net.java.dalvinix.communicator.plugin.wispa.processing.MockThreadingService;
import net.java.dalvinix.communicator.service.threading.*;
import net.java.dalvinix.communicator.util.ServiceUtils;
import net.java.dalvinix.communicator.util.account.AccountUtils;
import org.jitsi.service.resources.*;
import org.junit.*;
import org.osgi.framework.BundleContext;

/** Each job of the conference dialogs, from the service through a button press to the meeting client. */
public class TestConferenceDialogs
{
    @Mocked MeetingClient client;
    @Mocked UIService ui;
    @Mocked NotificationService notifications;
    @Mocked MetaContactListService contacts;
    @Mocked ImageLoaderService loader;
    @Mocked AccountUtils accounts;
    ConferenceServiceImpl svc;
    // Plain instances, as the dialogs keep them in static fields across tests; timers never fire.
    static final ResourceManagementService RES = new ResourceManagementService() {
        public String getI18NString(String key) { return key; }
        public String getSettingsString(String key) { return key; }
        public BufferedImageFuture getBufferedImage(String key) { return null; } };
    static final ThreadingService THREADS = new MockThreadingService() {
        // The no-op schedule keeps timers from ever running during the tests.
        public void schedule(String name, CancellableRunnable r, long ms) { } };

    @Before
    public void setUp()
    {
        // Wrapped in a HashMap so that the two shared instances can be added to it.
        Map<Class<?>, Object> services = new HashMap<>(Map.of(MeetingClient.class, client, UIService.class, ui,
            NotificationService.class, notifications, MetaContactListService.class, contacts, ImageLoaderService.class, loader));
        services.put(ResourceManagementService.class, RES);
        services.put(ThreadingService.class, THREADS);
        new MockUp<ServiceUtils>() {
            // Serves any looked-up class from the map, and returns null for a class that is not in
            // it.
            @Mock <T> T getService(BundleContext c, Class<T> cls) { return cls.cast(services.get(cls)); }
            // Callback lookups do nothing, so deferred service callbacks never run.
            @Mock void getService(BundleContext c, Class<?> cls, ServiceUtils.ServiceCallback<?> cb) { } };
        new MockUp<JOptionPane>() {
            // Every input dialog answers with this address, which noResponseInviteOther then
            // expects to be invited.
            @Mock String showInputDialog(Component p, Object msg, String title, int type) { return "dave@x"; } };
        // minTimes 0 allows image loads without requiring any.
        new Expectations() {{ loader.getImage((ImageID) any); result = null; minTimes = 0; }};
        svc = new ConferenceServiceImpl(null);
    }

    @After
    public void tearDown() throws Exception
    {
        // Disposing every window on the event thread keeps one test's dialogs from being found by
        // the next test.
        SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
    }

    static void click(String text) throws Exception
    {
        // The empty run waits for the events already queued, so dialogs shown through invokeLater
        // are showing before the search. The search itself also runs on the event thread.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && find(w, text) != null) { find(w, text).doClick(); return; }
            // An AssertionError thrown here reaches the test through invokeAndWait, wrapped in an
            // InvocationTargetException.
            fail("no button " + text);
        });
    }

    static AbstractButton find(Container c, String text)
    {
        // Searches the component tree depth-first and returns the first button whose text equals
        // text exactly, or null if there is none.
        for (Component k : c.getComponents())
        {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            AbstractButton b = k instanceof Container ? find((Container) k, text) : null;
            if (b != null) return b;
        }
        return null;
    }

    @Test
    public void acceptInviteJoins() throws Exception
    {
        svc.onInviteReceived("7", "bob@x", null, null);
        click("service.gui.ACCEPT");
        // Accepting must join with the invite's id and fire the IncomingConference notification.
        new Verifications() {{ client.join("7"); notifications.fireNotification("IncomingConference", "", "", null, (Map<String, Object>) any); }};
        assertTrue(svc.isConferenceJoined());
    }

    @Test
    public void startNowStarts() throws Exception
    {
        new Expectations() {{ client.requestId(); result = "100"; }};
        svc.createConference(List.of("carol@x"));
        click("service.gui.conf.START_NOW");
        new Verifications() {{ client.invite("100", List.of("carol@x")); client.start("100"); }};
        assertTrue(svc.isConferenceJoined());
    }

    @Test
    public void idErrorRetryRequestsAgain() throws Exception
    {
        // The first id request throws and the second returns 100. Pressing Retry must therefore
        // lead to exactly one invite, made with id 100.
        new Expectations() {{ client.requestId(); result = new IOException(); result = "100"; }};
        svc.createConference(List.of("carol@x"));
        click("service.gui.RETRY");
        new Verifications() {{ client.invite("100", List.of("carol@x")); times = 1; }};
    }

    @Test
    public void failedJoinCancelRejects() throws Exception
    {
        // Because the join throws, pressing Cancel must leave the conference and reject the
        // invite, and the service must not count as joined.
        new Expectations() {{ client.join("7"); result = new IOException(); }};
        svc.acceptConferenceInvite("7", "bob@x", null, null, "Mouse");
        click("service.gui.CANCEL");
        new Verifications() {{ client.leave("7"); client.reject("7", "bob@x", false); }};
        assertFalse(svc.isConferenceJoined());
    }

    @Test
    public void noResponseInviteOther() throws Exception
    {
        new Expectations() {{ client.requestId(); result = "100"; }};
        svc.createConference(List.of("carol@x"));
        // A no-response report for carol brings up a dialog. Its invite-other button, answered
        // through the faked input dialog, must invite dave to the same conference.
        svc.onNoResponse("100", List.of("carol@x"));
        click("service.gui.conf.INVITE_OTHER");
        new Verifications() {{ client.invite("100", List.of("dave@x")); }};
    }
}
