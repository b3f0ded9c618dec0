// Stand-in for a contact of the surrounding communicator's contact list
// (MetaContact): id, chat address, display name, preferred phone number and
// avatar image (a resources image key).
package net.java.dalvinix.communicator.host;

import net.java.dalvinix.communicator.service.contactlist.MetaContact;

import org.jitsi.service.resources.BufferedImageFuture;
import org.jitsi.service.resources.ResourceManagementService;

/**
 * A contact of the host stand-in.
 */
public class HostMetaContact implements MetaContact
{
    private final String mId;

    private final String mAddress;

    private final String mPhoneNumber;

    private final String mAvatarKey;

    private final ResourceManagementService mResources;

    private volatile String mDisplayName;

    /**
     * @param id the contact's unique id
     * @param address its chat address
     * @param phoneNumber its preferred phone number
     * @param displayName its name
     * @param avatarKey the resources image key of its avatar, null for none
     * @param resources where the avatar is read
     */
    public HostMetaContact(String id,
                           String address,
                           String phoneNumber,
                           String displayName,
                           String avatarKey,
                           ResourceManagementService resources)
    {
        mId = id;
        mAddress = address;
        mPhoneNumber = phoneNumber;
        mDisplayName = displayName;
        mAvatarKey = avatarKey;
        mResources = resources;
    }

    @Override
    public String getMetaUID()
    {
        return mId;
    }

    String getAddress()
    {
        return mAddress;
    }

    @Override
    public String getDisplayName()
    {
        return mDisplayName;
    }

    void setDisplayName(String displayName)
    {
        mDisplayName = displayName;
    }

    @Override
    public String getPreferredPhoneNumber()
    {
        return mPhoneNumber;
    }

    @Override
    public BufferedImageFuture getAvatar(boolean isExtendedSearch)
    {
        return mAvatarKey == null ? null : mResources.getBufferedImage(mAvatarKey);
    }

    @Override
    public String toString()
    {
        return mId + " '" + mDisplayName + "' " + mAddress + " " + mPhoneNumber;
    }
}
