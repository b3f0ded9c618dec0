/*
 * Registers one CertificateServiceImpl under the CertificateService interface when the framework
 * starts the bundle; stop does nothing, since OSGi drops a bundle's registrations when it stops.
 */
package net.java.dalvinix.communicator.impl.certificate;

import net.java.dalvinix.communicator.service.certificate.CertificateService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers the CertificateService, which the WISPA server reads when it is built.
 */
public class CertificateActivator implements BundleActivator
{
    @Override
    public void start(BundleContext context)
    {
        // Each start makes a new instance, and no service properties are given.
        context.registerService(CertificateService.class, new CertificateServiceImpl(), null);
    }

    @Override
    public void stop(BundleContext context)
    {
    }
}
