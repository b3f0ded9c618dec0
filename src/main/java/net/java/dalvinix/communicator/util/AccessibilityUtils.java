/*
 * Sets both the accessible name and the accessible description of a Swing component through its
 * AccessibleContext in a single call.
 */
package net.java.dalvinix.communicator.util;

import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;

/**
 * Sets what screen readers say about components.
 */
public class AccessibilityUtils
{
    /**
     * Sets the accessible name and description of a component.
     */
    public static void setNameAndDescription(JComponent component, String name, String description)
    {
        AccessibleContext context = component.getAccessibleContext();
        context.setAccessibleName(name);
        context.setAccessibleDescription(description);
    }
}
