/*
 * Shows a dialog while a conference client is starting, letting the user start the conference now,
 * cancel it, or invite more participants. Start and cancel reach the stored Conference through
 * okButtonPressed and cancelButtonPressed, each holding a per-dialog lock. The description area
 * pairs the waiting text with an image button whose clicks come to actionPerformed. That handler
 * recognises the button by its component name and builds a popup menu below it, while other
 * buttons are passed to the inherited handler. The menu's single item opens the conference's
 * contact selection with false.
 */
package net.java.dalvinix.communicator.plugin.conference;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;

import net.java.dalvinix.communicator.plugin.conference.impls.Conference;
import net.java.dalvinix.communicator.plugin.desktoputil.AlertDialogCreator;
import net.java.dalvinix.communicator.plugin.desktoputil.ImageUtils;
import net.java.dalvinix.communicator.plugin.desktoputil.SIPCommButton;
import net.java.dalvinix.communicator.plugin.desktoputil.SIPCommMenuItem;
import net.java.dalvinix.communicator.service.imageloader.ImageLoaderService;
import net.java.dalvinix.communicator.util.AccessibilityUtils;
import net.java.dalvinix.communicator.util.Logger;

import org.jitsi.service.resources.ImageIconFuture;
import org.jitsi.util.OSUtils;
import org.jitsi.util.swing.TransparentPanel;

/**
 * Creates a dialog to show while a conference client is starting
 */
public class StartingConferenceDialogCreator extends AlertDialogCreator implements ActionListener
{
    /** The {@link Logger} used by the {@link StartingConferenceDialogCreator} class and its instances. */
    private static final Logger sLog = Logger.getLogger(StartingConferenceDialogCreator.class);

    /**
     * An instance lock, so it serializes start and cancel only among calls made through this
     * dialog, not across dialogs for the same conference.
     */
    private final Object mConfDialogLock = new Object();

    private static final String INVITE_BUTTON = "inviteButton";

    private static final String HEADING_TEXT = resources.getI18NString("service.gui.conf.APP_CONFERENCE_INVITE_HEADING");

    private static final String DESCRIPTION_TEXT = resources.getI18NString("service.gui.conf.WAITING_FOR_PARTICIPANTS");

    private static final String ADD_PARTICIPANTS_TEXT = resources.getI18NString("service.gui.conf.ADD_CONFERENCE_PARTICIPANTS");

    private static final String RESOURCE_ID = "conf";

    protected final Conference mConf;

    public StartingConferenceDialogCreator(Conference conf)
    {
        super(HEADING_TEXT, RESOURCE_ID);
        sLog.info("Creating starting dialog for conference: " + conf);

        mConf = conf;
        initComponents();
    }

    @Override
    protected JButton createOkButton()
    {
        String imageRes = "service.gui.button.conf.ACCEPT";
        // The dialog is registered as listener, so presses of this button and of the cancel button
        // arrive in actionPerformed.
        return createSIPCommSnakeButton("service.gui.conf.START_NOW", imageRes, "OkButton", this);
    }

    @Override
    protected JComponent createCancelButton()
    {
        String imageRes = "service.gui.button.conf.REJECT";
        return createSIPCommSnakeButton("service.gui.CANCEL", imageRes, "CancelButton", this);
    }

    @Override
    protected JPanel createDescriptionComponent()
    {
        JPanel descriptionPanel = new TransparentPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Key prefix completed with a state suffix, for example
        // service.gui.button.conf.WAITING.RIGHT.ROLLOVER for the hover image. The last three image
        // slots are left null.
        String imageRes = "service.gui.button.conf.WAITING.RIGHT.";
        SIPCommButton button = new SIPCommButton(resources.getBufferedImage(imageRes + "NORMAL"),
                                                 resources.getBufferedImage(imageRes + "ROLLOVER"),
                                                 resources.getBufferedImage(imageRes + "PRESSED"),
                                                 null,
                                                 null,
                                                 null);

        button.addActionListener(this);
        // actionPerformed identifies this button by the name set here, so renaming either side
        // breaks the popup.
        button.setName(INVITE_BUTTON);

        descriptionPanel.add(createDescriptionLabel(getDescriptionText()));
        descriptionPanel.add(button);

        return descriptionPanel;
    }

    @Override
    protected ImageIconFuture getIconImage()
    {
        // Loads the conference avatar and scales it to fit within an ICON_SIZE square.
        return ImageUtils.scaleIconWithinBounds(sImageLoaderService.getImage(ImageLoaderService.CONFERENCE_AVATAR), ICON_SIZE, ICON_SIZE);
    }

    @Override
    protected String getHeadingText()
    {
        return HEADING_TEXT;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        JButton button = (JButton) e.getSource();
        String buttonName = button.getName();
        sLog.user(buttonName + " clicked");

        if (INVITE_BUTTON.equals(buttonName))
        {
            // A fresh menu is built on each click and only made visible here, since
            // getInviteMoreParticipantsMenu returns it hidden.
            JPopupMenu inviteMoreParticipantsMenu = getInviteMoreParticipantsMenu(button);
            inviteMoreParticipantsMenu.setVisible(true);
        }
        else
        {
            super.actionPerformed(e);
        }
    }

    /**
     * Runs mConf.start under the lock, so it cannot overlap a cancel issued from this dialog.
     */
    @Override
    public void okButtonPressed(boolean mouse)
    {
        sLog.user("Start conference confirmed");
        synchronized (mConfDialogLock)
        {
            mConf.start();
        }
    }

    @Override
    public void cancelButtonPressed(boolean mouse)
    {
        sLog.user("Cancel conference selected");
        synchronized (mConfDialogLock)
        {
            mConf.cancel(true);
        }
    }

    private JPopupMenu getInviteMoreParticipantsMenu(Component owner)
    {
        sLog.info("Getting 'invite more participants' menu");
        JPopupMenu menu = new JPopupMenu();

        // On non-Mac systems only, adds a one-pixel dark grey outer line around a two-pixel white
        // inner band.
        if (!OSUtils.IS_MAC)
        {
            Border outside = BorderFactory.createLineBorder(Color.DARK_GRAY);
            Border inside = BorderFactory.createLineBorder(Color.WHITE, 2);
            Border border = BorderFactory.createCompoundBorder(outside, inside);
            menu.setBorder(border);
        }

        SIPCommMenuItem sendConferenceInvite = new SIPCommMenuItem(ADD_PARTICIPANTS_TEXT, null);
        sendConferenceInvite.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                sLog.info("'Invite more participants' selected");
                // Passes false, whereas the no-response dialog passes true for the same call.
                mConf.showContactSelectDialog(false);
            }
        });
        menu.add(sendConferenceInvite);

        menu.setInvoker(owner);

        // Places the menu's top-left corner at the button's bottom-left on screen. For example, a
        // button at (400, 300) that is 24 high puts the menu at (400, 324). getLocationOnScreen
        // requires the button to be showing.
        Point locationOnScreen = owner.getLocationOnScreen();
        menu.setLocation(locationOnScreen.x, locationOnScreen.y + owner.getHeight());
        menu.setVisible(false);

        AccessibilityUtils.setNameAndDescription(sendConferenceInvite,
                resources.getI18NString("service.gui.conf.SEND_CONFERENCE_INVITE"),
                resources.getI18NString("service.gui.conf.SEND_CONFERENCE_INVITE_DESCRIPTION"));
        return menu;
    }

    @Override
    protected String getDescriptionText()
    {
        return DESCRIPTION_TEXT;
    }
}
