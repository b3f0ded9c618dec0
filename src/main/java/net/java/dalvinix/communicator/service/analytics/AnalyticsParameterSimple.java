/*
 * Holds one immutable name and value pair as an analytics parameter, with value-based equality so
 * equal pairs match in lists and sets.
 */
package net.java.dalvinix.communicator.service.analytics;

import java.util.Objects;

/**
 * An analytics parameter made of a name and a string value.
 */
public class AnalyticsParameterSimple implements AnalyticsParameter
{
    private final String mName;

    private final String mValue;

    public AnalyticsParameterSimple(String name, String value)
    {
        mName = name;
        mValue = value;
    }

    @Override
    public boolean equals(Object other)
    {
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(other instanceof AnalyticsParameterSimple))
        {
            return false;
        }

        AnalyticsParameterSimple param = (AnalyticsParameterSimple) other;
        // Objects.equals accepts nulls, so two parameters whose name and value are both null
        // compare equal.
        return Objects.equals(mName, param.mName) && Objects.equals(mValue, param.mValue);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(mName, mValue);
    }

    @Override
    public String toString()
    {
        // For example, name "source" and value "menu" print as source=menu, and a null part prints
        // as "null".
        return mName + "=" + mValue;
    }
}
