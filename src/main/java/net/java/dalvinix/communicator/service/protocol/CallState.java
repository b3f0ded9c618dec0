/*
 * Lists call states; CALL_IN_PROGRESS is the only value.
 */
package net.java.dalvinix.communicator.service.protocol;

/**
 * The state of a call.
 */
public enum CallState
{
    CALL_IN_PROGRESS
}
