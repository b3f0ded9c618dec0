/*
 * Creates a button with text and an icon resolved from a deferred image at construction; with no
 * image it shows text only.
 */
package net.java.dalvinix.communicator.plugin.desktoputil;

import javax.swing.JButton;

import org.jitsi.service.resources.BufferedImageFuture;

/**
 * A text button with an image beside its text, as used on the alert dialogs.
 */
public class SIPCommSnakeButton extends JButton
{
    private static final long serialVersionUID = 1L;

    /**
     * @param text the button text
     * @param image the image shown beside the text, may be null
     */
    public SIPCommSnakeButton(String text, BufferedImageFuture image)
    {
        super(text, SIPCommButton.toIcon(image));
    }
}
