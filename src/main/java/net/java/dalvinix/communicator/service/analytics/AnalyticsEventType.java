/*
 * Lists the event kinds that AnalyticsService.onEvent and onEventWithIncrementingCount accept.
 */
package net.java.dalvinix.communicator.service.analytics;

/**
 * The events reported to the analytics service.
 */
public enum AnalyticsEventType
{
    HELP_OPENED,
    ELECTRON_DOWN,
    OPENING_SETTINGS,
    THIRD_PARTY_INTEGRATION_LAUNCHED
}
