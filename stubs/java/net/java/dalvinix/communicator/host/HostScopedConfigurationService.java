// Stand-in for one scope (global or user) of the surrounding communicator's
// configuration store. Values are read from a properties file at start and
// kept in memory after; the host console changes them and fires the
// registered PropertyChangeListeners.
package net.java.dalvinix.communicator.host;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jitsi.service.configuration.ScopedConfigurationService;

/**
 * One configuration scope, held in memory.
 */
public class HostScopedConfigurationService implements ScopedConfigurationService
{
    /**
     * The scope name ("global" or "user"), for messages.
     */
    private final String mScopeName;

    /**
     * The values of this scope.
     */
    private final Map<String, String> mValues = new ConcurrentHashMap<>();

    /**
     * Listeners by the property name they watch.
     */
    private final Map<String, List<PropertyChangeListener>> mListeners =
        new ConcurrentHashMap<>();

    /**
     * Creates the scope with its values.
     *
     * @param scopeName "global" or "user"
     * @param values the values read at start
     */
    public HostScopedConfigurationService(String scopeName, Properties values)
    {
        mScopeName = scopeName;
        for (String name : values.stringPropertyNames())
        {
            mValues.put(name, values.getProperty(name).trim());
        }
    }

    @Override
    public String getString(String propertyName)
    {
        return mValues.get(propertyName);
    }

    @Override
    public String getString(String propertyName, String defaultValue)
    {
        String value = mValues.get(propertyName);
        return value == null ? defaultValue : value;
    }

    @Override
    public boolean getBoolean(String propertyName, boolean defaultValue)
    {
        String value = mValues.get(propertyName);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    @Override
    public int getInt(String propertyName, int defaultValue)
    {
        String value = mValues.get(propertyName);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    @Override
    public void removeProperty(String propertyName)
    {
        setValue(propertyName, null);
    }

    @Override
    public void addPropertyChangeListener(String propertyName,
                                          PropertyChangeListener listener)
    {
        mListeners.computeIfAbsent(propertyName,
                                   k -> new CopyOnWriteArrayList<>())
                  .add(listener);
    }

    /**
     * Sets (or, with a null value, removes) a property and tells the
     * listeners of that property when the value changed.
     *
     * @param propertyName the property
     * @param value the new value, null to remove it
     */
    public void setValue(String propertyName, String value)
    {
        String oldValue = value == null ? mValues.remove(propertyName)
                                        : mValues.put(propertyName, value);
        HostConsole.print(mScopeName + " " + propertyName + ": " + oldValue
                          + " -> " + value);

        List<PropertyChangeListener> listeners = mListeners.get(propertyName);
        if (listeners != null)
        {
            PropertyChangeEvent event =
                new PropertyChangeEvent(this, propertyName, oldValue, value);
            for (PropertyChangeListener listener : listeners)
            {
                // PropertyChangeEvent semantics: no event when nothing changed
                if (oldValue == null ? value != null : !oldValue.equals(value))
                {
                    listener.propertyChange(event);
                }
            }
        }
    }
}
