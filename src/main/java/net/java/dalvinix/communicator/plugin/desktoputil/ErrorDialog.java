/*
 * Builds and shows a dialog that reports an error, warning or location problem. The constructors
 * pick the owner and then run one shared builder. The builder lays out an icon chosen by the type,
 * the wrapped message text and a bottom button row. The button row comes from an overridable
 * method, so subclasses can add buttons, and content around the protected message panel and HTML
 * pane. The OK button is wired back to the dialog itself, whose action handler logs the press and
 * disposes it. Callers show it with showDialog, which packs and centres it first.
 */
package net.java.dalvinix.communicator.plugin.desktoputil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.resources.ResourceManagementService;

/**
 * A dialog showing an error or warning: an icon for its type, the message, and a button row that
 * by default holds only the OK button, which closes the dialog.
 */
public class ErrorDialog extends JDialog implements ActionListener, HyperlinkListener
{
    private static final long serialVersionUID = 1L;

    private static final Logger sLog = Logger.getLogger(ErrorDialog.class);

    /**
     * The kind of problem shown, which picks the dialog's icon.
     */
    public enum ErrorType
    {
        /**
         * Each constant carries the resource key of its icon. The builder resolves that key
         * through the resource service, and an image that resolves to nothing leaves the icon
         * label empty.
         */
        ERROR("service.gui.icons.ERROR_ICON"),
        WARNING("service.gui.icons.WARNING_ICON"),
        LOCATION("service.gui.icons.LOCATION_ICON");

        private final String mIconKey;

        ErrorType(String iconKey)
        {
            mIconKey = iconKey;
        }
    }

    /** The width the message panes are wrapped to. */
    protected static final int MAX_MSG_PANE_WIDTH = 340;

    /** The height the message panes may take at most. */
    protected static final int MAX_MSG_PANE_HEIGHT = 800;

    /** The button that closes the dialog; subclasses may place it in their own button row. */
    protected JButton okButton;

    /** An HTML pane that subclasses can fill and add to {@link #infoMessagePanel}. */
    protected final JEditorPane htmlMsgEditorPane = new JEditorPane("text/html", "");

    /** Holds the message in its centre; subclasses add more around it. */
    protected final JPanel infoMessagePanel = new TransparentPanel(new BorderLayout(0, 10));

    /**
     * Creates an error dialog without owner.
     */
    public ErrorDialog(String title, String message)
    {
        // The cast picks the Window constructor over the JDialog one, since a bare null would fit
        // both. The result is an unowned ERROR dialog with the localized OK text.
        this((Window) null, title, message, ErrorType.ERROR);
    }

    /**
     * Creates an error dialog owned by another dialog.
     */
    public ErrorDialog(String title, String message, JDialog owner)
    {
        // The owning dialog keeps this one above it; the type is always ERROR and the button text
        // is the localized OK.
        super(owner);
        init(title, message, ErrorType.ERROR, null);
    }

    /**
     * Creates a dialog of the given type.
     */
    public ErrorDialog(Window owner, String title, String message, ErrorType type)
    {
        this(owner, title, message, type, null);
    }

    /**
     * Creates a dialog of the given type whose OK button shows the given text.
     *
     * @param okButtonText the text of the OK button, null for the localized "OK"
     */
    public ErrorDialog(Window owner, String title, String message, ErrorType type, String okButtonText)
    {
        super(owner);
        init(title, message, type, okButtonText);
    }

    /**
     * Builds the dialog. The button row comes from {@link #getButtonsPanel()}, which runs here,
     * before any subclass constructor body, and finds {@link #okButton} already made.
     */
    private void init(String title, String message, ErrorType type, String okButtonText)
    {
        // Both title and message go to the info log every time a dialog is built.
        sLog.info("Creating error dialog: " + title + ": " + message);
        ResourceManagementService resources = UtilActivator.getResources();

        setTitle(title);
        // Closing through the window frame disposes the dialog just as OK does, so either way its
        // resources are released.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // A null text falls back to the localized service.gui.OK string. The button must exist
        // before getButtonsPanel is called further down, because that method places it.
        okButton = new JButton(okButtonText != null ? okButtonText : resources.getI18NString("service.gui.OK"));
        okButton.addActionListener(this);

        JTextArea messageArea = new JTextArea(message);
        messageArea.setEditable(false);
        messageArea.setOpaque(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        // Setting the width first lets the preferred height be computed for the wrapped text.
        messageArea.setSize(new Dimension(MAX_MSG_PANE_WIDTH, MAX_MSG_PANE_HEIGHT));
        // Pins the width to 340 so the layout cannot widen the area to the length of its longest
        // unwrapped line. Only the height follows the text, growing with the number of wrapped
        // lines.
        messageArea.setPreferredSize(new Dimension(MAX_MSG_PANE_WIDTH, messageArea.getPreferredSize().height));
        infoMessagePanel.add(messageArea, BorderLayout.CENTER);

        JPanel mainPanel = new TransparentPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The type's icon sits to the left of the message, the message fills the centre and the
        // buttons go below it.
        mainPanel.add(new JLabel(SIPCommButton.toIcon(resources.getBufferedImage(type.mIconKey))), BorderLayout.WEST);
        mainPanel.add(infoMessagePanel, BorderLayout.CENTER);
        // An override also runs before the subclass's own field initializers, so any field the
        // subclass declares is still null or zero when read here.
        mainPanel.add(getButtonsPanel(), BorderLayout.SOUTH);
        getContentPane().add(mainPanel);
    }

    /**
     * @return the row of buttons at the bottom of the dialog; by default the OK button alone
     */
    protected TransparentPanel getButtonsPanel()
    {
        TransparentPanel buttonsPanel = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonsPanel.add(okButton);
        return buttonsPanel;
    }

    /**
     * Sizes the dialog to its contents, centres it on the screen and shows it. A modal dialog
     * returns only once closed.
     */
    public void showDialog()
    {
        // pack comes first so the size used for centring is the final one; a null relative
        // component centres the dialog on the screen.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Closes the dialog when the OK button is pressed.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        sLog.user("OK pressed on error dialog: " + getTitle());
        dispose();
    }

    /**
     * Links are not followed here: only subclasses that put links in {@link #htmlMsgEditorPane}
     * listen for them, and they override this.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
    }
}
