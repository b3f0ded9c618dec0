package net.java.dalvinix.communicator.service.contactlist;

/**
 * The contact list.
 */
public interface MetaContactListService
{
    /**
     * @param contactAddress the address of a contact
     * @param accountID the unique id of the account the contact belongs to
     * @return the contact with that address, or null
     */
    MetaContact findMetaContactByContact(String contactAddress, String accountID);
}
