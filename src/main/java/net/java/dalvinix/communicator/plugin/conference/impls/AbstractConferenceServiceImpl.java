/*
 * Tracks conferences and open invite dialogs for the user and routes meeting-client callbacks to
 * them. Starting or joining creates a Conference, which does the blocking meeting-client work on a
 * worker thread. Once it has an ID, the Conference records itself in mConferences, where the later
 * no-response and conference-ended callbacks find it by ID. Invite dialogs are kept by conference
 * ID from the time they show until the invite is accepted or rejected. Both maps are concurrent
 * because worker tasks and the Swing thread both reach them.
 */
package net.java.dalvinix.communicator.plugin.conference.impls;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

import net.java.dalvinix.communicator.plugin.conference.NoResponseDialog;
import net.java.dalvinix.communicator.plugin.conference.ReceivedConferenceDialogCreator;
import net.java.dalvinix.communicator.service.conference.ConferenceService;
import net.java.dalvinix.communicator.service.protocol.CallConference;
import net.java.dalvinix.communicator.service.protocol.ChatRoom;
import net.java.dalvinix.communicator.util.Logger;

/**
 * The conference flows common to every meeting client: starting a conference, answering invites,
 * and telling the user when invitees do not answer. Subclasses give the meeting client and say
 * which conference features the user has.
 */
public abstract class AbstractConferenceServiceImpl implements ConferenceService
{
    private static final Logger sLog = Logger.getLogger(AbstractConferenceServiceImpl.class);

    /** Conferences that have an ID, by ID. */
    final Map<String, Conference> mConferences = new ConcurrentHashMap<>();

    /** The conference we are in, null if none. */
    volatile Conference mJoinedConference;

    /** The invite dialogs still showing, by conference ID. */
    private final Map<String, ReceivedConferenceDialogCreator> mInviteDialogs = new ConcurrentHashMap<>();

    /**
     * @return the meeting client the conferences are held on
     */
    protected abstract MeetingClient getMeetingClient();

    /**
     * Starts a conference for the user: asks for its ID and invites the given addresses.
     */
    public void createConference(List<String> invitees)
    {
        sLog.user("Starting a conference with " + invitees);
        // Returns at once; the ID request and the invites run later on a worker thread.
        new Conference(this, invitees).requestId();
    }

    /**
     * Shows an invite to a conference. Called by the meeting client when one arrives.
     *
     * @param chatRoom the chat room the invite came in, if any
     * @param call the call the invite came in, if any
     */
    public void onInviteReceived(String confId, String fromAddress, ChatRoom chatRoom, CallConference call)
    {
        sLog.info("Invite to conference " + confId + " from " + fromAddress);
        SwingUtilities.invokeLater(() ->
        {
            ReceivedConferenceDialogCreator dialog =
                new ReceivedConferenceDialogCreator(this, confId, fromAddress, chatRoom, call);
            // Keyed by conference ID, so a second invite for the same ID replaces the earlier
            // entry.
            mInviteDialogs.put(confId, dialog);
            dialog.show();
        });
    }

    /**
     * Joins the conference of an accepted invite.
     *
     * @param inputMethod how the user accepted, "Mouse" or "Keyboard"
     */
    public void acceptConferenceInvite(String confId, String fromAddress, ChatRoom chatRoom, CallConference call, String inputMethod)
    {
        sLog.info("Accepting invite to " + confId + " from " + fromAddress + " (" + inputMethod + ")");
        // The entry is dropped, so a later reject for this ID finds no dialog to close.
        mInviteDialogs.remove(confId);
        new Conference(this, confId, fromAddress).join();
    }

    /**
     * Sends the reject of an invite and closes its dialog.
     *
     * @param timedOut true if the user did not answer in time
     * @param inputMethod how the user rejected, "Mouse" or "Keyboard"; null on a time-out
     */
    public void rejectConferenceInvite(String confId, String fromAddress, ChatRoom chatRoom, CallConference call,
                                       boolean timedOut, String inputMethod)
    {
        sLog.info("Rejecting invite to " + confId + " from " + fromAddress + ", timed out: " + timedOut + " (" + inputMethod + ")");
        // The reject goes to the meeting client before the dialog closes, and it is sent even when
        // no dialog is tracked for the ID.
        getMeetingClient().reject(confId, fromAddress, timedOut);

        ReceivedConferenceDialogCreator dialog = mInviteDialogs.remove(confId);
        if (dialog != null)
        {
            dialog.dispose();
        }
    }

    /**
     * @return whether we are in a conference
     */
    public boolean isConferenceJoined()
    {
        return mJoinedConference != null;
    }

    /**
     * Tells the user that invitees did not answer. Called by the meeting client when their
     * invites time out.
     */
    public void onNoResponse(String confId, List<String> invitees)
    {
        // A null confId would throw here because the map rejects null keys. A conference that has
        // been cancelled or has ended is no longer in the map, so no dialog shows for it.
        Conference conf = mConferences.get(confId);
        sLog.info("No response from " + invitees + " to " + confId + (conf == null ? ", conference gone" : ""));
        if (conf != null)
        {
            // The invitees are joined for display, e.g. ["alice", "bob"] becomes "alice, bob".
            SwingUtilities.invokeLater(() -> new NoResponseDialog(String.join(", ", invitees), conf).showDialog());
        }
    }

    /**
     * Forgets a conference that has ended. Called by the meeting client.
     */
    public void onConferenceEnded(String confId)
    {
        Conference conf = mConferences.get(confId);
        sLog.info("Conference ended: " + confId);
        if (conf != null)
        {
            // Passes false because the meeting client reported the end itself, so there is nothing
            // left to leave.
            conf.cancel(false);
        }
    }
}
