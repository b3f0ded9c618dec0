/*
 * Warns that joining a conference failed and lets the user retry or give up. The constructor
 * passes no owner, a warning type and the localized Cancel label, so the inherited okButton acts
 * as the Cancel button here. getButtonsPanel adds a Retry button and that okButton. Both report to
 * this dialog's actionPerformed, which routes the click to the stored Conference.
 */
package net.java.dalvinix.communicator.plugin.conference;

import java.awt.event.ActionEvent;

import net.java.dalvinix.communicator.plugin.conference.impls.Conference;
import net.java.dalvinix.communicator.plugin.desktoputil.ErrorDialog;
import net.java.dalvinix.communicator.plugin.desktoputil.SIPCommBasicTextButton;
import net.java.dalvinix.communicator.plugin.desktoputil.TransparentPanel;
import net.java.dalvinix.communicator.util.Logger;

import org.jitsi.service.resources.ResourceManagementService;

/**
 * An error dialog that appears when an attempt to join a conference fails.
 */
public class FailedToJoinDialog extends ErrorDialog
{
    private static final long serialVersionUID = 1L;
    /** The {@link Logger} used by the {@link FailedToJoinDialog} class and its instances. */
    private static final Logger sLog = Logger.getLogger(FailedToJoinDialog.class);

    private static final ResourceManagementService resources = ConferenceActivator.getResources();

    private static final String TITLE = resources.getI18NString("service.gui.conf.FAILED_TO_JOIN_TITLE");

    private static final String TEXT = resources.getI18NString("service.gui.conf.FAILED_TO_JOIN_TEXT");

    private final Conference mConf;

    private SIPCommBasicTextButton mRetryButton;

    public FailedToJoinDialog(Conference conf)
    {
        super(null, TITLE, TEXT, ErrorType.WARNING, resources.getI18NString("service.gui.CANCEL"));
        mConf = conf;
    }

    @Override
    protected TransparentPanel getButtonsPanel()
    {
        TransparentPanel buttonsPanel = new TransparentPanel();
        mRetryButton = new SIPCommBasicTextButton(resources.getI18NString("service.gui.RETRY"));
        // Registers the dialog itself, so the click arrives in actionPerformed below rather than
        // in an inner listener.
        mRetryButton.addActionListener(this);
        buttonsPanel.add(mRetryButton);

        buttonsPanel.add(okButton);
        return buttonsPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        // A source that matches neither button is ignored. Retry disposes the dialog and then
        // rejoins. Cancel cancels the conference with true, sends a reject, and only then hands
        // the event to the inherited handler.
        if (mRetryButton.equals(source))
        {
            sLog.user("Retry selected on failed to join conference");
            dispose();
            mConf.retryJoin();
        }
        else if (okButton.equals(source))
        {
            sLog.user("Cancel selected on failed to join conference");
            mConf.cancel(true);
            mConf.sendReject();
            super.actionPerformed(e);
        }
    }
}
