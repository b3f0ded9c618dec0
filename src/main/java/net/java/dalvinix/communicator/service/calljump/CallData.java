/*
 * Holds an immutable snapshot of a call on another device: its state, caller number, caller name
 * and call id, all set once in the constructor.
 */
package net.java.dalvinix.communicator.service.calljump;

/**
 * The details of a call that is in progress on another device.
 */
public class CallData
{
    private final String mState;

    private final String mCallerNumber;

    private final String mCallerName;

    private final String mCallID;

    public CallData(String state, String callerNumber, String callerName, String callID)
    {
        mState = state;
        mCallerNumber = callerNumber;
        mCallerName = callerName;
        mCallID = callID;
    }

    public String getCallerNumber()
    {
        return mCallerNumber;
    }

    public String getCallID()
    {
        return mCallID;
    }

    @Override
    public String toString()
    {
        // Joins all four fields in constructor order, e.g. CallData[state, number, name, id];
        // state and caller name have no getters, so this string is the only place they appear.
        return "CallData[" + mState + ", " + mCallerNumber + ", " + mCallerName + ", " + mCallID + "]";
    }
}
