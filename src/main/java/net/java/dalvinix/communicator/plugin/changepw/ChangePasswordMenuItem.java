/*
 * Shows a small dialog whose one button closes it and opens the account settings page through the
 * client's browser service. The owner frame and the modal flag are fixed at construction and
 * reused for every dialog. Each call to showChangePassword builds a new dialog on the Swing event
 * thread rather than keeping one.
 */
package net.java.dalvinix.communicator.plugin.changepw;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.java.dalvinix.communicator.impl.gui.GuiActivator;
import net.java.dalvinix.communicator.service.gui.UrlCreatorEnum;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.resources.ResourceManagementService;

/**
 * Change password service: shows a dialog that sends the user to the
 * CommPortal account page, where the password is changed.
 */
public class ChangePasswordMenuItem implements ChangePasswordService
{
    private static final Logger sLog =
            Logger.getLogger(ChangePasswordMenuItem.class);

    /**
     * The frame that owns the dialog, or null for none.
     */
    private final Frame mParent;

    /**
     * Whether the dialog blocks its owner while open.
     */
    private final boolean mModal;

    /**
     * Create the change password item.
     *
     * @param parent the frame that owns the dialog, or null for none
     * @param modal whether the dialog blocks its owner while open
     */
    public ChangePasswordMenuItem(Frame parent, boolean modal)
    {
        mParent = parent;
        mModal = modal;
    }

    /**
     * Shows the change password dialog on the event dispatch thread.
     */
    @Override
    public void showChangePassword()
    {
        sLog.info("Showing change password dialog");
        // Deferred with invokeLater because Swing components must be built on the event thread and
        // the caller may be on any thread. It also means that a modal dialog's setVisible never
        // blocks the caller.
        SwingUtilities.invokeLater(this::createAndShowDialog);
    }

    /**
     * Builds and shows the dialog; its button opens the account page.
     */
    private void createAndShowDialog()
    {
        // The strings are looked up each time a dialog is built, so each showing uses the
        // resources current at that moment.
        ResourceManagementService res = UtilActivator.getResources();
        JDialog dialog = new JDialog(mParent,
            res.getI18NString("plugin.changepw.TITLE"), mModal);

        JButton openButton =
            new JButton(res.getI18NString("plugin.changepw.OPEN_ACCOUNT_PAGE"));
        openButton.addActionListener(e ->
        {
            sLog.user("Open account page clicked in change password dialog");
            // The dialog, which may be modal, is released before the settings page opens, so it no
            // longer blocks its owner.
            dialog.dispose();
            GuiActivator.getUIService().showBrowserService(UrlCreatorEnum.SETTINGS);
        });

        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(res.getI18NString("plugin.changepw.TEXT")),
                  BorderLayout.CENTER);
        panel.add(openButton, BorderLayout.SOUTH);

        dialog.getContentPane().add(panel);
        dialog.pack();
        // With a null owner this centres the dialog on the screen instead.
        dialog.setLocationRelativeTo(mParent);
        dialog.setVisible(true);
    }
}
