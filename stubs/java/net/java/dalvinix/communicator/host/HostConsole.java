// Stand-in for the person driving the surrounding communicator: reads commands
// from standard input and plays the host events they name (registration,
// config changes, contact updates, calls, shutdown...).
package net.java.dalvinix.communicator.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

/**
 * Console of the host stand-in. Stand-ins register commands with
 * {@link #addCommand}; a daemon thread reads one command per line from
 * standard input and runs it.
 */
public class HostConsole
{
    /**
     * A console command: its usage text and what it does.
     */
    private static class Command
    {
        private final String mUsage;
        private final Consumer<String[]> mAction;

        private Command(String usage, Consumer<String[]> action)
        {
            mUsage = usage;
            mAction = action;
        }
    }

    /**
     * Commands by name, sorted for "help".
     */
    private static final Map<String, Command> sCommands = new TreeMap<>();

    /**
     * Registers a console command.
     *
     * @param name the first word of the command
     * @param usage how to call it (shown by "help" and on misuse)
     * @param action run with the words after the name
     */
    public static void addCommand(String name,
                                  String usage,
                                  Consumer<String[]> action)
    {
        synchronized (sCommands)
        {
            sCommands.put(name, new Command(usage, action));
        }
    }

    /**
     * Starts the daemon thread that reads commands from standard input.
     */
    public static void start()
    {
        Thread thread = new Thread(HostConsole::readLoop, "HostConsole");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Reads and runs commands until standard input ends.
     */
    private static void readLoop()
    {
        BufferedReader in = new BufferedReader(
            new InputStreamReader(System.in, StandardCharsets.UTF_8));
        print("Host console ready; type 'help' for commands.");

        try
        {
            String line;
            while ((line = in.readLine()) != null)
            {
                run(line);
            }
        }
        catch (IOException e)
        {
            print("Host console stopped: " + e);
        }
    }

    /**
     * Runs one command line.
     *
     * @param line the line typed
     */
    private static void run(String line)
    {
        String trimmed = line.trim();
        if (trimmed.isEmpty())
        {
            return;
        }

        String[] words = trimmed.split("\\s+");
        String name = words[0];
        String[] args = Arrays.copyOfRange(words, 1, words.length);

        if (name.equals("help"))
        {
            printHelp();
            return;
        }

        Command command;
        synchronized (sCommands)
        {
            command = sCommands.get(name);
        }

        if (command == null)
        {
            print("Unknown command '" + name + "'.");
            printHelp();
            return;
        }

        try
        {
            command.mAction.accept(args);
        }
        catch (RuntimeException e)
        {
            print("Command failed: " + e);
            print("usage: " + command.mUsage);
        }
    }

    /**
     * Prints the usage of every command.
     */
    private static void printHelp()
    {
        synchronized (sCommands)
        {
            print("Commands:");
            print("  help");
            for (Command command : sCommands.values())
            {
                print("  " + command.mUsage);
            }
        }
    }

    /**
     * Prints a line on the console, for stand-ins to show what the host does.
     *
     * @param text what to print
     */
    public static void print(String text)
    {
        System.out.println("[host] " + text);
    }
}
