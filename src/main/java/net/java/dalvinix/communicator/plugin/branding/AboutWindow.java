/*
 * A small dialog built from localized strings, showing the application name above the version
 * text. showAboutWindow makes a fresh window on the event thread on each call, and closing the
 * window disposes it.
 */
package net.java.dalvinix.communicator.plugin.branding;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.resources.ResourceManagementService;

/**
 * The About window: shows the application name and version.
 */
public class AboutWindow extends JDialog
{
    private static final long serialVersionUID = 0L;

    /**
     * Create the About window from the branded strings.
     */
    private AboutWindow()
    {
        ResourceManagementService res = UtilActivator.getResources();
        String appName = res.getI18NString("service.gui.APPLICATION_NAME");

        setTitle(res.getI18NString("plugin.branding.ABOUT_WINDOW_TITLE"));

        // Two rows and one column, with 10 pixels between the rows.
        JPanel panel = new JPanel(new GridLayout(2, 1, 0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
        panel.add(new JLabel(appName, SwingConstants.CENTER));
        panel.add(new JLabel(res.getI18NString("plugin.branding.VERSION"),
                             SwingConstants.CENTER));
        getContentPane().add(panel);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // pack fixes the size here, so setVisible can centre the window by its final size.
        pack();
    }

    /**
     * Shows a new About window on the event dispatch thread.
     */
    public static void showAboutWindow()
    {
        // Each call makes a new window, so two calls show two windows.
        SwingUtilities.invokeLater(() -> new AboutWindow().setVisible(true));
    }

    /**
     * Shows the window centred on the screen, or hides it.
     *
     * @param visible whether to show the window
     */
    @Override
    public void setVisible(boolean visible)
    {
        // Runs on hide as well as show; centring a window that is being hidden has no visible
        // effect.
        setLocationRelativeTo(null);
        super.setVisible(visible);
    }
}
