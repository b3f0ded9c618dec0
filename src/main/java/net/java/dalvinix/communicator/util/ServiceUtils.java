/*
 * Fetches OSGi services from a bundle context, either at once or through a callback that fires
 * when the service appears. The callback form adds a filtered service listener first and then
 * checks the registry directly. Whichever path finds the service first wins a shared
 * AtomicBoolean, removes the listener and calls back once. The multi-service form counts down one
 * shared AtomicInteger as each single-service callback fires, and calls its own callback when the
 * count reaches zero.
 */
package net.java.dalvinix.communicator.util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;

/**
 * Looks up OSGi services, now or once they are registered.
 */
public class ServiceUtils
{
    /**
     * @return the service registered under the class, or null if there is none
     */
    public static <T> T getService(BundleContext bundleContext, Class<T> serviceClass)
    {
        ServiceReference<T> ref = bundleContext.getServiceReference(serviceClass);
        // A null reference means no service is registered under the class.
        return (ref == null) ? null : bundleContext.getService(ref);
    }

    /**
     * Gives the service to the callback once it is registered: now if it already is.
     */
    public static <T> void getService(final BundleContext bundleContext,
                                      final Class<T> serviceClass,
                                      final ServiceCallback<T> callback)
    {
        // The listener and the direct check share this flag, so only the first of them to see the
        // service calls back.
        final AtomicBoolean called = new AtomicBoolean(false);

        // Listen before checking, so that a service registered in between is not missed.
        ServiceListener listener = new ServiceListener()
        {
            @Override
            public void serviceChanged(ServiceEvent event)
            {
                if (event.getType() == ServiceEvent.REGISTERED)
                {
                    callIfRegistered(bundleContext, serviceClass, callback, called, this);
                }
            }
        };

        try
        {
            // The filter matches objectClass against the class name, so the listener hears only
            // events for this service type.
            bundleContext.addServiceListener(listener, "(" + Constants.OBJECTCLASS + "=" + serviceClass.getName() + ")");
        }
        catch (InvalidSyntaxException e)
        {
            // A class name makes a valid filter.
            throw new IllegalArgumentException(e);
        }

        // This covers a service registered before the listener was added. If the service is
        // absent, the listener calls back on a later REGISTERED event.
        callIfRegistered(bundleContext, serviceClass, callback, called, listener);
    }

    /**
     * Calls the callback once, when all the services are registered: now if they already are.
     */
    public static void getServices(final BundleContext bundleContext,
                                   final Class<?>[] serviceClasses,
                                   final MultiServiceCallback callback)
    {
        // The count starts at the number of classes. With an empty array it is already zero, the
        // loop never runs and the callback is never called.
        final AtomicInteger remaining = new AtomicInteger(serviceClasses.length);

        for (Class<?> serviceClass : serviceClasses)
        {
            getService(bundleContext, serviceClass, service ->
            {
                // Each per-class callback fires at most once, so the count reaches zero once, when
                // the last service arrives. For example, with 3 classes it reaches 0 on the third
                // callback.
                if (remaining.decrementAndGet() == 0)
                {
                    callback.onServicesRegistered();
                }
            });
        }
    }

    private static <T> void callIfRegistered(BundleContext bundleContext,
                                             Class<T> serviceClass,
                                             ServiceCallback<T> callback,
                                             AtomicBoolean called,
                                             ServiceListener listener)
    {
        T service = getService(bundleContext, serviceClass);

        // compareAndSet lets only one caller through, even if the listener and the direct check
        // find the service at the same time.
        if (service != null && called.compareAndSet(false, true))
        {
            // Removing the listener before calling back stops later REGISTERED events from
            // reaching this callback.
            bundleContext.removeServiceListener(listener);
            callback.onServiceRegistered(service);
        }
    }

    /**
     * Receives a service once it is registered.
     */
    public interface ServiceCallback<T>
    {
        void onServiceRegistered(T service);
    }

    /**
     * Told once all the asked-for services are registered.
     */
    public interface MultiServiceCallback
    {
        void onServicesRegistered();
    }
}
