/*
 * Carries one conference through its life. requestId and join run the blocking meeting-client
 * calls on the threading service. On success they record the conference in the service's map, and
 * once started or joined, as the service's joined conference. Every dialog is created and disposed
 * through invokeLater, so the starting dialog field is only used on the Swing thread. cancel
 * checks each step, undoing only what has already happened.
 */
package net.java.dalvinix.communicator.plugin.conference.impls;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.java.dalvinix.communicator.plugin.conference.ConfIdErrorDialog;
import net.java.dalvinix.communicator.plugin.conference.ConferenceActivator;
import net.java.dalvinix.communicator.plugin.conference.FailedToJoinDialog;
import net.java.dalvinix.communicator.plugin.conference.StartingConferenceDialogCreator;
import net.java.dalvinix.communicator.util.Logger;

import org.jitsi.service.resources.ResourceManagementService;

/**
 * One conference on the meeting client: either one we start, which gets its ID from the meeting
 * server and invites others, or one we were invited to and join.
 */
public class Conference
{
    private static final Logger sLog = Logger.getLogger(Conference.class);

    private final AbstractConferenceServiceImpl mService;

    /** The conference ID; for a conference we start, null until the meeting server gives one. */
    private volatile String mConfId;

    /** The address that invited us, null for a conference we start. */
    private final String mFromAddress;

    /** The addresses invited to a conference we start. */
    private final List<String> mInvitees;

    /** The dialog shown while waiting for participants; only touched on the Swing thread. */
    private StartingConferenceDialogCreator mStartingDialog;

    /**
     * A conference we start, inviting the given addresses once it has its ID.
     */
    Conference(AbstractConferenceServiceImpl service, List<String> invitees)
    {
        this(service, null, null, invitees);
    }

    /**
     * A conference we were invited to.
     */
    Conference(AbstractConferenceServiceImpl service, String confId, String fromAddress)
    {
        this(service, confId, fromAddress, null);
    }

    private Conference(AbstractConferenceServiceImpl service, String confId, String fromAddress, List<String> invitees)
    {
        mService = service;
        mConfId = confId;
        mFromAddress = fromAddress;
        mInvitees = invitees;
    }

    public String getConfId()
    {
        return mConfId;
    }

    /**
     * Asks the meeting server for the conference ID. Once it comes the invitees are invited and
     * the starting dialog shows; if the request fails the ID error dialog shows instead.
     */
    public void requestId()
    {
        sLog.info("Requesting conference ID, invitees " + mInvitees);
        // Runs on a worker thread so the blocking server request keeps the Swing thread free. The
        // string names the task.
        ConferenceActivator.getThreadingService().submit("ConfIdRequest", () ->
        {
            try
            {
                mConfId = mService.getMeetingClient().requestId();
            }
            catch (IOException e)
            {
                sLog.error("Conference ID request failed", e);
                SwingUtilities.invokeLater(
                    () -> new ConfIdErrorDialog(null, this, "service.gui.conf.CONF_ID_ERROR").showDialog());
                // On failure the conference never enters the map and mConfId stays null, so a
                // later cancel has nothing to leave or remove.
                return;
            }

            sLog.info("Got conference ID " + mConfId);
            // Recorded before the invites go out, so that a no-response or ended callback for them
            // can already find this conference by ID.
            mService.mConferences.put(mConfId, this);
            mService.getMeetingClient().invite(mConfId, mInvitees);
            // The dialog field is set on the Swing thread, as disposeStartingDialog expects. A
            // dispose queued after this task therefore runs after it and finds the dialog.
            SwingUtilities.invokeLater(() ->
            {
                mStartingDialog = new StartingConferenceDialogCreator(this);
                mStartingDialog.show();
            });
        });
    }

    /**
     * Starts the conference we set up, without waiting further for participants.
     */
    public void start()
    {
        sLog.info("Starting conference " + mConfId);
        mService.getMeetingClient().start(mConfId);
        // Marked as joined straight away, since start declares no IOException and returns no
        // result to wait on.
        mService.mJoinedConference = this;
        disposeStartingDialog();
    }

    /**
     * Gives the conference up.
     *
     * @param leave whether to tell the meeting client too, which drops the conference we set up
     * or the join we attempted; false when there is nothing there to drop
     */
    public void cancel(boolean leave)
    {
        sLog.info("Cancelling conference " + mConfId + ", leave: " + leave);
        // Without an ID there is nothing on the meeting client to drop, e.g. after a failed ID
        // request.
        if (leave && mConfId != null)
        {
            mService.getMeetingClient().leave(mConfId);
        }

        // Guarded because ConcurrentHashMap.remove rejects a null key.
        if (mConfId != null)
        {
            mService.mConferences.remove(mConfId);
        }

        // Only clears the joined conference if it is this one, so cancelling a pending conference
        // leaves another joined conference in place.
        if (mService.mJoinedConference == this)
        {
            mService.mJoinedConference = null;
        }
        disposeStartingDialog();
    }

    /**
     * Lets the user name more addresses to invite.
     *
     * @param showConfId whether to also show the conference ID, so that it can be passed on by
     * other means such as email
     */
    public void showContactSelectDialog(boolean showConfId)
    {
        ResourceManagementService resources = ConferenceActivator.getResources();
        String message = resources.getI18NString("service.gui.conf.SELECT_CONTACTS_TEXT");
        if (showConfId)
        {
            // The ID is appended right after the localized label, on its own line below the main
            // text.
            message += "\n" + resources.getI18NString("service.gui.conf.SHARE_CONFERENCE_ID") + mConfId;
        }

        String input = JOptionPane.showInputDialog(null, message,
            resources.getI18NString("service.gui.conf.SELECT_CONTACTS_TITLE"), JOptionPane.QUESTION_MESSAGE);
        // showInputDialog returns null when the user cancels; blank input is treated the same way.
        if (input == null || input.isBlank())
        {
            sLog.user("No contacts selected");
            return;
        }

        // Splits on runs of commas and whitespace. For example, " alice, bob  carol " is trimmed
        // and split into [alice, bob, carol]. Arrays.asList gives a fixed-size list.
        List<String> addresses = Arrays.asList(input.trim().split("[,\\s]+"));
        sLog.user("Inviting " + addresses + " to " + mConfId);
        mService.getMeetingClient().invite(mConfId, addresses);
    }

    /**
     * Joins the conference we were invited to; shows the failed-to-join dialog if it fails.
     */
    void join()
    {
        sLog.info("Joining conference " + mConfId + " from " + mFromAddress);
        // Follows the same pattern as requestId: the blocking join runs off the Swing thread, and
        // the error dialog is queued back onto it.
        ConferenceActivator.getThreadingService().submit("ConfJoin", () ->
        {
            try
            {
                mService.getMeetingClient().join(mConfId);
            }
            catch (IOException e)
            {
                sLog.error("Failed to join conference " + mConfId, e);
                SwingUtilities.invokeLater(() -> new FailedToJoinDialog(this).showDialog());
                return;
            }

            // Recorded only after a successful join, so a failed attempt leaves no entry and
            // retryJoin can try again from scratch.
            mService.mConferences.put(mConfId, this);
            mService.mJoinedConference = this;
        });
    }

    public void retryJoin()
    {
        // Starts a new join task with the same ID; nothing from the failed attempt needs clearing
        // first.
        join();
    }

    /**
     * Tells the party that invited us that we reject the invite.
     */
    public void sendReject()
    {
        // Always reports a user reject, never a time-out.
        mService.getMeetingClient().reject(mConfId, mFromAddress, false);
    }

    private void disposeStartingDialog()
    {
        // Queued on the Swing thread because mStartingDialog is only touched there. If no dialog
        // was ever made, nothing happens.
        SwingUtilities.invokeLater(() ->
        {
            if (mStartingDialog != null)
            {
                mStartingDialog.dispose();
            }
        });
    }
}
