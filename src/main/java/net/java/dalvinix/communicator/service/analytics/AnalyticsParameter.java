package net.java.dalvinix.communicator.service.analytics;

/**
 * A parameter attached to an analytics event.
 */
public interface AnalyticsParameter
{
}
