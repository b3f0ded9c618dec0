// Stand-in for the surrounding communicator's ResourceManagementService:
// i18n strings from the classpath's i18n.properties, settings strings from
// settings.properties and images from images/<key>.png
// (src/main/resources).
package net.java.dalvinix.communicator.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.imageio.ImageIO;

import net.java.dalvinix.communicator.util.Logger;

import org.jitsi.service.resources.BufferedImageFuture;
import org.jitsi.service.resources.ResourceManagementService;

/**
 * Resources read from the classpath.
 */
public class HostResourceManagementService implements ResourceManagementService
{
    private static final Logger sLog =
        Logger.getLogger(HostResourceManagementService.class);

    private final Properties mI18nStrings = load("i18n.properties");

    private final Properties mSettingsStrings = load("settings.properties");

    /**
     * Loads a properties file (UTF-8) from the classpath.
     *
     * @param name the resource name
     * @return its properties, empty if it is missing
     */
    private static Properties load(String name)
    {
        Properties properties = new Properties();
        try (InputStream in = HostResourceManagementService.class
                 .getClassLoader().getResourceAsStream(name))
        {
            if (in == null)
            {
                sLog.error("No resource " + name + " on the classpath");
            }
            else
            {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        catch (IOException e)
        {
            sLog.error("Could not read " + name, e);
        }
        return properties;
    }

    @Override
    public String getI18NString(String key)
    {
        return mI18nStrings.getProperty(key);
    }

    @Override
    public String getSettingsString(String key)
    {
        return mSettingsStrings.getProperty(key);
    }

    @Override
    public BufferedImageFuture getBufferedImage(String key)
    {
        URL url = HostResourceManagementService.class.getClassLoader()
            .getResource("images/" + key + ".png");
        if (url == null)
        {
            sLog.warn("No image images/" + key + ".png");
            return null;
        }

        return () ->
        {
            try
            {
                return ImageIO.read(url);
            }
            catch (IOException e)
            {
                sLog.error("Could not read image " + url, e);
                return null;
            }
        };
    }
}
