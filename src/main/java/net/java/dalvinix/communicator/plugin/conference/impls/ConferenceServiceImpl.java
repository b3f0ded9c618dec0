/*
 * Decides the conference features from two sources. The first is the meeting client, looked up on
 * each use. The second is the conferencing flag from the class of service, which arrives through a
 * callback once that service is found. Hosting stays off until the callback runs.
 */
package net.java.dalvinix.communicator.plugin.conference.impls;

import net.java.dalvinix.communicator.service.commportal.ClassOfServiceService;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.osgi.framework.BundleContext;

/**
 * The conference service on the meeting client registered as a {@link MeetingClient} service.
 * Joining needs only the client; hosting also needs conferencing in the user's class of service.
 */
public class ConferenceServiceImpl extends AbstractConferenceServiceImpl
{
    private static final Logger sLog = Logger.getLogger(ConferenceServiceImpl.class);

    private final BundleContext mContext;

    /** Whether the user's class of service allows conferences; false until one arrives. */
    private volatile boolean mConferenceAllowed;

    public ConferenceServiceImpl(BundleContext context)
    {
        mContext = context;
        ServiceUtils.getService(context, ClassOfServiceService.class,
            cosService -> cosService.getClassOfService(cos ->
            {
                mConferenceAllowed = cos.getSubscribedMashups().isConferenceAllowed();
                sLog.info("Class of service received, conference allowed: " + mConferenceAllowed);
            }));
    }

    @Override
    protected MeetingClient getMeetingClient()
    {
        // Looked up on each call, so it is null whenever no MeetingClient is registered, which
        // turns both features off.
        return ServiceUtils.getService(mContext, MeetingClient.class);
    }

    @Override
    public boolean isFullServiceEnabled()
    {
        // The cheap flag is checked first, so the service lookup is skipped while conferencing is
        // not allowed.
        return mConferenceAllowed && isJoinEnabled();
    }

    @Override
    public boolean isJoinEnabled()
    {
        return getMeetingClient() != null;
    }
}
