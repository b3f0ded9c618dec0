/*
 * Looks up localized text, settings text and images by key; an image lookup may return null.
 */
package org.jitsi.service.resources;

/**
 * Gives the i18n strings, settings strings and images.
 */
public interface ResourceManagementService
{
    String getI18NString(String key);

    String getSettingsString(String key);

    /**
     * @return the image, or null if there is none with this key
     */
    BufferedImageFuture getBufferedImage(String key);
}
