/*
 * Specialises the alert dialog creator for alerts from another party. Subclasses supply the
 * party's name, number and photo, and this class turns them into the heading, a description panel
 * and a scaled icon. Its accept and reject buttons are text-and-image buttons keyed by the
 * resource id given at construction, and accepting disposes the alert. Subclasses call
 * initComponents with a focus flag, which is set on the dialog before the components are built.
 */
package net.java.dalvinix.communicator.plugin.desktoputil;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.gui.UIService;
import net.java.dalvinix.communicator.util.ServiceUtils;
import net.java.dalvinix.communicator.util.UtilActivator;

import org.jitsi.service.resources.BufferedImageFuture;
import org.jitsi.service.resources.ImageIconFuture;

/**
 * Creates an alert for something received from another party: the heading is the party's name,
 * the icon their photo, and the number is shown above the description. OK accepts, Cancel
 * rejects.
 */
public abstract class ReceivedAlertDialogCreator extends AlertDialogCreator
{
    /**
     * Looked up once, when the class is first initialized, and shared by every alert rather than
     * fetched per dialog.
     */
    protected static final UIService sUiService = ServiceUtils.getService(UtilActivator.bundleContext, UIService.class);

    /** The contact the alert is from, or null if the sender is not a known contact. */
    protected final MetaContact mMetaContact;

    /**
     * @param title the window title
     * @param resourceId names the button images, "service.gui.button." + resourceId + ".ACCEPT"
     * and ".REJECT"
     * @param metaContact the contact the alert is from, may be null
     */
    protected ReceivedAlertDialogCreator(String title, String resourceId, MetaContact metaContact)
    {
        super(title, resourceId);
        mMetaContact = metaContact;
    }

    /**
     * Builds the dialog.
     *
     * @param focusOnShow whether the dialog takes the keyboard focus when shown; without it the
     * alert does not catch what the user is typing elsewhere until clicked
     */
    protected void initComponents(boolean focusOnShow)
    {
        // The flag is set on the dialog before its components are built and takes effect when the
        // dialog is shown.
        mDialog.setAutoRequestFocus(focusOnShow);
        initComponents();
    }

    /**
     * Closes the alert once accepted.
     */
    @Override
    public void okButtonPressed(boolean mouse)
    {
        // The mouse flag is ignored: accepting by mouse or by keyboard both dispose the alert.
        dispose();
    }

    @Override
    protected JButton createOkButton()
    {
        // With a resource id of call, the image key is service.gui.button.call.ACCEPT, while the
        // text comes from the shared service.gui.ACCEPT string.
        return createSIPCommSnakeButton("service.gui.ACCEPT", "service.gui.button." + mResourceId + ".ACCEPT", "OkButton", this);
    }

    @Override
    protected JComponent createCancelButton()
    {
        return createSIPCommSnakeButton("service.gui.REJECT", "service.gui.button." + mResourceId + ".REJECT", "CancelButton", this);
    }

    @Override
    protected JPanel createDescriptionComponent()
    {
        JPanel panel = new TransparentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // The number line is left out when the number is unknown, so the panel then holds only the
        // description. Otherwise the Y-axis box layout stacks the number above it.
        String phoneNumber = getPhoneNumber();
        if (phoneNumber != null)
        {
            panel.add(new JLabel(phoneNumber));
        }
        panel.add(createDescriptionLabel(getDescriptionText()));
        return panel;
    }

    /**
     * @return the contact's photo, or the default photo if there is none
     */
    @Override
    protected ImageIconFuture getIconImage()
    {
        BufferedImageFuture image = getContactImage();
        if (image == null)
        {
            image = resources.getBufferedImage("service.gui.DEFAULT_USER_PHOTO");
        }

        // Scaling keeps the photo's aspect ratio within an ICON_SIZE square and is deferred until
        // the icon is resolved.
        return ImageUtils.scaleIconWithinBounds(image, ICON_SIZE, ICON_SIZE);
    }

    @Override
    protected String getHeadingText()
    {
        return getDisplayName();
    }

    /** @return the name of the party the alert is from */
    protected abstract String getDisplayName();

    /** @return the number of the party the alert is from, or null if unknown */
    protected abstract String getPhoneNumber();

    /** @return the photo of the party the alert is from, or null if none */
    protected abstract BufferedImageFuture getContactImage();
}
