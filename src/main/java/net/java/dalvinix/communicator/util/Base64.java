/*
 * Encodes bytes as standard padded Base64 with no line breaks, using java.util.Base64.
 */
package net.java.dalvinix.communicator.util;

/**
 * Base64 encoding.
 */
public class Base64
{
    public static byte[] encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encode(data);
    }
}
