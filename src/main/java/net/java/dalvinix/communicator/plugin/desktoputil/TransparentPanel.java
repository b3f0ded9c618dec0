/*
 * Creates panels that skip painting their background by turning off opacity, so whatever lies
 * behind shows through. The no-argument form uses a default flow layout.
 */
package net.java.dalvinix.communicator.plugin.desktoputil;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel that paints no background of its own, so the window behind it shows through.
 */
public class TransparentPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates a transparent panel with a flow layout.
     */
    public TransparentPanel()
    {
        this(new FlowLayout());
    }

    /**
     * Creates a transparent panel with the given layout.
     *
     * @param layout the layout manager of the panel
     */
    public TransparentPanel(LayoutManager layout)
    {
        super(layout);
        setOpaque(false);
    }
}
