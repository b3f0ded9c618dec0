// Stand-in for the surrounding communicator's AnalyticsService (the
// analytics server): prints every event it is given.
package net.java.dalvinix.communicator.host;

import java.util.List;

import net.java.dalvinix.communicator.service.analytics.AnalyticsEventType;
import net.java.dalvinix.communicator.service.analytics.AnalyticsParameter;
import net.java.dalvinix.communicator.service.analytics.AnalyticsService;

/**
 * Prints analytics events.
 */
public class HostAnalyticsService implements AnalyticsService
{
    @Override
    public void onEvent(AnalyticsEventType eventType)
    {
        HostConsole.print("Analytics event " + eventType);
    }

    @Override
    public void onEventWithIncrementingCount(AnalyticsEventType eventType,
                                             List<AnalyticsParameter> parameters)
    {
        HostConsole.print("Analytics event " + eventType + " " + parameters);
    }
}
