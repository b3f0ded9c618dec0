/*
 * Wraps the named java.util.logging logger for a class or string, and sends every level method
 * through one private log call. debug, info, warn and error map to FINE, INFO, WARNING and SEVERE.
 * user and wispa add a text prefix and log at INFO. entry and exit log the calling method's name
 * at FINEST. Each getLogger call builds a new wrapper around the logger registered under that
 * name.
 */
package net.java.dalvinix.communicator.util;

import java.util.logging.Level;

/**
 * Thin wrapper over java.util.logging. wispa() and user() log at INFO with a prefix,
 * entry() and exit() at FINEST with the calling method's name.
 */
public class Logger
{
    private final java.util.logging.Logger mLogger;

    private Logger(String name)
    {
        mLogger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(Class<?> clazz)
    {
        return new Logger(clazz.getName());
    }

    public static Logger getLogger(String name)
    {
        return new Logger(name);
    }

    public void debug(Object msg)
    {
        log(Level.FINE, msg, null);
    }

    public void info(Object msg)
    {
        log(Level.INFO, msg, null);
    }

    public void warn(Object msg)
    {
        log(Level.WARNING, msg, null);
    }

    public void error(Object msg)
    {
        log(Level.SEVERE, msg, null);
    }

    public void error(Object msg, Throwable t)
    {
        log(Level.SEVERE, msg, t);
    }

    /**
     * Logs a user action.
     */
    public void user(Object msg)
    {
        log(Level.INFO, "[USER] " + msg, null);
    }

    /**
     * Logs WISPA traffic.
     */
    public void wispa(Object msg)
    {
        log(Level.INFO, "[WISPA] " + msg, null);
    }

    /**
     * Logs WISPA traffic: msg followed by obj.
     */
    public void wispa(String msg, Object obj)
    {
        // String concatenation renders obj with String.valueOf, so a null obj logs as the word
        // null.
        log(Level.INFO, "[WISPA] " + msg + obj, null);
    }

    public void entry()
    {
        // This check skips the stack walk in caller() when FINEST is off, because getStackTrace is
        // costly.
        if (mLogger.isLoggable(Level.FINEST))
        {
            log(Level.FINEST, "[ENTRY] " + caller(), null);
        }
    }

    public void exit()
    {
        if (mLogger.isLoggable(Level.FINEST))
        {
            log(Level.FINEST, "[EXIT] " + caller(), null);
        }
    }

    private static String caller()
    {
        // 0 getStackTrace, 1 caller(), 2 entry()/exit(), 3 the logging method
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // Returns an empty name when the stack is too short to hold the logging method.
        return stack.length > 3 ? stack[3].getMethodName() : "";
    }

    /**
     * String.valueOf turns a null msg into the text null instead of failing.
     */
    private void log(Level level, Object msg, Throwable t)
    {
        // Named source, else java.util.logging reports this wrapper as the caller.
        mLogger.logp(level, mLogger.getName(), null, String.valueOf(msg), t);
    }
}
