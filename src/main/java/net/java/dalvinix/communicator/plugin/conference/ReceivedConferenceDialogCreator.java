package net.java.dalvinix.communicator.plugin.conference;

import com.drew.lang.annotations.Nullable;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import net.java.dalvinix.communicator.plugin.conference.impls.AbstractConferenceServiceImpl;
import net.java.dalvinix.communicator.plugin.desktoputil.ReceivedAlertDialogCreator;
import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.notification.NotificationData;
import net.java.dalvinix.communicator.service.notification.NotificationService;
import net.java.dalvinix.communicator.service.protocol.CallConference;
import net.java.dalvinix.communicator.service.protocol.ChatRoom;
import net.java.dalvinix.communicator.service.protocol.ProtocolProviderService;
import net.java.dalvinix.communicator.service.threading.CancellableRunnable;
import net.java.dalvinix.communicator.service.threading.ThreadingService;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.account.AccountUtils;

import org.jitsi.service.resources.BufferedImageFuture;

/**
 * Creates a dialog when an conferencing invite is received. The dialog includes friendly identification for the parties involved in the call, such as display names, photos, etc.
 */
public class ReceivedConferenceDialogCreator extends ReceivedAlertDialogCreator implements ActionListener
{
    private static final Logger sLog = Logger.getLogger(ReceivedConferenceDialogCreator.class);

    private static final ThreadingService sThreadingService = ConferenceActivator.getThreadingService();

    private static final MetaContactListService sContactListService = ConferenceActivator.getContactListService();

    private static final NotificationService sNotificationService = ConferenceActivator.getNotificationService();

    /**
     * resources is not declared here, so it comes from the superclass.
     */
    private static final String TITLE = resources.getI18NString("service.gui.conf.CONFERENCE_INVITE_TITLE");

    private static final String CONFERENCE_INVITE_DESCRIPTION =
            resources.getI18NString("service.gui.conf.CONFERENCE_INVITE_DESCRIPTION");

    private static final String RESOURCE_ID = "conf";

    /** How long the dialog waits for a response before rejecting the invite. */
    private static final int DEFAULT_TIMEOUT = 300000;
    /** How long the incoming conference notification plays before timing out. */
    private static final int NOTIFY_TIMEOUT = 40000;

    private CancellableRunnable mDismissRunnable;

    private CancellableRunnable mNotifyRunnable;

    /** The address the invite was received from. */
    private final String mFromAddress;

    private final ChatRoom mChatRoom;

    protected final AbstractConferenceServiceImpl mConfService;

    private final CallConference mCall;

    private final String mConfId;

    /**
     * Creates a new instance using the address of the sender. If there is an existing
     * {@link net.java.dalvinix.communicator.service.contactlist.MetaContact}, its display name will be used instead of the address.
     *
     * @param confService the conference service handling the invite
     * @param confId The unique identifier for the conference
     * @param fromAddress the address of the sender of the invitation.
     * @param chatRoom  The ChatRoom received, if any.
     * @param call If the invite was received during a call, the call the invitation took place within, otherwise <code>null</code>.
     */
    public ReceivedConferenceDialogCreator(AbstractConferenceServiceImpl confService, String confId, String fromAddress, ChatRoom chatRoom,
            CallConference call)
    {
        // The contact lookup is static because it has to run before super() returns.
        super(TITLE, RESOURCE_ID, getMetaContact(fromAddress));
        sLog.info("Creating received conference dialog for id " + confId + " from " + fromAddress + ", chatRoom " + chatRoom + ", call " + call);

        mConfService = confService;
        mConfId = confId;
        mFromAddress = fromAddress;
        mChatRoom = chatRoom;
        mCall = call;
        // initComponents runs only after the fields are set, because the overridden getters read
        // mFromAddress and mMetaContact.
        initComponents(false);

        scheduleDismissTimeoutTask();
    }

    private static MetaContact getMetaContact(String fromAddress)
    {
        ProtocolProviderService imProvider = AccountUtils.getImProvider();
        // Without an IM provider or account ID, no contact is found, and the dialog falls back to
        // the raw address and shows no photo or number.
        String accountId = imProvider != null ? imProvider.getAccountID().getAccountUniqueID() : null;

        return accountId != null ? sContactListService.findMetaContactByContact(fromAddress, accountId) : null;
    }

    @Override
    public void okButtonPressed(boolean mouse)
    {
        sLog.user("Conference invite accepted: " + mConfId);

        // The mouse flag is passed on as "Mouse" or "Keyboard" to record how the user answered.
        mConfService.acceptConferenceInvite(mConfId, mFromAddress, mChatRoom, mCall, mouse ? "Mouse" : "Keyboard");
        super.okButtonPressed(mouse);
    }

    @Override
    public void cancelButtonPressed(boolean mouse)
    {
        sLog.user("Conference invite rejected: " + mConfId);

        // Passes false here; the timeout task passes true and gives null in place of the input
        // method.
        mConfService.rejectConferenceInvite(mConfId, mFromAddress, mChatRoom, mCall, false, mouse ? "Mouse" : "Keyboard");
    }

    @Override
    protected String getDescriptionText()
    {
        return CONFERENCE_INVITE_DESCRIPTION;
    }

    @Nullable
    @Override
    protected String getDisplayName()
    {
        // Without a matching contact, the sender address is shown as the name.
        return mMetaContact == null ? mFromAddress : mMetaContact.getDisplayName();
    }

    @Nullable
    @Override
    protected String getPhoneNumber()
    {
        return mMetaContact == null ? null : mMetaContact.getPreferredPhoneNumber();
    }

    @Override
    protected BufferedImageFuture getContactImage()
    {
        BufferedImageFuture image = null;
        if (mMetaContact != null)
        {
            image = mMetaContact.getAvatar(true);
        }

        return image;
    }

    @Override
    public void dispose()
    {
        // mNotifyRunnable stays null until show() runs. Cancelling it also stops the ring through
        // its overridden cancel().
        if (mDismissRunnable != null)
        {
            sLog.debug("Cancelling dismiss runnable");
            mDismissRunnable.cancel();
        }

        if (mNotifyRunnable != null)
        {
            sLog.debug("Cancelling notify runnable");
            mNotifyRunnable.cancel();
        }

        super.dispose();
    }

    @Override
    public void show()
    {
        sLog.debug("Displaying received conference dialog for: " + mConfId);

        // The ring timer is counted from show(), but the dismiss timer has been running since
        // construction.
        NotificationData notificationData = playIncomingConfNotification();
        scheduleNotifyTimeoutTask(notificationData);

        super.show();
    }

    public String getFromAddress()
    {
        return mFromAddress;
    }

    public CallConference getCall()
    {
        return mCall;
    }

    public ChatRoom getChatRoom()
    {
        return mChatRoom;
    }

    /**
     * Plays the incoming conference notification.
     */
    private NotificationData playIncomingConfNotification()
    {
        NotificationData notificationData = null;
        // Without a notification service, the method returns null, and the later stop task does
        // nothing.
        if (sNotificationService != null)
        {
            Map<String, Object> extras = new HashMap<>();

            // Callable checked by the sound handler on each loop: the sound stops once the dialog is no longer visible.
            Callable<Boolean> loopCondition = new Callable<Boolean>()
            {
                @Override
                public Boolean call()
                {
                    return isVisible();
                }
            };
            extras.put("SoundNotificationHandler.loopCondition", loopCondition);

            String notificationType;

            // The sound is chosen once, when the dialog is shown, and is not re-evaluated if a
            // call starts or ends afterwards.
            if (sUiService.getInProgressCalls().isEmpty() && !mConfService.isConferenceJoined())
            {
                sLog.debug("Not in a call or conference, using incoming conf notification");
                notificationType = "IncomingConference";
            }
            else
            {
                sLog.debug("In a call or conference, using call waiting notification");
                // There is already a call or conference in progress, so we want to play a call waiting sound.
                notificationType = "CallWaiting";
            }

            notificationData = sNotificationService.fireNotification(notificationType, "" , "", null, extras);
        }

        return notificationData;
    }


    /**
     * Schedules a {@link CancellableRunnable} to execute after a default delay to reject the
     * conference and dismiss the dialog.
     */
    private void scheduleDismissTimeoutTask()
    {
        mDismissRunnable = new CancellableRunnable()
        {
            @Override
            public void run()
            {
                sLog.info("Dialog timed out for " + mConfId + " from " + mFromAddress);
                // The timeout rejects the invite and then disposes the dialog, which also cancels
                // the ring task and stops the sound.
                mConfService.rejectConferenceInvite(mConfId, mFromAddress, mChatRoom, mCall, true, null);
                dispose();
            }
        };
        // The 300000 ms timeout is 5 minutes from construction, not from when the dialog is shown.
        sThreadingService.schedule("ZoomInviteTimeout-" + mConfId + ":" + mFromAddress, mDismissRunnable, DEFAULT_TIMEOUT);
    }

    /**
     * Schedules a {@link CancellableRunnable} to execute after {@link #NOTIFY_TIMEOUT} to stop the INCOMING_CONFERENCE ring if still playing.
     *
     * @param notification The notification data for the incoming conference notification previously fired. May be null.
     */
    private void scheduleNotifyTimeoutTask(NotificationData notification)
    {
        mNotifyRunnable = new CancellableRunnable()
        {
            @Override
            public void run()
            {
                sLog.debug("Stopping incoming conference notification after timeout");
                stopNotification();
            }

            @Override
            public void cancel()
            {
                // Cancelling stops the sound at once, so a dialog dismissed before the 40000 ms
                // limit (40 s) does not keep ringing.
                sLog.debug("Stopping incoming conference notification on cancel");
                stopNotification();
                super.cancel();
            }

            private void stopNotification()
            {
                if (notification != null)
                {
                    sNotificationService.stopNotification(notification);
                }
            }
        };
        // This task name is the same for every invite, unlike the dismiss task, which includes the
        // conference ID and sender.
        sThreadingService.schedule("ConfNotifyStop", mNotifyRunnable, NOTIFY_TIMEOUT);
    }
}
