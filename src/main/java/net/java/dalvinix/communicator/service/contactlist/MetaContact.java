/*
 * Defines a contact-list entry by unique id, display name, preferred phone number and avatar;
 * MetaContactListService.findMetaContactByContact returns these.
 */
package net.java.dalvinix.communicator.service.contactlist;

import org.jitsi.service.resources.BufferedImageFuture;

/**
 * A contact in the contact list.
 */
public interface MetaContact
{
    /**
     * @return the contact's unique id
     */
    String getMetaUID();

    String getDisplayName();

    String getPreferredPhoneNumber();

    /**
     * @param isExtendedSearch whether other sources may be searched for an avatar
     * @return the contact's avatar, or null if it has none
     */
    BufferedImageFuture getAvatar(boolean isExtendedSearch);
}
