/*
 * Lists the WISPA actions; toString gives each one's Socket.IO event name.
 */
package net.java.dalvinix.communicator.service.wispaservice;

/**
 * The WISPA actions; toString() is the Socket.IO event name.
 */
public enum WISPAAction
{
    REGISTER,
    ACTION,
    GET,
    LIST,
    UPDATE,
    DATA,
    DATA_LIST,
    DELETED,
    MOTION,
    DUMMY_ACTION;

    @Override
    public String toString()
    {
        // Lowercases the constant's name, e.g. DATA_LIST becomes "data_list".
        return name().toLowerCase();
    }
}
