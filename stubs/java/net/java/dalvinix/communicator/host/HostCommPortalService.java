// Stand-in for the surrounding communicator's CommPortalService and the
// CommPortal server behind it: browser sessions for the signed-in user (the
// global ACTIVE_USER) at the CommPortal URL from the global configuration, and
// the emergency location state, which console "location missing|found" sets.
package net.java.dalvinix.communicator.host;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.SecureRandom;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import net.java.dalvinix.communicator.service.commportal.CPSessionCallback;
import net.java.dalvinix.communicator.service.commportal.CommPortalService;

/**
 * The CommPortal service of the host stand-in.
 */
public class HostCommPortalService implements CommPortalService
{
    /**
     * The CommPortal server's URL.
     */
    private static final String COMMPORTAL_URL =
        "net.java.dalvinix.communicator.impl.protocol.commportal.URL";

    /**
     * The signed-in user, whose session is handed out.
     */
    private static final String ACTIVE_USER =
        "net.java.dalvinix.communicator.plugin.provisioning.auth.ACTIVE_USER";

    private final HostConfigurationService mConfig;

    /**
     * Callbacks waiting for a browser session.
     */
    private final Set<CPSessionCallback> mSessionCallbacks =
        new CopyOnWriteArraySet<>();

    /**
     * Listeners for the missing emergency location state.
     */
    private final List<PropertyChangeListener> mLocationListeners =
        new CopyOnWriteArrayList<>();

    /**
     * The session id of the signed-in user, null until a session is made.
     */
    private String mSessionId;

    /**
     * The user the session belongs to.
     */
    private String mSessionUser;

    /**
     * Whether the user's emergency location is missing.
     */
    private volatile boolean mLocationMissing;

    /**
     * @param config where the URL and the signed-in user are read
     */
    public HostCommPortalService(HostConfigurationService config)
    {
        mConfig = config;

        // Callbacks asked for before sign-in are answered on sign-in.
        mConfig.global().addPropertyChangeListener(ACTIVE_USER,
                                                   evt -> answerCallbacks());

        HostConsole.addCommand(
            "location",
            "location missing|found  (the emergency location goes missing or is found)",
            args -> setLocationMissing(parseMissing(args[0])));
    }

    /**
     * Reads the word of the "location" command.
     */
    private static boolean parseMissing(String word)
    {
        if (word.equals("missing"))
        {
            return true;
        }
        else if (word.equals("found"))
        {
            return false;
        }
        throw new IllegalArgumentException(word);
    }

    @Override
    public void getSessionIdForBrowser(CPSessionCallback callback)
    {
        mSessionCallbacks.add(callback);

        // The server answers off the caller's thread.
        new Thread(this::answerCallbacks, "HostCommPortalSession").start();
    }

    @Override
    public void unRegisterSessionCallback(CPSessionCallback callback)
    {
        mSessionCallbacks.remove(callback);
    }

    /**
     * Gives every waiting callback the session of the signed-in user, if
     * there is one and the CommPortal URL is known.
     */
    private synchronized void answerCallbacks()
    {
        if (mSessionCallbacks.isEmpty())
        {
            return;
        }

        String user = mConfig.global().getString(ACTIVE_USER);
        String url = mConfig.global().getString(COMMPORTAL_URL);
        if (user == null || url == null)
        {
            HostConsole.print("CommPortal session waits: "
                              + (user == null ? "no signed-in user"
                                              : "no CommPortal URL (" + COMMPORTAL_URL + ")"));
            return;
        }

        if (mSessionId == null || !user.equals(mSessionUser))
        {
            mSessionId = Long.toHexString(new SecureRandom().nextLong());
            mSessionUser = user;
            HostConsole.print("CommPortal session " + mSessionId + " for " + user);
        }

        for (CPSessionCallback callback : mSessionCallbacks)
        {
            // Still registered: the callback may unregister itself when answered.
            if (mSessionCallbacks.contains(callback))
            {
                callback.onSessionIdRetrieved(url, mSessionId);
            }
        }
    }

    @Override
    public void addMissingLocationUpdateListener(PropertyChangeListener listener)
    {
        mLocationListeners.add(listener);
    }

    @Override
    public boolean isMissingEmergencyLocationInformation()
    {
        return mLocationMissing;
    }

    /**
     * Sets the missing emergency location state and tells the listeners if
     * it changed.
     *
     * @param missing whether the location is missing
     */
    private void setLocationMissing(boolean missing)
    {
        boolean old = mLocationMissing;
        mLocationMissing = missing;
        HostConsole.print("Emergency location missing: " + missing);

        if (old != missing)
        {
            PropertyChangeEvent event = new PropertyChangeEvent(
                this, "MissingEmergencyLocation", old, missing);
            for (PropertyChangeListener listener : mLocationListeners)
            {
                listener.propertyChange(event);
            }
        }
    }
}
