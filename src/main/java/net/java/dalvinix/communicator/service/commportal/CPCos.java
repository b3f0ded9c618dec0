/*
 * Holds an immutable class-of-service snapshot from CommPortal: feature flags, the ICH service
 * level and a nested SubscribedMashups with the conference and call-jump permissions. Callers
 * receive it through CPCosGetterCallback.onCosReceived and read it only through getters. Nothing
 * changes after construction, so each new class of service arrives as a new object, and a callback
 * must replace its old reference to see the update.
 */
package net.java.dalvinix.communicator.service.commportal;

/**
 * The user's class of service, as given by CommPortal.
 */
public class CPCos
{
    /**
     * The constructor does not check for null, and getSubscribedMashups returns this field exactly
     * as it was given, so callers that might receive null must test it before calling
     * isConferenceAllowed or isCallJumpAllowed.
     */
    private final SubscribedMashups mSubscribedMashups;

    private final boolean mClickToDialEnabled;

    private final boolean mClickToDialRemoteEnabled;

    private final boolean mIchAllowed;

    /**
     * A free-form string stored next to mIchAllowed; nothing here makes the two agree, so a level
     * may be set while ICH is not allowed.
     */
    private final String mIchServiceLevel;

    private final boolean mBCMSubscribed;

    private final boolean mMessagingAllowed;

    public CPCos(SubscribedMashups mashups,
                 boolean clickToDialEnabled,
                 boolean clickToDialRemoteEnabled,
                 boolean ichAllowed,
                 String ichServiceLevel,
                 boolean bcmSubscribed,
                 boolean messagingAllowed)
    {
        mSubscribedMashups = mashups;
        mClickToDialEnabled = clickToDialEnabled;
        mClickToDialRemoteEnabled = clickToDialRemoteEnabled;
        mIchAllowed = ichAllowed;
        mIchServiceLevel = ichServiceLevel;
        mBCMSubscribed = bcmSubscribed;
        mMessagingAllowed = messagingAllowed;
    }

    public SubscribedMashups getSubscribedMashups()
    {
        return mSubscribedMashups;
    }

    public boolean getClickToDialEnabled()
    {
        return mClickToDialEnabled;
    }

    public boolean getClickToDialRemoteEnabled()
    {
        return mClickToDialRemoteEnabled;
    }

    public boolean getIchAllowed()
    {
        return mIchAllowed;
    }

    public String getIchServiceLevel()
    {
        return mIchServiceLevel;
    }

    public boolean getBCMSubscribed()
    {
        return mBCMSubscribed;
    }

    public boolean getMessagingAllowed()
    {
        return mMessagingAllowed;
    }

    /**
     * The mashups (extra services) the user subscribes to.
     */
    public static class SubscribedMashups
    {
        /**
         * The conference and call-jump permissions are kept here rather than among the outer
         * flags, so callers reach them through getSubscribedMashups().
         */
        private final boolean mConferenceAllowed;

        private final boolean mCallJumpAllowed;

        public SubscribedMashups(boolean conferenceAllowed, boolean callJumpAllowed)
        {
            mConferenceAllowed = conferenceAllowed;
            mCallJumpAllowed = callJumpAllowed;
        }

        public boolean isConferenceAllowed()
        {
            return mConferenceAllowed;
        }

        public boolean isCallJumpAllowed()
        {
            return mCallJumpAllowed;
        }
    }
}
