/*
 * Shows a non-modal dialog that offers to pull to this client a call in progress on another
 * device. openDialog can be called from any thread: it queues the building of the dialog on the
 * Swing event thread. There the dialog is built from localized strings and the call's caller
 * number. Pull logs the call ID and closes the dialog, and Cancel only closes it.
 */
package net.java.dalvinix.communicator.impl.gui.main;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.java.dalvinix.communicator.service.calljump.CallData;
import net.java.dalvinix.communicator.util.Logger;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.resources.ResourceManagementService;

/**
 * Offers the user to pull to this client a call in progress on another
 * device.
 */
public class CallPullButton
{
    private static final Logger sLog = Logger.getLogger(CallPullButton.class);

    /**
     * Opens, on the event dispatch thread, a dialog naming the remote party of
     * the call and offering to pull it.
     *
     * @param callData the call in progress elsewhere
     */
    public void openDialog(CallData callData)
    {
        // Swing components must be made on the event dispatch thread. Each call queues a new
        // dialog, so two calls show two dialogs.
        SwingUtilities.invokeLater(() -> createAndShowDialog(callData));
    }

    /**
     * Builds and shows the call pull dialog.
     *
     * @param callData the call in progress elsewhere
     */
    private void createAndShowDialog(CallData callData)
    {
        ResourceManagementService res = UtilActivator.getResources();
        // false makes the dialog non-modal, so the rest of the UI stays usable while it is open.
        JDialog dialog = new JDialog((JDialog) null,
            res.getI18NString("service.gui.CALL_PULL_TITLE"), false);

        JButton pullButton = new JButton(res.getI18NString("service.gui.CALL_PULL"));
        pullButton.addActionListener(e ->
        {
            sLog.user("Pull clicked for call " + callData.getCallID());
            // dispose releases the dialog's native resources, so a closed dialog is not kept
            // hidden.
            dialog.dispose();
        });
        JButton cancelButton = new JButton(res.getI18NString("service.gui.CANCEL"));
        cancelButton.addActionListener(e -> dialog.dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(pullButton);
        buttons.add(cancelButton);

        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The label is the localized prompt, a space, then the caller number; a null number shows
        // as the text "null".
        panel.add(new JLabel(res.getI18NString("service.gui.CALL_PULL_TEXT")
                             + " " + callData.getCallerNumber()),
                  BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);

        dialog.getContentPane().add(panel);
        // pack runs first so the dialog has its final size before setLocationRelativeTo(null)
        // centres it on the screen.
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }
}
