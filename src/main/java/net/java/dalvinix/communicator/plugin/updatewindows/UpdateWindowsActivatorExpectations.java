/*
 * Stands in for the static service getters of UpdateWindowsActivator in JMockit tests by recording
 * a canned result for each one. The constructor first reads six services from a ServiceMap and
 * then records each getter call to return the matching service. Tests construct it once before
 * exercising code that asks the activator for its services.
 */
package net.java.dalvinix.communicator.plugin.updatewindows;

import mockit.Expectations;

import net.java.dalvinix.communicator.service.browserlauncher.BrowserLauncherService;
import net.java.dalvinix.communicator.service.credentialsstorage.CredentialsStorageService;
import net.java.dalvinix.communicator.service.threading.ThreadingService;
import net.java.dalvinix.communicator.service.update.UpdateService;

import org.jitsi.impl.unittest.ServiceMap;
import org.jitsi.service.configuration.ConfigurationService;
import org.jitsi.service.version.VersionService;

public class UpdateWindowsActivatorExpectations extends Expectations {
    ConfigurationService configService;
    UpdateService updateService;
    CredentialsStorageService credentials;
    VersionService version;
    BrowserLauncherService browserLauncher;
    ThreadingService threading;

    /**
     * Each service is looked up under its interface's simple name, such as "ConfigurationService".
     * A value of the wrong type fails the cast with ClassCastException.
     */
    public UpdateWindowsActivatorExpectations(ServiceMap serviceMap) {
        super(UpdateWindowsActivator.class);

        this.configService = (ConfigurationService) serviceMap.get(ConfigurationService.class.getSimpleName());
        this.updateService = (UpdateService) serviceMap.get(UpdateService.class.getSimpleName());
        this.credentials = (CredentialsStorageService) serviceMap.get(CredentialsStorageService.class.getSimpleName());
        this.version = (VersionService) serviceMap.get(VersionService.class.getSimpleName());
        this.browserLauncher = (BrowserLauncherService) serviceMap.get(BrowserLauncherService.class.getSimpleName());
        this.threading = (ThreadingService) serviceMap.get(ThreadingService.class.getSimpleName());
        {
            // The fields must already be assigned here, because each block reads its field when
            // the expectation is recorded.
            UpdateWindowsActivator.getConfiguration();
            result = this.configService;
            // With minTimes at zero, the call may happen any number of times, including never,
            // without failing verification.
            minTimes = 0;
        }
        {
            UpdateWindowsActivator.getUpdateService();
            result = this.updateService;
            minTimes = 0;
        }
        {
            UpdateWindowsActivator.getCredsService();
            result = this.credentials;
            minTimes = 0;
        }
        {
            UpdateWindowsActivator.getVersionService();
            result = this.version;
            minTimes = 0;
        }
        {
            UpdateWindowsActivator.getBrowserLauncher();
            result = this.browserLauncher;
            minTimes = 0;
        }
        {
            UpdateWindowsActivator.getThreadingService();
            result = this.threading;
            // Like the other five getters, this one returns the same service instance on every
            // call.
            minTimes = 0;
        }
    }

}
