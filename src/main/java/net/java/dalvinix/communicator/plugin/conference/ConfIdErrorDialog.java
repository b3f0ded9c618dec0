/*
 * Shows an error dialog after a conference ID request fails, and offers Retry or Cancel for that
 * conference. The constructor resolves the title and the message from resource keys, so messageId
 * is a key rather than display text, and it keeps the conference. getButtonsPanel replaces the
 * inherited buttons with these two. Each button disposes the dialog and then calls back into the
 * stored Conference: Retry asks for a new ID, and Cancel cancels the conference with false.
 */
package net.java.dalvinix.communicator.plugin.conference;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

import net.java.dalvinix.communicator.plugin.conference.impls.Conference;
import net.java.dalvinix.communicator.plugin.desktoputil.ErrorDialog;
import net.java.dalvinix.communicator.plugin.desktoputil.SIPCommBasicTextButton;
import net.java.dalvinix.communicator.plugin.desktoputil.TransparentPanel;
import net.java.dalvinix.communicator.util.Logger;

import org.jitsi.service.resources.ResourceManagementService;

/**
 * Error dialog that appears when an error occurred trying to request a conference ID.
 */
public class ConfIdErrorDialog extends ErrorDialog
{
    private static final long serialVersionUID = 1L;

    /** The {@link Logger} used by the {@link ConfIdErrorDialog} class and its instances. */
    private static final Logger sLog = Logger.getLogger(ConfIdErrorDialog.class);

    private static final ResourceManagementService sResources = ConferenceActivator.getResources();

    /**
     * Created in getButtonsPanel rather than in the constructor, so these stay null until that
     * method has run.
     */
    private SIPCommBasicTextButton mRetryButton;

    private SIPCommBasicTextButton mCancelButton;

    /** The conference the ID request was for */
    private final Conference mConference;


    public ConfIdErrorDialog(JDialog owner, Conference conf, String messageId)
    {
        super(sResources.getI18NString("service.gui.ERROR"),
                sResources.getI18NString(messageId),
                owner);

        mConference = conf;
        // Logs both the conference's current ID and the message key, which identifies which
        // failure text was shown.
        sLog.info("Creating 'ID error' dialog for conference ID " + mConference.getConfId() + " " + messageId);
    }

    @Override
    protected TransparentPanel getButtonsPanel()
    {
        TransparentPanel buttonsPanel = new TransparentPanel(new BorderLayout());
        mRetryButton = new SIPCommBasicTextButton(sResources.getI18NString("service.gui.RETRY"));
        mRetryButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                sLog.info("Retry conference ID request");
                // Disposing first closes this dialog before the new request starts, so it is not
                // left on screen while the conference handles the retry.
                dispose();
                mConference.requestId();
            }
        });
        buttonsPanel.add(mRetryButton, BorderLayout.LINE_START);

        mCancelButton = new SIPCommBasicTextButton(sResources.getI18NString("service.gui.CANCEL"));
        mCancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                sLog.info("Cancelling conference");
                dispose();
                mConference.cancel(false);
            }
        });
        buttonsPanel.add(mCancelButton, BorderLayout.LINE_END);

        return buttonsPanel;
    }
}
