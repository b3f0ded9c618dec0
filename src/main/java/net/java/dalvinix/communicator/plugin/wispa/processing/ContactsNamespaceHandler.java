/*
 * Turns MetaContact objects into Contacts.Contact protobuf messages and sends them on the CONTACTS
 * namespace. The notify method that is called picks the action: DATA, DELETED or MOTION. All three
 * build the message through toContact and send through the connector, so nothing reaches the
 * client until one has registered on CONTACTS.
 */
package net.java.dalvinix.communicator.plugin.wispa.processing;

import com.metaswitch.max.wispa.Contacts;

import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;

/**
 * Handler of the contacts namespace: tells the client about contacts that are updated, deleted,
 * or to be shown.
 */
public class ContactsNamespaceHandler extends NamespaceHandler
{
    public ContactsNamespaceHandler(AbstractAPIConnector connector)
    {
        super(connector);
    }

    @Override
    public WISPANamespace getNamespace()
    {
        return WISPANamespace.CONTACTS;
    }

    /**
     * Sends the contact as DATA: it is new or has changed.
     */
    public void notifyUpdateContact(MetaContact contact)
    {
        sendEvent(WISPAAction.DATA, toContact(contact));
    }

    /**
     * Sends the contact as DELETED.
     */
    public void notifyDeleteContact(MetaContact contact)
    {
        sendEvent(WISPAAction.DELETED, toContact(contact));
    }

    /**
     * Sends the contact as MOTION: the client shows it.
     */
    public void notifyDisplayContact(MetaContact contact)
    {
        sendEvent(WISPAAction.MOTION, toContact(contact));
    }

    /**
     * A missing display name or number is sent empty, as protobuf setters refuse null.
     */
    private static Contacts.Contact toContact(MetaContact contact)
    {
        // The id is getMetaUID() as returned. A contact with no display name and no preferred
        // number is still sent, as a message carrying its id and two empty strings.
        return Contacts.Contact.newBuilder()
                .setId(contact.getMetaUID())
                .setDisplayName(nullToEmpty(contact.getDisplayName()))
                .setPreferredNumber(nullToEmpty(contact.getPreferredPhoneNumber()))
                .build();
    }

    private static String nullToEmpty(String value)
    {
        return value == null ? "" : value;
    }
}
