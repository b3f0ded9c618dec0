/*
 * Answers the certificate service's queries. The secure flag is read from the global configuration
 * on each call. The streams, password and format come from one WISPACertificateInfo, whose
 * material is static and so shared by every instance.
 */
package net.java.dalvinix.communicator.impl.certificate;

import java.io.InputStream;

import net.java.dalvinix.communicator.service.certificate.CertificateService;
import net.java.dalvinix.communicator.util.UtilActivator;

/**
 * Hands the WISPA server the certificate material of this run, and says whether to use it.
 */
public class CertificateServiceImpl implements CertificateService
{
    /** Whether the WISPA link uses TLS; off unless set. */
    private static final String PNAME_SECURE_WISPA = "net.java.dalvinix.communicator.plugin.wispa.SECURE_WISPA";

    private final WISPACertificateInfo mWispaCertificateInfo = new WISPACertificateInfo();

    @Override
    public boolean getUseSecureWispa()
    {
        // An unset property gives false, and a changed value is seen by the next caller.
        return UtilActivator.getConfigurationService().global().getBoolean(PNAME_SECURE_WISPA, false);
    }

    @Override
    public InputStream getWispaKeyStore()
    {
        // Each call returns a new stream over the same bytes, so each caller can read and close
        // its own.
        return mWispaCertificateInfo.getKeyStoreStream();
    }

    @Override
    public InputStream getWispaTrustStore()
    {
        return mWispaCertificateInfo.getTrustStoreStream();
    }

    @Override
    public String getWispaStorePassword()
    {
        return mWispaCertificateInfo.getStorePassword();
    }

    @Override
    public String getWispaStoreFormat()
    {
        return mWispaCertificateInfo.getStoreFormat();
    }
}
