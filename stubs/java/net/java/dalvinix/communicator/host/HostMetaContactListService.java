// Stand-in for the surrounding communicator's MetaContactListService: the
// user's contacts, read from stubs/config/contacts.properties and changed from
// the console ("contact add|update|delete|display"), each change told to the
// UI through WISPAService.notify(CONTACTS, ...).
package net.java.dalvinix.communicator.host;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentSkipListMap;

import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.contactlist.MetaContactListService;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;

import org.jitsi.service.resources.ResourceManagementService;

/**
 * The contact list of the host stand-in. All contacts are on the chat
 * account.
 */
public class HostMetaContactListService implements MetaContactListService
{
    private static final String USAGE =
        "contact add ID ADDRESS NUMBER NAME... | contact update ID [NAME...]"
        + " | contact delete ID | contact display ID";

    private final ResourceManagementService mResources;

    private final HostAccountManager mAccounts;

    /**
     * The contacts by id.
     */
    private final Map<String, HostMetaContact> mContacts =
        new ConcurrentSkipListMap<>();

    /**
     * Reads the contacts and adds the console command.
     *
     * @param resources where avatars are read
     * @param accounts the accounts (contacts belong to the chat account)
     */
    public HostMetaContactListService(ResourceManagementService resources,
                                      HostAccountManager accounts)
    {
        mResources = resources;
        mAccounts = accounts;

        Properties properties =
            HostConfigurationService.loadConfigFile("contacts.properties");

        for (String key : properties.stringPropertyNames())
        {
            if (key.endsWith(".name"))
            {
                String id = key.substring(0, key.length() - ".name".length());
                mContacts.put(id, new HostMetaContact(
                    id,
                    properties.getProperty(id + ".address"),
                    properties.getProperty(id + ".number"),
                    properties.getProperty(key),
                    properties.getProperty(id + ".avatar"),
                    mResources));
            }
        }

        HostConsole.addCommand("contact", USAGE, this::onContactCommand);
    }

    @Override
    public MetaContact findMetaContactByContact(String contactAddress,
                                                String accountID)
    {
        if (!mAccounts.getChatAccountUniqueID().equals(accountID))
        {
            return null;
        }

        for (HostMetaContact contact : mContacts.values())
        {
            if (contactAddress.equals(contact.getAddress()))
            {
                return contact;
            }
        }
        return null;
    }

    /**
     * "contact ...".
     */
    private void onContactCommand(String[] args)
    {
        String id = args[1];
        HostMetaContact contact;
        switch (args[0])
        {
            case "add":
                contact = new HostMetaContact(
                    id, args[2], args[3],
                    String.join(" ", Arrays.copyOfRange(args, 4, args.length)),
                    null, mResources);
                mContacts.put(id, contact);
                HostConsole.print("Contact added: " + contact);
                HostActivator.notifyWispa(WISPANamespace.CONTACTS,
                                          WISPAAction.DATA, contact);
                break;
            case "update":
                contact = getContact(id);
                if (args.length > 2)
                {
                    contact.setDisplayName(
                        String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
                }
                HostConsole.print("Contact updated: " + contact);
                HostActivator.notifyWispa(WISPANamespace.CONTACTS,
                                          WISPAAction.DATA, contact);
                break;
            case "delete":
                contact = getContact(id);
                mContacts.remove(id);
                HostConsole.print("Contact deleted: " + contact);
                HostActivator.notifyWispa(WISPANamespace.CONTACTS,
                                          WISPAAction.DELETED, contact);
                break;
            case "display":
                contact = getContact(id);
                HostActivator.notifyWispa(WISPANamespace.CONTACTS,
                                          WISPAAction.MOTION, contact);
                break;
            default:
                throw new IllegalArgumentException(args[0]);
        }
    }

    /**
     * @return the contact with that id
     * @throws IllegalArgumentException if there is none
     */
    private HostMetaContact getContact(String id)
    {
        HostMetaContact contact = mContacts.get(id);
        if (contact == null)
        {
            throw new IllegalArgumentException("No contact " + id);
        }
        return contact;
    }
}
