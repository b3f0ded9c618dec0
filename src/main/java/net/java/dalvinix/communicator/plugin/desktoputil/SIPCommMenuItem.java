/*
 * Creates a menu item whose icon is resolved from the deferred image at construction; a missing
 * image leaves a text-only item.
 */
package net.java.dalvinix.communicator.plugin.desktoputil;

import javax.swing.JMenuItem;

import org.jitsi.service.resources.BufferedImageFuture;

/**
 * A menu item with text and an optional icon.
 */
public class SIPCommMenuItem extends JMenuItem
{
    private static final long serialVersionUID = 1L;

    /**
     * @param text the item text
     * @param icon the icon beside the text, may be null
     */
    public SIPCommMenuItem(String text, BufferedImageFuture icon)
    {
        super(text, SIPCommButton.toIcon(icon));
    }
}
