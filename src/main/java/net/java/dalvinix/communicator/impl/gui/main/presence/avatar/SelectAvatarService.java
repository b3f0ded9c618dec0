package net.java.dalvinix.communicator.impl.gui.main.presence.avatar;

/**
 * Lets the user choose an avatar.
 */
public interface SelectAvatarService
{
    /**
     * Shows the dialog in which the user picks an avatar.
     */
    void showSelectAvatarDialog();
}
