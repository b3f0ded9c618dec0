/*
 * Builds image-only buttons with a normal, a rollover and a pressed state. For each state the icon
 * image is used when given and the background image otherwise, and the chosen image is resolved
 * straight away into a Swing icon. The static converter is also used by the dialog, menu item and
 * snake button classes in this package to turn deferred images into icons.
 */
package net.java.dalvinix.communicator.plugin.desktoputil;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.jitsi.service.resources.BufferedImageFuture;

/**
 * A button drawn from images: a background for each of its normal, rollover and pressed states,
 * and optionally an icon image on top for each state.
 */
public class SIPCommButton extends JButton
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates the button. Any image may be null; a missing icon image leaves the background image
     * of that state alone.
     *
     * @param bgImage the background in the normal state
     * @param rolloverImage the background under the mouse
     * @param pressedImage the background while pressed
     * @param iconImage the icon in the normal state
     * @param rolloverIconImage the icon under the mouse
     * @param pressedIconImage the icon while pressed
     */
    public SIPCommButton(BufferedImageFuture bgImage,
                         BufferedImageFuture rolloverImage,
                         BufferedImageFuture pressedImage,
                         BufferedImageFuture iconImage,
                         BufferedImageFuture rolloverIconImage,
                         BufferedImageFuture pressedIconImage)
    {
        // Each state shows one image, not two layered: a given icon image replaces that state's
        // background. If both are null the state's icon is null, and for rollover and pressed
        // Swing then falls back to the normal icon.
        setIcon(toIcon(iconImage != null ? iconImage : bgImage));
        setRolloverIcon(toIcon(rolloverIconImage != null ? rolloverIconImage : rolloverImage));
        setPressedIcon(toIcon(pressedIconImage != null ? pressedIconImage : pressedImage));
        // With no fill, border or focus ring, the button paints only its images.
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
    }

    /**
     * @return the image as an icon, or null if there is none
     */
    static Icon toIcon(BufferedImageFuture image)
    {
        // Resolves at once on the calling thread; a null future and one that resolves to null both
        // give null.
        BufferedImage resolved = image == null ? null : image.resolve();
        return resolved == null ? null : new ImageIcon(resolved);
    }
}
