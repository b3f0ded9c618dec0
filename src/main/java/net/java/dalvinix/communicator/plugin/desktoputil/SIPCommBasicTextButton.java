/*
 * Wraps a standard Swing button built from text alone, adding no behaviour of its own.
 */
package net.java.dalvinix.communicator.plugin.desktoputil;

import javax.swing.JButton;

/**
 * A plain button showing only text.
 */
public class SIPCommBasicTextButton extends JButton
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates a button with the given text.
     *
     * @param text the button text
     */
    public SIPCommBasicTextButton(String text)
    {
        super(text);
    }
}
