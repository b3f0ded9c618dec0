/*
 * A JPanel with a layout that is made non-opaque, so its parent shows through it.
 */
package org.jitsi.util.swing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel that paints no background of its own.
 */
public class TransparentPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    public TransparentPanel(LayoutManager layout)
    {
        super(layout);
        // A non-opaque panel skips filling its own background when painted.
        setOpaque(false);
    }
}
