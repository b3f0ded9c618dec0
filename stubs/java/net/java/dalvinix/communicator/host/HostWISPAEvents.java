// Stand-in for the parts of the surrounding communicator that push events to
// the Electron UI through WISPAService: group chats changing or being opened
// ("chat update|display"), a remote call appearing or ending
// ("remotecall"), and settings changing ("settings update").
package net.java.dalvinix.communicator.host;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.protobuf.TextFormat;
import com.metaswitch.max.wispa.SettingsOuterClass;

import net.java.dalvinix.communicator.service.calljump.CallData;
import net.java.dalvinix.communicator.service.protocol.CallState;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;

/**
 * Console commands for host events that go to the UI.
 */
public class HostWISPAEvents
{
    /**
     * The group chats, by identifier.
     */
    private final Map<String, HostChatRoom> mChats = new ConcurrentHashMap<>();

    /**
     * Adds the console commands.
     */
    public HostWISPAEvents()
    {
        HostConsole.addCommand(
            "chat",
            "chat update ID [NAME...] | chat display ID  (a group chat changes, or is to be shown)",
            this::onChatCommand);
        HostConsole.addCommand(
            "remotecall",
            "remotecall PARTY CALLID | remotecall end  (a call on another device appears or ends)",
            this::onRemoteCallCommand);
        HostConsole.addCommand(
            "settings",
            "settings update [SETTINGS-TEXT]  (settings change: all, or the given"
            + " Settings message in protobuf text format)",
            this::onSettingsCommand);
    }

    /**
     * "chat update|display ID [NAME...]".
     */
    private void onChatCommand(String[] args)
    {
        String id = args[1];
        HostChatRoom chat = mChats.computeIfAbsent(id, k -> new HostChatRoom(k, k));

        if (args[0].equals("update"))
        {
            if (args.length > 2)
            {
                chat.setName(String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
            }
            HostConsole.print("Chat updated: " + chat);
            HostActivator.notifyWispa(WISPANamespace.MESSAGING, WISPAAction.DATA, chat);
        }
        else if (args[0].equals("display"))
        {
            HostActivator.notifyWispa(WISPANamespace.MESSAGING, WISPAAction.MOTION, chat);
        }
        else
        {
            throw new IllegalArgumentException(args[0]);
        }
    }

    /**
     * "remotecall PARTY CALLID" or "remotecall end".
     */
    private void onRemoteCallCommand(String[] args)
    {
        if (args.length == 1 && args[0].equals("end"))
        {
            // notify with null data is refused; the no-data form hands the
            // core handler null, which means the remote call has ended.
            HostConsole.print("Remote call ended");
            HostActivator.notifyWispa(WISPANamespace.CORE, WISPAAction.UPDATE);
            return;
        }

        CallData callData = new CallData(CallState.CALL_IN_PROGRESS.toString(),
                                         args[0], args[0], args[1]);
        HostConsole.print("Remote call: " + callData);
        HostActivator.notifyWispa(WISPANamespace.CORE, WISPAAction.UPDATE, callData);
    }

    /**
     * "settings update [SETTINGS-TEXT]".
     */
    private void onSettingsCommand(String[] args)
    {
        if (!args[0].equals("update"))
        {
            throw new IllegalArgumentException(args[0]);
        }

        if (args.length == 1)
        {
            HostActivator.notifyWispa(WISPANamespace.SETTINGS, WISPAAction.UPDATE);
            return;
        }

        String text = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        try
        {
            SettingsOuterClass.Settings settings =
                TextFormat.parse(text, SettingsOuterClass.Settings.class);
            HostActivator.notifyWispa(WISPANamespace.SETTINGS, WISPAAction.UPDATE, settings);
        }
        catch (TextFormat.ParseException e)
        {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
