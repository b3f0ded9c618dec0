// Stand-in for the surrounding communicator's settings window
// (ConfigurationContainer): prints when it is shown or hidden and which tab
// is selected, and shows a small frame where there is a display.
package net.java.dalvinix.communicator.host;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.java.dalvinix.communicator.service.gui.ConfigurationContainer;

/**
 * The settings window of the host stand-in.
 */
public class HostConfigurationContainer implements ConfigurationContainer
{
    /**
     * The title of the selected tab.
     */
    private volatile String mSelected = "";

    /**
     * The window, null until first shown on a display.
     */
    private JFrame mFrame;

    private JLabel mLabel;

    @Override
    public void setVisible(boolean visible)
    {
        HostConsole.print("Settings window " + (visible ? "shown" : "hidden")
                          + ", tab '" + mSelected + "'");
        if (!GraphicsEnvironment.isHeadless())
        {
            SwingUtilities.invokeLater(() ->
            {
                if (mFrame == null)
                {
                    mFrame = new JFrame("Settings");
                    mLabel = new JLabel();
                    mFrame.add(mLabel);
                    mFrame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                }
                mLabel.setText("Tab: " + mSelected);
                mFrame.pack();
                mFrame.setVisible(visible);
            });
        }
    }

    @Override
    public void setSelected(String title)
    {
        mSelected = title;
        HostConsole.print("Settings tab '" + title + "' selected");
        if (!GraphicsEnvironment.isHeadless())
        {
            SwingUtilities.invokeLater(() ->
            {
                if (mLabel != null)
                {
                    mLabel.setText("Tab: " + title);
                    mFrame.pack();
                }
            });
        }
    }
}
