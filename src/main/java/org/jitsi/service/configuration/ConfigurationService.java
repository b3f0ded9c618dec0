/*
 * Gives the global and per-user configuration scopes as separate property stores.
 */
package org.jitsi.service.configuration;

/**
 * The configuration, in a global and a per-user scope.
 */
public interface ConfigurationService
{
    ScopedConfigurationService global();

    ScopedConfigurationService user();
}
