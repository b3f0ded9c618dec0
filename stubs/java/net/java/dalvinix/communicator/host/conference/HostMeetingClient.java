// Stand-in for the outside meeting client and the meeting server behind it:
// hands out conference IDs and carries invites. Console commands play the
// other parties and the server ("invite", "conference", "noreply",
// "meetingserver"). ID requests and joins fail while the server is down.
package net.java.dalvinix.communicator.host.conference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.java.dalvinix.communicator.host.HostConsole;
import net.java.dalvinix.communicator.plugin.conference.impls.AbstractConferenceServiceImpl;
import net.java.dalvinix.communicator.plugin.conference.impls.MeetingClient;
import net.java.dalvinix.communicator.service.conference.ConferenceService;
import net.java.dalvinix.communicator.util.ServiceUtils;

import org.osgi.framework.BundleContext;

/**
 * The meeting client and server stand-in.
 */
public class HostMeetingClient implements MeetingClient
{
    private final BundleContext mContext;

    /** Whether the meeting server can be reached. */
    private volatile boolean mServerUp = true;

    /** The next conference ID the server hands out. */
    private final AtomicLong mNextId = new AtomicLong(100000001L);

    /** The invites out and not yet answered: conference ID by invitee address. */
    private final Map<String, String> mInvites = new ConcurrentHashMap<>();

    /** The conference the meeting client is in, null if none. */
    private volatile String mCurrentConference;

    /**
     * Registers the stand-in as the MeetingClient service and adds its console commands.
     */
    public HostMeetingClient(BundleContext context)
    {
        mContext = context;
        context.registerService(MeetingClient.class.getName(), this, null);

        HostConsole.addCommand("invite",
            "invite <fromAddress> <confId>  (an invite to a conference arrives)",
            args -> getConferenceService().onInviteReceived(args[1], args[0], null, null));
        HostConsole.addCommand("conference",
            "conference start [address...] | conference end  (the user starts a conference, or the one in the meeting client ends)",
            this::conference);
        HostConsole.addCommand("noreply",
            "noreply <address>...  (invitees' invites time out unanswered)",
            this::noReply);
        HostConsole.addCommand("meetingserver",
            "meetingserver up|down  (the meeting server can or cannot be reached)",
            args ->
            {
                mServerUp = args[0].equals("up");
                HostConsole.print("Meeting server " + (mServerUp ? "up" : "down"));
            });
    }

    private AbstractConferenceServiceImpl getConferenceService()
    {
        return (AbstractConferenceServiceImpl) ServiceUtils.getService(mContext, ConferenceService.class);
    }

    private void conference(String[] args)
    {
        if (args[0].equals("start"))
        {
            getConferenceService().createConference(Arrays.asList(args).subList(1, args.length));
        }
        else if (args[0].equals("end"))
        {
            String confId = mCurrentConference;
            mCurrentConference = null;
            HostConsole.print(confId == null ? "Not in a conference" : "Conference " + confId + " ended");
            if (confId != null)
            {
                getConferenceService().onConferenceEnded(confId);
            }
        }
        else
        {
            throw new IllegalArgumentException(args[0]);
        }
    }

    private void noReply(String[] args)
    {
        Map<String, List<String>> timedOut = new LinkedHashMap<>();

        for (String address : args)
        {
            String confId = mInvites.remove(address);
            if (confId == null)
            {
                HostConsole.print("No invite out to " + address);
            }
            else
            {
                timedOut.computeIfAbsent(confId, k -> new ArrayList<>()).add(address);
            }
        }

        timedOut.forEach((confId, addresses) -> getConferenceService().onNoResponse(confId, addresses));
    }

    @Override
    public String requestId() throws IOException
    {
        if (!mServerUp)
        {
            HostConsole.print("Conference ID request failed: meeting server down");
            throw new IOException("Meeting server unreachable");
        }

        String confId = String.valueOf(mNextId.getAndIncrement());
        HostConsole.print("Meeting server gave conference ID " + confId);
        return confId;
    }

    @Override
    public void invite(String confId, List<String> addresses)
    {
        for (String address : addresses)
        {
            mInvites.put(address, confId);
        }
        HostConsole.print("Invites to conference " + confId + " sent to " + addresses);
    }

    @Override
    public void start(String confId)
    {
        mCurrentConference = confId;
        HostConsole.print("Conference " + confId + " started in the meeting client");
    }

    @Override
    public void join(String confId) throws IOException
    {
        if (!mServerUp)
        {
            HostConsole.print("Joining conference " + confId + " failed: meeting server down");
            throw new IOException("Cannot join conference " + confId);
        }

        mCurrentConference = confId;
        HostConsole.print("Joined conference " + confId + " in the meeting client");
    }

    @Override
    public void leave(String confId)
    {
        if (confId.equals(mCurrentConference))
        {
            mCurrentConference = null;
        }
        mInvites.values().removeIf(confId::equals);
        HostConsole.print("Left conference " + confId);
    }

    @Override
    public void reject(String confId, String fromAddress, boolean timedOut)
    {
        HostConsole.print("Reject of conference " + confId + " sent to " + fromAddress
                          + (timedOut ? " (timed out)" : ""));
    }
}
