// Stand-in for the surrounding communicator's UIService: the main window
// (with the help menu that plug-ins add items to), the settings window
// (HostConfigurationContainer), the call park window, the bug report window,
// the CommPortal browser pages and the calls in progress. Each window is
// printed, and shown as a small frame where there is a display. Console
// "menu help [N]" lists or clicks help menu items; "call start|end PARTY"
// starts or ends a call.
package net.java.dalvinix.communicator.host;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.java.dalvinix.communicator.service.gui.AbstractPluginComponent;
import net.java.dalvinix.communicator.service.gui.ConfigurationContainer;
import net.java.dalvinix.communicator.service.gui.Container;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.service.gui.UrlCreatorEnum;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceReference;

/**
 * The user interface of the host stand-in.
 */
public class HostUIService implements UIService
{
    private final BundleContext mContext;

    private final HostConfigurationContainer mConfigurationContainer =
        new HostConfigurationContainer();

    /**
     * The calls in progress, by remote party.
     */
    private final Set<String> mCalls = ConcurrentHashMap.newKeySet();

    /**
     * The items plug-ins added to the help menu.
     */
    private final List<JMenuItem> mHelpMenuItems = new ArrayList<>();

    /**
     * The main window's help menu, null without a display.
     */
    private JMenu mHelpMenu;

    /**
     * Creates the UI, shows the main window where there is a display, and
     * adds the help menu items plug-ins register from now on.
     *
     * @param context the system bundle's context
     */
    public HostUIService(BundleContext context)
    {
        mContext = context;

        if (!GraphicsEnvironment.isHeadless())
        {
            SwingUtilities.invokeLater(this::showMainWindow);
        }

        try
        {
            context.addServiceListener(
                this::pluginComponentChanged,
                "(objectClass=" + AbstractPluginComponent.class.getName() + ")");
        }
        catch (InvalidSyntaxException e)
        {
            throw new IllegalStateException(e);
        }

        HostConsole.addCommand(
            "menu",
            "menu help [N]  (list the help menu items, or click item N)",
            this::onMenuCommand);
        HostConsole.addCommand(
            "call",
            "call start|end PARTY  (a call with PARTY starts or ends)",
            this::onCallCommand);
    }

    /**
     * Shows the main window with its help menu.
     */
    private void showMainWindow()
    {
        JFrame frame = new JFrame("Host main window");
        JMenuBar menuBar = new JMenuBar();
        synchronized (mHelpMenuItems)
        {
            mHelpMenu = new JMenu("Help");
            for (JMenuItem item : mHelpMenuItems)
            {
                mHelpMenu.add(item);
            }
        }
        menuBar.add(mHelpMenu);
        frame.setJMenuBar(menuBar);
        frame.add(new JLabel("Stand-in for the communicator's main window"));
        frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * Adds or removes a plug-in component that belongs in the help menu.
     */
    private void pluginComponentChanged(ServiceEvent event)
    {
        ServiceReference<?> ref = event.getServiceReference();
        AbstractPluginComponent component =
            (AbstractPluginComponent) mContext.getService(ref);
        if (component == null
            || !Container.CONTAINER_HELP_MENU.getID().equals(
                   component.getContainer().getID())
            || !(component.getComponent() instanceof JMenuItem))
        {
            return;
        }

        JMenuItem item = (JMenuItem) component.getComponent();
        synchronized (mHelpMenuItems)
        {
            if (event.getType() == ServiceEvent.REGISTERED)
            {
                mHelpMenuItems.add(item);
                HostConsole.print("Help menu item added: " + component.getName());
            }
            else if (event.getType() == ServiceEvent.UNREGISTERING)
            {
                mHelpMenuItems.remove(item);
                HostConsole.print("Help menu item removed: " + component.getName());
            }
        }

        SwingUtilities.invokeLater(() ->
        {
            if (mHelpMenu != null)
            {
                mHelpMenu.removeAll();
                synchronized (mHelpMenuItems)
                {
                    for (JMenuItem menuItem : mHelpMenuItems)
                    {
                        mHelpMenu.add(menuItem);
                    }
                }
            }
        });
    }

    /**
     * "menu help [N]".
     */
    private void onMenuCommand(String[] args)
    {
        if (!args[0].equals("help"))
        {
            throw new IllegalArgumentException("No menu " + args[0]);
        }

        synchronized (mHelpMenuItems)
        {
            if (args.length == 1)
            {
                for (int i = 0; i < mHelpMenuItems.size(); i++)
                {
                    HostConsole.print(i + ": " + mHelpMenuItems.get(i).getText());
                }
                return;
            }

            JMenuItem item = mHelpMenuItems.get(Integer.parseInt(args[1]));
            HostConsole.print("Clicking " + item.getText());
            SwingUtilities.invokeLater(item::doClick);
        }
    }

    /**
     * "call start|end PARTY".
     */
    private void onCallCommand(String[] args)
    {
        if (args[0].equals("start"))
        {
            mCalls.add(args[1]);
        }
        else if (args[0].equals("end"))
        {
            mCalls.remove(args[1]);
        }
        else
        {
            throw new IllegalArgumentException(args[0]);
        }
        HostConsole.print("Calls in progress: " + mCalls);
    }

    /**
     * Prints a window being shown, and shows it where there is a display.
     *
     * @param title the window title
     * @param text what the window says
     */
    static void showWindow(String title, String text)
    {
        HostConsole.print("Window '" + title + "': " + text);

        if (!GraphicsEnvironment.isHeadless())
        {
            SwingUtilities.invokeLater(() ->
            {
                JFrame frame = new JFrame(title);
                frame.add(new JLabel(text));
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.pack();
                frame.setVisible(true);
            });
        }
    }

    @Override
    public void showBugReport()
    {
        showWindow("Report a problem", "Describe the problem and send the logs");
    }

    @Override
    public Collection<?> getInProgressCalls()
    {
        return new ArrayList<>(mCalls);
    }

    @Override
    public ConfigurationContainer getConfigurationContainer()
    {
        return mConfigurationContainer;
    }

    @Override
    public void showCallParkWindow()
    {
        showWindow("Call park", "Call park orbits");
    }

    @Override
    public void showBrowserService(UrlCreatorEnum urlCreator)
    {
        showWindow("CommPortal", "CommPortal " + urlCreator + " page");
    }
}
