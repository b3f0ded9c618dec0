/*
 * Records the event type of a fired notification; NotificationService returns it and takes it back
 * to stop that notification.
 */
package net.java.dalvinix.communicator.service.notification;

/**
 * A notification that has been fired.
 */
public class NotificationData
{
    private final String mEventType;

    public NotificationData(String eventType)
    {
        mEventType = eventType;
    }

    public String getEventType()
    {
        return mEventType;
    }
}
