/*
 * Creates a menu item whose text is looked up once from the resource service at construction, so
 * the label stays as it was when the item was built.
 */
package net.java.dalvinix.communicator.plugin.desktoputil;

import javax.swing.JMenuItem;

import net.java.dalvinix.communicator.util.UtilActivator;

/**
 * A menu item whose text is the i18n string of a resource key.
 */
public class ResMenuItem extends JMenuItem
{
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a menu item showing the i18n string of the given key.
     *
     * @param resKey the resource key of the menu item's text
     */
    public ResMenuItem(String resKey)
    {
        super(UtilActivator.getResources().getI18NString(resKey));
    }
}
