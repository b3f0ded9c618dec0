/*
 * Exposes whether WISPA runs secured and, for that case, the key store and trust store streams
 * along with the password and format needed to load them.
 */
package net.java.dalvinix.communicator.service.certificate;

import java.io.InputStream;

/**
 * Supplies the certificate material for the secure WISPA connection.
 */
public interface CertificateService
{
    boolean getUseSecureWispa();

    InputStream getWispaKeyStore();

    InputStream getWispaTrustStore();

    String getWispaStorePassword();

    String getWispaStoreFormat();
}
