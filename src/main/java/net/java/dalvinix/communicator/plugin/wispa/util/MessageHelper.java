/*
 * Strips the google.protobuf.Any envelope from a WISPA payload and returns the inner message's
 * bytes for the caller to parse.
 */
package net.java.dalvinix.communicator.plugin.wispa.util;

import com.google.protobuf.Any;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Helpers for WISPA payloads.
 */
public class MessageHelper
{
    /**
     * @param data a serialized google.protobuf.Any
     * @return the serialized message that the Any wraps
     * @throws InvalidProtocolBufferException if data is not an Any
     */
    public static byte[] unwrapData(byte[] data) throws InvalidProtocolBufferException
    {
        // The Any's type URL is not checked, so the caller must already know which message type
        // the returned bytes hold.
        return Any.parseFrom(data).getValue().toByteArray();
    }
}
