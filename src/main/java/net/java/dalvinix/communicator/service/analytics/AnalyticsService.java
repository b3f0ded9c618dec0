package net.java.dalvinix.communicator.service.analytics;

import java.util.List;

/**
 * Records analytics events.
 */
public interface AnalyticsService
{
    /**
     * Records an event with no parameters.
     * @param eventType the event
     */
    void onEvent(AnalyticsEventType eventType);

    /**
     * Records an event with parameters, incrementing the count kept for it.
     * @param eventType the event
     * @param parameters the parameters of the event
     */
    void onEventWithIncrementingCount(AnalyticsEventType eventType,
                                      List<AnalyticsParameter> parameters);
}
