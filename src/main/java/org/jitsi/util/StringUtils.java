/*
 * Holds a check for strings that are null or empty.
 */
package org.jitsi.util;

/**
 * String helpers.
 */
public class StringUtils
{
    public static boolean isNullOrEmpty(String s)
    {
        return s == null || s.isEmpty();
    }
}
