package org.jitsi.service.configuration;

import java.beans.PropertyChangeListener;

/**
 * The configuration properties of one scope.
 */
public interface ScopedConfigurationService
{
    /**
     * @return the value, or null if unset
     */
    String getString(String propertyName);

    /**
     * @return the value, or defaultValue if unset
     */
    String getString(String propertyName, String defaultValue);

    /**
     * @return the value, or defaultValue if unset
     */
    boolean getBoolean(String propertyName, boolean defaultValue);

    /**
     * @return the value, or defaultValue if unset or not a number
     */
    int getInt(String propertyName, int defaultValue);

    /**
     * Removes the property (telling its listeners).
     */
    void removeProperty(String propertyName);

    /**
     * Adds a listener told when the given property changes.
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
