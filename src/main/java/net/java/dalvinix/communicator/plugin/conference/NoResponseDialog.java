/*
 * Warns that a conference invite got no reply in time and lets the user invite someone else
 * instead. The message is assembled once in the constructor from two localized fragments around
 * the invitee text. The Invite Other button closes the dialog and opens the conference's contact
 * selection with true. The inherited okButton, labelled OK, sits opposite it in a BorderLayout.
 */
package net.java.dalvinix.communicator.plugin.conference;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.java.dalvinix.communicator.plugin.conference.impls.Conference;
import net.java.dalvinix.communicator.plugin.desktoputil.ErrorDialog;
import net.java.dalvinix.communicator.plugin.desktoputil.SIPCommBasicTextButton;
import net.java.dalvinix.communicator.plugin.desktoputil.TransparentPanel;
import net.java.dalvinix.communicator.util.Logger;

import org.jitsi.service.resources.ResourceManagementService;

/**
 * A warning dialog that appears when the conference invite times out.
 */
public class NoResponseDialog extends ErrorDialog
{
    private static final long serialVersionUID = 1L;
    /** The logger for this class. */
    private static final Logger logger = Logger.getLogger(NoResponseDialog.class);

    private static final ResourceManagementService resources = ConferenceActivator.getResources();

    private static final String TITLE = resources.getI18NString("service.gui.conf.CONFERENCE_INVITE_FAILED");

    private SIPCommBasicTextButton inviteOtherButton;

    private final Conference conference;

    /**
     * Creates the dialog.
     * @param invitees the addresses to whom the invite was sent.
     * @param conf the conference the invite was for.
     */
    public NoResponseDialog(String invitees, final Conference conf)
    {
        super(null, TITLE, createMessage(invitees), ErrorType.WARNING, resources.getI18NString("service.gui.OK"));
        conference = conf;
        logger.debug("Creating 'no response' dialog for conference: " + conf);
    }

    @Override
    protected TransparentPanel getButtonsPanel()
    {
        // BorderLayout with LINE_START and LINE_END places the two buttons at opposite edges,
        // following the component orientation.
        TransparentPanel buttonsPanel = new TransparentPanel(new BorderLayout());

        inviteOtherButton = new SIPCommBasicTextButton(resources.getI18NString("service.gui.conf.INVITE_OTHER"));
        inviteOtherButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                logger.info("Invite via URL or email");
                dispose();
                conference.showContactSelectDialog(true);
            }
        });
        buttonsPanel.add(inviteOtherButton, BorderLayout.LINE_START);

        buttonsPanel.add(okButton, BorderLayout.LINE_END);
        return buttonsPanel;
    }

    private static String createMessage(String invitees)
    {
        StringBuilder message = new StringBuilder();
        message.append(resources.getI18NString("service.gui.conf.INVITE_TIMEOUT_MESSAGE_START"));
        message.append(invitees);
        message.append(resources.getI18NString("service.gui.conf.INVITE_TIMEOUT_MESSAGE_END"));
        return message.toString();
    }
}
