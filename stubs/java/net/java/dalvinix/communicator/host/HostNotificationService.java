// Stand-in for the surrounding communicator's NotificationService: prints
// each notification instead of showing it or playing its sound. A sound with
// a loop condition in its extras counts as playing (start and stop printed)
// while that condition holds and until it is stopped.
package net.java.dalvinix.communicator.host;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import net.java.dalvinix.communicator.service.notification.NotificationData;
import net.java.dalvinix.communicator.service.notification.NotificationService;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Prints notifications and keeps looping ones going.
 */
public class HostNotificationService implements NotificationService
{
    private static final Logger sLog =
        Logger.getLogger(HostNotificationService.class);

    /**
     * The extra holding the Callable that says whether a sound keeps looping.
     */
    private static final String LOOP_CONDITION =
        "SoundNotificationHandler.loopCondition";

    /**
     * Milliseconds between checks of the loop condition.
     */
    private static final long LOOP_INTERVAL = 1000;

    /**
     * Notifications still playing.
     */
    private final Set<NotificationData> mPlaying = ConcurrentHashMap.newKeySet();

    @Override
    public NotificationData fireNotification(String eventType,
                                             String messageTitle,
                                             String message,
                                             byte[] icon,
                                             Map<String, Object> extras)
    {
        NotificationData data = new NotificationData(eventType);
        HostConsole.print("Notification " + eventType + " '" + messageTitle
                          + "' '" + message + "'");

        Object loopCondition = extras == null ? null : extras.get(LOOP_CONDITION);
        if (loopCondition instanceof Callable)
        {
            mPlaying.add(data);
            HostConsole.print("Sound " + eventType + " looping");
            Thread loop = new Thread(
                () -> loop(data, (Callable<?>) loopCondition),
                "HostNotification-" + eventType);
            loop.setDaemon(true);
            loop.start();
        }

        return data;
    }

    /**
     * Keeps a sound looping while its condition holds and it is not stopped.
     */
    private void loop(NotificationData data, Callable<?> loopCondition)
    {
        try
        {
            // The sound plays once before the condition is first asked.
            do
            {
                Thread.sleep(LOOP_INTERVAL);
            }
            while (mPlaying.contains(data)
                   && Boolean.TRUE.equals(loopCondition.call()));
        }
        catch (Exception e)
        {
            sLog.error("Loop condition failed", e);
        }

        if (mPlaying.remove(data))
        {
            HostConsole.print("Sound " + data.getEventType()
                              + " stopped: loop condition ended");
        }
    }

    @Override
    public void stopNotification(NotificationData data)
    {
        if (data != null && mPlaying.remove(data))
        {
            HostConsole.print("Sound " + data.getEventType() + " stopped");
        }
    }
}
