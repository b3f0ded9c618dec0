/*
 * One call that shows the change password window.
 */
package net.java.dalvinix.communicator.plugin.changepw;

/**
 * Shows the change password window.
 */
public interface ChangePasswordService
{
    void showChangePassword();
}
