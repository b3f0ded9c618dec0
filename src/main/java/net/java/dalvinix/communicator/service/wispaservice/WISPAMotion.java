/*
 * Lists the one-off motions sent to the Electron UI; SHUTDOWN is the only one.
 */
package net.java.dalvinix.communicator.service.wispaservice;

/**
 * The motions (one-off instructions) sent to the Electron UI.
 */
public enum WISPAMotion
{
    SHUTDOWN
}
