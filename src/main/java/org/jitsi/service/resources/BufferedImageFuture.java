/*
 * An image handle resolved on demand; of() wraps an image that is already loaded.
 */
package org.jitsi.service.resources;

import java.awt.image.BufferedImage;

/**
 * An image that may still be loading.
 */
public interface BufferedImageFuture
{
    /**
     * @return the image, waiting for it if needed
     */
    BufferedImage resolve();

    /**
     * @param image an image
     * @return a future holding the image
     */
    static BufferedImageFuture of(BufferedImage image)
    {
        // The lambda just returns the captured image, so resolve never waits.
        return () -> image;
    }
}
