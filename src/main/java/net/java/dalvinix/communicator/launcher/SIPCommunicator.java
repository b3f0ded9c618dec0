/*
 * Starts the back end. It first writes the WISPA certificate files and publishes their paths and
 * the passphrase as system properties. It then starts an embedded Felix framework whose system
 * bundle runs the listed activators, blocks until the framework stops, and exits.
 * WISPACertificateInfo makes its material once per JVM, so these files pair with the stores that
 * the certificate service hands the WISPA server.
 */
package net.java.dalvinix.communicator.launcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.java.dalvinix.communicator.host.HostActivator;
import net.java.dalvinix.communicator.impl.certificate.CertificateActivator;
import net.java.dalvinix.communicator.impl.certificate.WISPACertificateInfo;
import net.java.dalvinix.communicator.plugin.conference.ConferenceActivator;
import net.java.dalvinix.communicator.plugin.connectionstatedisplayer.ConnectionStateDisplayerActivator;
import net.java.dalvinix.communicator.plugin.helpmenulink.HelpMenuLinkActivator;
import net.java.dalvinix.communicator.plugin.wispa.WISPAActivator;
import net.java.dalvinix.communicator.plugin.wispa.connection.ElectronAPIConnector;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.osgi.framework.Constants;

/**
 * Starts the back end: makes the WISPA certificate material, then runs the plug-ins' activators
 * on the system bundle of an embedded OSGi framework until the framework is stopped.
 */
public class SIPCommunicator
{
    private static final Logger sLog = Logger.getLogger(SIPCommunicator.class);

    public static void main(String[] args) throws Exception
    {
        // Runs before the framework starts, so the three properties already exist when any
        // activator starts.
        setupWispaProperties();

        Map<String, Object> config = new HashMap<>();
        // The activators run on the system bundle itself, so no bundle files are installed.
        config.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP, List.of(
            new HostActivator(),
            new UtilActivator(),
            new CertificateActivator(),
            new WISPAActivator(),
            new HelpMenuLinkActivator(),
            new ConferenceActivator(),
            new ConnectionStateDisplayerActivator()));
        config.put(Constants.FRAMEWORK_STORAGE,
            new File(System.getProperty("java.io.tmpdir"), "communicator-felix-cache").getPath());
        // The cache is wiped the first time the framework initializes in this process, so no
        // bundle state is carried over from an earlier run.
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);

        Felix framework = new Felix(config);
        framework.start();
        sLog.info("Started");

        // 0 waits with no time limit; main blocks here until the framework stops.
        framework.waitForStop(0);
        sLog.info("Stopped");
        // Exits explicitly so that non-daemon threads left behind cannot keep the JVM running.
        System.exit(0);
    }

    /**
     * Writes the WISPA certificate material that the Electron UI needs to files deleted on exit,
     * and sets the properties that pass them to it: the server's certificate (PEM), the client's
     * key store, and its passphrase.
     */
    public static void setupWispaProperties()
    {
        // The material is static, so this instance gives the same key, certificate and password as
        // the instance inside CertificateServiceImpl.
        WISPACertificateInfo certificateInfo = new WISPACertificateInfo();

        try
        {
            Path directory = Files.createTempDirectory("wispa");
            // deleteOnExit deletes in reverse order of registration. The files are registered
            // after the directory, so they go first and the directory is empty when its turn
            // comes.
            directory.toFile().deleteOnExit();

            Path certificate = directory.resolve("server-certificate.pem");
            certificate.toFile().deleteOnExit();
            // PEM is ASCII text, so US-ASCII writes it unchanged.
            Files.write(certificate, certificateInfo.getServerCertificatePem().getBytes(StandardCharsets.US_ASCII));

            Path keyStore = directory.resolve("client-key-store.p12");
            keyStore.toFile().deleteOnExit();

            try (InputStream in = certificateInfo.getClientKeyStoreStream())
            {
                // Files.copy refuses to overwrite; the directory was just created, so the file
                // does not exist yet.
                Files.copy(in, keyStore);
            }

            System.setProperty(ElectronAPIConnector.WISPA_SERVER_CERTIFICATE_PROPERTY, certificate.toString());
            System.setProperty(ElectronAPIConnector.WISPA_CLIENT_KEY_STORE_PROPERTY, keyStore.toString());
            System.setProperty(ElectronAPIConnector.WISPA_CLIENT_PASSPHRASE_PROPERTY, certificateInfo.getStorePassword());

            // Where the UI is started by hand, these are the arguments it needs for secure WISPA.
            sLog.info("WISPA arguments for the Electron UI: --wispa-certificate=" + certificate
                + " --wispa-keystore=" + keyStore + " --wispa-passphrase=" + certificateInfo.getStorePassword());
        }
        catch (IOException e)
        {
            // Everything that can throw comes before the setProperty calls, so on failure none of
            // the three properties is set, and main still starts the framework.
            sLog.error("Cannot write the WISPA certificate files", e);
        }
    }
}
