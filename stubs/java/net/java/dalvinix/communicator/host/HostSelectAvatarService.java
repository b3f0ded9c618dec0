// Stand-in for the surrounding communicator's SelectAvatarService: the
// dialog where the user picks an avatar, printed and shown as a small window.
package net.java.dalvinix.communicator.host;

import net.java.dalvinix.communicator.impl.gui.main.presence.avatar.SelectAvatarService;

/**
 * The avatar selection of the host stand-in.
 */
public class HostSelectAvatarService implements SelectAvatarService
{
    @Override
    public void showSelectAvatarDialog()
    {
        HostUIService.showWindow("Select avatar", "Choose a picture for your avatar");
    }
}
