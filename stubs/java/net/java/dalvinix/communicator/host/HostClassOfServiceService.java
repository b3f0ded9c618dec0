// Stand-in for the surrounding communicator's ClassOfServiceService, which
// gets the user's class of service from the CommPortal server. Console
// "cos ..." plays a class of service arriving.
package net.java.dalvinix.communicator.host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.java.dalvinix.communicator.service.commportal.CPCos;
import net.java.dalvinix.communicator.service.commportal.CPCosGetterCallback;
import net.java.dalvinix.communicator.service.commportal.ClassOfServiceService;

/**
 * Hands the latest class of service to every subscriber.
 */
public class HostClassOfServiceService implements ClassOfServiceService
{
    private static final String USAGE =
        "cos [conference] [calljump] [ctd] [ctdremote] [ich=LEVEL] [bcm] [messaging]"
        + "  (a class of service arrives with the named features allowed)";

    /**
     * The feature words of the "cos" command.
     */
    private static final Set<String> FEATURES = Set.of(
        "conference", "calljump", "ctd", "ctdremote", "ich", "bcm", "messaging");

    /**
     * Subscribers, called on every new class of service.
     */
    private final List<CPCosGetterCallback> mCallbacks =
        new CopyOnWriteArrayList<>();

    /**
     * The latest class of service, null until one arrives.
     */
    private volatile CPCos mCos;

    public HostClassOfServiceService()
    {
        HostConsole.addCommand("cos", USAGE, this::onCosCommand);
    }

    @Override
    public void getClassOfService(CPCosGetterCallback callback)
    {
        mCallbacks.add(callback);

        CPCos cos = mCos;
        if (cos != null)
        {
            callback.onCosReceived(cos);
        }
    }

    /**
     * Builds a class of service from the words of the "cos" command and
     * hands it to the subscribers.
     *
     * @param args feature words; "ich=LEVEL" allows ICH at that service level
     */
    private void onCosCommand(String[] args)
    {
        Map<String, String> features = new HashMap<>();
        for (String arg : args)
        {
            String[] parts = arg.split("=", 2);
            if (!FEATURES.contains(parts[0]))
            {
                throw new IllegalArgumentException("Unknown feature " + arg);
            }
            features.put(parts[0], parts.length > 1 ? parts[1] : "");
        }

        CPCos cos = new CPCos(
            new CPCos.SubscribedMashups(features.containsKey("conference"),
                                        features.containsKey("calljump")),
            features.containsKey("ctd"),
            features.containsKey("ctdremote"),
            features.containsKey("ich"),
            features.get("ich"),
            features.containsKey("bcm"),
            features.containsKey("messaging"));
        mCos = cos;
        HostConsole.print("Class of service arrived: " + features.keySet()
                          + " to " + mCallbacks.size() + " subscriber(s)");

        for (CPCosGetterCallback callback : mCallbacks)
        {
            callback.onCosReceived(cos);
        }
    }
}
