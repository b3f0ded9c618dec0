/*
 * Shows an error dialog of the LOCATION type whose details text sits in an HTML pane below the
 * message, and opens any clicked link in the browser. The details are shown as given when they
 * look like HTML; otherwise they are converted first.
 */
package net.java.dalvinix.communicator.plugin.connectionstatedisplayer;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.event.HyperlinkEvent;

import net.java.dalvinix.communicator.impl.gui.GuiActivator;
import net.java.dalvinix.communicator.impl.gui.main.chat.ChatHtmlUtils;
import net.java.dalvinix.communicator.plugin.desktoputil.ErrorDialog;
import net.java.dalvinix.communicator.util.Logger;

public class MissingLocationDialog extends ErrorDialog
{
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    private static final Logger logger =
        Logger.getLogger(MissingLocationDialog.class);

    public MissingLocationDialog(String title, String message, String details)
    {
        // No parent window is passed.
        super(null, title, message, ErrorType.LOCATION);

        htmlMsgEditorPane.setEditable(false);
        htmlMsgEditorPane.setOpaque(false);
        // The dialog itself receives link events, handled by hyperlinkUpdate below.
        htmlMsgEditorPane.addHyperlinkListener(this);

        // Add the editor pane below the message
        infoMessagePanel.add(htmlMsgEditorPane, BorderLayout.SOUTH);

        // Try to detect if the details is a valid HTML
        int htmlTagStart = details.indexOf("<");
        // HTML is detected by a "<" followed later by "/>" or "</": for "<b>x</b>", start is 0 and
        // end is 4, so it is valid. For "a < b", end is -1, so the text is converted. details must
        // not be null.
        int htmlTagEnd =
            Math.max(details.indexOf("/>"), details.indexOf("</"));

        boolean htmlValid = htmlTagStart >= 0 && htmlTagEnd > htmlTagStart;

        String htmlDetails =
            htmlValid ? details : ChatHtmlUtils.processLinksAndHTMLChars(
                details, false, "text/plain");

        htmlMsgEditorPane.setText(htmlDetails);
        htmlMsgEditorPane.setSize(new Dimension(MAX_MSG_PANE_WIDTH,
                MAX_MSG_PANE_HEIGHT));
        // Size is set first so the preferred height reflects text wrapped at the fixed width.
        htmlMsgEditorPane.setPreferredSize(new Dimension(MAX_MSG_PANE_WIDTH,
                htmlMsgEditorPane.getPreferredSize().height));

    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Hover enter and exit events are ignored; only clicks open a link.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            logger.user("Link clicked");

            // Get HYPERLINK attribute and its value
            String href = e.getDescription();
            // The description holds the raw href string, even when it could not be parsed as a
            // URL.
            GuiActivator.getBrowserLauncher().openURL(href);
        }
    }
}
