/*
 * Turns a deferred image into a deferred icon scaled to fit a box, keeping the aspect ratio.
 */
package net.java.dalvinix.communicator.plugin.desktoputil;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.jitsi.service.resources.BufferedImageFuture;
import org.jitsi.service.resources.ImageIconFuture;

/**
 * Image helpers for the desktop UI.
 */
public class ImageUtils
{
    /**
     * Scales an image, keeping its aspect ratio, so that it fits within the given bounds. The
     * image is resolved and scaled only when the returned icon is resolved.
     *
     * @param image the image to scale; null gives null
     * @param width the largest width
     * @param height the largest height
     * @return the scaled icon, or null if there is no image
     */
    public static ImageIconFuture scaleIconWithinBounds(BufferedImageFuture image, int width, int height)
    {
        if (image == null)
        {
            return null;
        }

        // Nothing is resolved yet: the lambda runs only when the caller resolves the returned
        // icon, and a source that resolves to null then gives null.
        return () ->
        {
            BufferedImage original = image.resolve();
            if (original == null)
            {
                return null;
            }

            // The smaller ratio wins, so a 96x48 image in a 48x48 box becomes 48x24.
            double scale = Math.min((double) width / original.getWidth(),
                                    (double) height / original.getHeight());
            // Images smaller than the box are enlarged too, e.g. 24x24 in 48x48 gives scale 2 and
            // 48x48. The floor of 1 stops a thin image collapsing: 1000x2 in 48x48 gives scale
            // 0.048, a width of 48 and a height that rounds to 0 and is raised to 1.
            int scaledWidth = Math.max(1, (int) Math.round(original.getWidth() * scale));
            int scaledHeight = Math.max(1, (int) Math.round(original.getHeight() * scale));

            return new ImageIcon(original.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_SMOOTH));
        };
    }
}
