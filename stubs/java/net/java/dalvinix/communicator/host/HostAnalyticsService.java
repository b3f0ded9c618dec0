// Stand-in for the surrounding communicator's AnalyticsService (the
// analytics server): prints every event it is given.
package net.java.dalvinix.communicator.host;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.java.dalvinix.communicator.service.analytics.AnalyticsEventType;
import net.java.dalvinix.communicator.service.analytics.AnalyticsParameter;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;

/**
 * Prints analytics events, counting those sent with an incrementing count.
 */
public class HostAnalyticsService implements AnalyticsService
{
    /**
     * How often each event was sent with an incrementing count.
     */
    private final Map<AnalyticsEventType, Integer> mCounts =
        new ConcurrentHashMap<>();

    @Override
    public void onEvent(AnalyticsEventType eventType)
    {
        HostConsole.print("Analytics event " + eventType);
    }

    @Override
    public void onEventWithIncrementingCount(AnalyticsEventType eventType,
                                             List<AnalyticsParameter> parameters)
    {
        int count = mCounts.merge(eventType, 1, Integer::sum);
        HostConsole.print("Analytics event " + eventType + " #" + count
                          + " " + parameters);
    }
}
