/*
 * The constructor creates only the empty window and its close handling. initComponents, called
 * later by the subclass, asks the subclass for each part and lays the parts out. Every way of
 * answering ends in one of two abstract methods, with a flag that tells mouse from keyboard.
 * Buttons made with this as their listener reach actionPerformed, which dispatches by component
 * name. Enter and Escape reach root pane actions. The close box is turned into a cancel. The
 * resources and the image loader are static and fetched once, when the class loads.
 */
package net.java.dalvinix.communicator.plugin.desktoputil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import net.java.dalvinix.communicator.service.imageloader.ImageLoaderService;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.ServiceUtils;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.resources.ImageIconFuture;
import org.jitsi.service.resources.ResourceManagementService;

/**
 * Creates an alert dialog: an icon beside a heading and a description, with an OK and a Cancel
 * button below. Subclasses supply the parts and say what the buttons do. The buttons, Enter and
 * Escape, and closing the window all report to {@link #okButtonPressed(boolean)} or
 * {@link #cancelButtonPressed(boolean)}; the dialog stays open until {@link #dispose()} is called.
 */
public abstract class AlertDialogCreator implements ActionListener
{
    private static final Logger sLog = Logger.getLogger(AlertDialogCreator.class);

    /**
     * Fetched once when the class loads and kept for the life of the class.
     */
    protected static final ResourceManagementService resources = UtilActivator.getResources();

    protected static final ImageLoaderService sImageLoaderService =
        ServiceUtils.getService(UtilActivator.bundleContext, ImageLoaderService.class);

    /** The width and height the dialog's icon is scaled within. */
    protected static final int ICON_SIZE = 48;

    /** Names the image resources of this kind of alert, e.g. "conf". */
    protected final String mResourceId;

    /** The dialog made by this creator. */
    protected final JDialog mDialog;

    /**
     * @param title the window title
     * @param resourceId names the image resources of this kind of alert
     */
    protected AlertDialogCreator(String title, String resourceId)
    {
        mResourceId = resourceId;
        mDialog = new JDialog((Window) null, title);
        // Closing the window does nothing by itself. The listener below turns it into a cancel,
        // and the subclass decides whether to dispose.
        mDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        mDialog.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                sLog.user("Alert dialog closed: " + title);
                cancelButtonPressed(true);
            }
        });
    }

    /**
     * Builds the dialog's contents from the subclass's parts. Call it once the fields those parts
     * read are set.
     */
    protected void initComponents()
    {
        // Each part is fetched once here, so later changes to subclass fields do not reach a
        // dialog already built.
        JLabel heading = new JLabel(getHeadingText());
        heading.setFont(heading.getFont().deriveFont(Font.BOLD));

        JPanel textPanel = new TransparentPanel(new BorderLayout(0, 5));
        textPanel.add(heading, BorderLayout.NORTH);
        textPanel.add(createDescriptionComponent(), BorderLayout.CENTER);

        JPanel buttonsPanel = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(createOkButton());
        buttonsPanel.add(createCancelButton());

        ImageIconFuture icon = getIconImage();
        JPanel mainPanel = new TransparentPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // A null icon future leaves an empty label, so the layout keeps the same shape without an
        // image.
        mainPanel.add(new JLabel(icon == null ? null : icon.resolve()), BorderLayout.WEST);
        mainPanel.add(textPanel, BorderLayout.CENTER);
        mainPanel.add(buttonsPanel, BorderLayout.SOUTH);
        mDialog.getContentPane().add(mainPanel);

        // Enter and Escape answer the alert from the keyboard.
        JComponent root = mDialog.getRootPane();
        // WHEN_IN_FOCUSED_WINDOW makes the keys work whichever component inside the dialog has
        // focus.
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "OkButton");
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CancelButton");
        // The action keys match the input map entries above. They share the button names but are
        // separate from the buttons.
        root.getActionMap().put("OkButton", new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // false marks a keyboard answer, letting the subclass tell it apart from a click.
                okButtonPressed(false);
            }
        });
        root.getActionMap().put("CancelButton", new AbstractAction()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                cancelButtonPressed(false);
            }
        });
    }

    /**
     * Makes a button with a localized text and an image, named so that
     * {@link #actionPerformed(ActionEvent)} can tell which it is.
     *
     * @param textRes the resource key of the text
     * @param imageRes the resource key of the image
     * @param name the component name, "OkButton" or "CancelButton" for the alert's own buttons
     * @param listener told when the button is pressed
     */
    protected SIPCommSnakeButton createSIPCommSnakeButton(String textRes, String imageRes, String name, ActionListener listener)
    {
        // The text and image are looked up through the shared resources when the button is
        // created.
        SIPCommSnakeButton button = new SIPCommSnakeButton(resources.getI18NString(textRes), resources.getBufferedImage(imageRes));
        // actionPerformed matches on this name, so a button with any other name is ignored there.
        button.setName(name);
        button.addActionListener(listener);
        return button;
    }

    /**
     * @return a label showing the given description text
     */
    protected JLabel createDescriptionLabel(String text)
    {
        return new JLabel(text);
    }

    /**
     * Passes a press of the alert's OK or Cancel button on, by the button's name.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Expects the event source to be a Component; this listener attached to anything else
        // would fail the cast.
        String name = ((Component) e.getSource()).getName();

        if ("OkButton".equals(name))
        {
            okButtonPressed(true);
        }
        else if ("CancelButton".equals(name))
        {
            cancelButtonPressed(true);
        }
    }

    /**
     * Sizes the dialog, centres it on the screen and shows it.
     */
    public void show()
    {
        // pack runs first so the size is known before the dialog is positioned.
        mDialog.pack();
        mDialog.setLocationRelativeTo(null);
        mDialog.setVisible(true);
    }

    /**
     * Closes the dialog.
     */
    public void dispose()
    {
        // Since the close box only reports a cancel, this is the only way the dialog closes.
        mDialog.dispose();
    }

    /**
     * @return whether the dialog is showing
     */
    public boolean isVisible()
    {
        return mDialog.isVisible();
    }

    /**
     * @param mouse true if pressed with the mouse, false if from the keyboard
     */
    public abstract void okButtonPressed(boolean mouse);

    /**
     * @param mouse true if pressed with the mouse (or the window closed), false if from the
     * keyboard
     */
    public abstract void cancelButtonPressed(boolean mouse);

    protected abstract JButton createOkButton();

    /**
     * The cancel control may be any component, not only a button. It is added to the button row as
     * it is.
     */
    protected abstract JComponent createCancelButton();

    /**
     * Placed in the centre under the heading, so it takes the remaining space beside the icon.
     */
    protected abstract JPanel createDescriptionComponent();

    protected abstract ImageIconFuture getIconImage();

    protected abstract String getHeadingText();

    protected abstract String getDescriptionText();
}
