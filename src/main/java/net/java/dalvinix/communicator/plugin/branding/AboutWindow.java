package net.java.dalvinix.communicator.plugin.branding;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.resources.ResourceManagementService;

/**
 * The About window: shows the application name and version.
 */
public class AboutWindow extends JDialog
{
    private static final long serialVersionUID = 0L;

    private static final Logger sLog = Logger.getLogger(AboutWindow.class);

    /**
     * The window shown last, reused while it exists; used on the event
     * dispatch thread only.
     */
    private static AboutWindow sAboutWindow;

    /**
     * Create the About window from the branded strings.
     */
    private AboutWindow()
    {
        ResourceManagementService res = UtilActivator.getResources();
        String appName = res.getI18NString("service.gui.APPLICATION_NAME");

        setTitle(res.getI18NString("plugin.branding.ABOUT_WINDOW_TITLE"));

        JPanel panel = new JPanel(new GridLayout(2, 1, 0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
        panel.add(new JLabel(appName, SwingConstants.CENTER));
        panel.add(new JLabel(res.getI18NString("plugin.branding.VERSION"),
                             SwingConstants.CENTER));
        getContentPane().add(panel);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Shows the About window on the event dispatch thread, creating it if
     * none is open.
     */
    public static void showAboutWindow()
    {
        SwingUtilities.invokeLater(() ->
        {
            if (sAboutWindow == null || !sAboutWindow.isDisplayable())
            {
                sAboutWindow = new AboutWindow();
            }

            sAboutWindow.setVisible(true);
        });
    }

    /**
     * Shows the window centred on the screen and in front, or hides it.
     *
     * @param visible whether to show the window
     */
    @Override
    public void setVisible(boolean visible)
    {
        sLog.debug("About window visible: " + visible);
        if (visible)
        {
            setLocationRelativeTo(null);
        }

        super.setVisible(visible);

        if (visible)
        {
            toFront();
        }
    }
}
