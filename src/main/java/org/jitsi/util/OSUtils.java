/*
 * Detects the operating system from the os.name property, read once when the class loads. It can
 * also set the property that shows the application's dock icon and menu bar on Mac.
 */
package org.jitsi.util;

/**
 * Tells which operating system the program runs on.
 */
public class OSUtils
{
    /**
     * The empty default keeps every startsWith check false when the property is unset.
     */
    private static final String OS_NAME = System.getProperty("os.name", "");

    public static final boolean IS_MAC = OS_NAME.startsWith("Mac");


    public static boolean isMac()
    {
        return IS_MAC;
    }

    public static boolean isWindows()
    {
        return OS_NAME.startsWith("Windows");
    }

    public static String getOSName()
    {
        return OS_NAME;
    }

    /**
     * Shows the application's dock icon and menu bar on Mac by making it a
     * regular (foreground) application. Java reads this property when AWT starts,
     * so it takes effect only if no window has been opened yet.
     */
    public static void showMacDockAndMenu()
    {
        if (IS_MAC)
        {
            System.setProperty("apple.awt.UIElement", "false");
        }
    }
}
