package net.java.dalvinix.communicator.service.notification;

import java.util.Map;

/**
 * Plays notifications (sounds, pop-ups) for events.
 */
public interface NotificationService
{
    /**
     * Fires the notification for an event type.
     * @param eventType the event type
     * @param messageTitle the title of a pop-up
     * @param message the text of a pop-up
     * @param icon the icon of a pop-up, or null
     * @param extras extra data, e.g. "SoundNotificationHandler.loopCondition" -> Callable&lt;Boolean&gt;
     * @return the fired notification, or null if none was fired
     */
    NotificationData fireNotification(String eventType,
                                      String messageTitle,
                                      String message,
                                      byte[] icon,
                                      Map<String, Object> extras);

    /**
     * Stops a notification (e.g. a looping sound).
     * @param data the notification
     */
    void stopNotification(NotificationData data);
}
