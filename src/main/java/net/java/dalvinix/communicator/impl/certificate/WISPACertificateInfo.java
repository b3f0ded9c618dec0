/*
 * Makes the WISPA key material once, in the static initializer when the class is first used, and
 * keeps it in static fields. Instances only give access to those fields, so every instance hands
 * out the same keys, certificates and password. Two RSA key pairs are made and each gets a
 * self-signed certificate. From them come three PKCS12 stores: the server's key, the client
 * certificate as the server's only trusted entry, and the client's key. The server certificate is
 * also kept as PEM text.
 */
package net.java.dalvinix.communicator.impl.certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The certificate material of the secure WISPA link, made once per run and shared by every
 * instance: the server's key store and trust store, and for the Electron UI the server's
 * certificate and a key store holding the client's key. The server certificate names
 * IP:127.0.0.1, the only address the UI connects to.
 */
public class WISPACertificateInfo
{
    private static final String STORE_FORMAT = "PKCS12";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the leading long keeps the later 3650-day product from
     * overflowing an int.
     */
    private static final long ONE_DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * 130 random bits printed in base 32, at most 26 digits at 5 bits each. It is new on every
     * run, so stores written in one run cannot be opened with another run's password.
     */
    private static final String PASSWORD = new BigInteger(130, new SecureRandom()).toString(32);

    private static final byte[] KEY_STORE;

    private static final byte[] TRUST_STORE;

    private static final byte[] CLIENT_KEY_STORE;

    private static final String SERVER_CERTIFICATE_PEM;

    static
    {
        try
        {
            // One 2048-bit RSA generator makes both pairs, server first and then client.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair serverKeys = generator.generateKeyPair();
            KeyPair clientKeys = generator.generateKeyPair();
            X509Certificate serverCertificate = certify(serverKeys, "CN=127.0.0.1");
            X509Certificate clientCertificate = certify(clientKeys, "CN=WISPA client");

            KEY_STORE = store(serverKeys, serverCertificate);
            // A null key pair makes store write a certificate-only entry, so the trust store holds
            // the client certificate and no private key.
            TRUST_STORE = store(null, clientCertificate);
            CLIENT_KEY_STORE = store(clientKeys, clientCertificate);

            StringWriter pem = new StringWriter();

            // try-with-resources closes the writer, which flushes the PEM into the StringWriter
            // before it is read.
            try (JcaPEMWriter writer = new JcaPEMWriter(pem))
            {
                writer.writeObject(serverCertificate);
            }

            SERVER_CERTIFICATE_PEM = pem.toString();
        }
        catch (GeneralSecurityException | IOException | OperatorCreationException e)
        {
            // A failure here fails class initialization: the first use throws
            // ExceptionInInitializerError and later uses throw NoClassDefFoundError.
            throw new IllegalStateException("Cannot make the WISPA certificates", e);
        }
    }

    /**
     * @return a self-signed certificate for the keys, valid for ten years, with SAN IP:127.0.0.1
     */
    private static X509Certificate certify(KeyPair keys, String subject)
        throws GeneralSecurityException, IOException, OperatorCreationException
    {
        X500Name name = new X500Name(subject);
        // The current time in ms is used both as the serial number and as the base of the validity
        // period.
        long now = System.currentTimeMillis();
        // The certificate is valid from one day before now, so a peer whose clock is up to a day
        // behind still accepts it. It ends 3650 days later: 3650 * 86,400,000 = 315,360,000,000
        // ms. The subject is also the issuer.
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
            name, BigInteger.valueOf(now), new Date(now - ONE_DAY_MS), new Date(now + 3650 * ONE_DAY_MS),
            name, keys.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false,
            new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));

        // The certificate is signed with the pair's own private key, which makes it self-signed.
        return new JcaX509CertificateConverter().getCertificate(
            builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    /**
     * @return a store holding the keys with their certificate, or the certificate alone as
     * trusted if keys is null
     */
    private static byte[] store(KeyPair keys, X509Certificate certificate)
        throws GeneralSecurityException, IOException
    {
        KeyStore store = KeyStore.getInstance(STORE_FORMAT);
        // Loading from null creates an empty store; a KeyStore must be loaded before entries can
        // be set.
        store.load(null, null);

        if (keys == null)
        {
            store.setCertificateEntry("wispa", certificate);
        }
        else
        {
            // The key entry is protected by the same PASSWORD as the store, so one password opens
            // both.
            store.setKeyEntry("wispa", keys.getPrivate(), PASSWORD.toCharArray(), new Certificate[] {certificate});
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, PASSWORD.toCharArray());

        return out.toByteArray();
    }

    /**
     * @return the server's key and certificate
     */
    public InputStream getKeyStoreStream()
    {
        // A new stream over the shared bytes on each call, so callers never share a read position.
        return new ByteArrayInputStream(KEY_STORE);
    }

    /**
     * @return the client certificate that the server trusts
     */
    public InputStream getTrustStoreStream()
    {
        return new ByteArrayInputStream(TRUST_STORE);
    }

    /**
     * @return the client's key and certificate, for the Electron UI
     */
    public InputStream getClientKeyStoreStream()
    {
        return new ByteArrayInputStream(CLIENT_KEY_STORE);
    }

    /**
     * @return the server's certificate in PEM, for the Electron UI to trust
     */
    public String getServerCertificatePem()
    {
        return SERVER_CERTIFICATE_PEM;
    }

    /**
     * @return the password of every store and key
     */
    public String getStorePassword()
    {
        return PASSWORD;
    }

    public String getStoreFormat()
    {
        return STORE_FORMAT;
    }
}
