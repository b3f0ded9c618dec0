// Stand-in for an account of the surrounding communicator (AccountID): its
// unique id, whether it is enabled and whether it is being reloaded.
package net.java.dalvinix.communicator.host;

import net.java.dalvinix.communicator.service.protocol.AccountID;

/**
 * An account of the host stand-in.
 */
public class HostAccountID implements AccountID
{
    private final String mUniqueID;

    private volatile boolean mEnabled;

    private volatile boolean mReloading;

    /**
     * @param uniqueID the account's unique id
     * @param enabled whether the account starts enabled
     */
    public HostAccountID(String uniqueID, boolean enabled)
    {
        mUniqueID = uniqueID;
        mEnabled = enabled;
    }

    @Override
    public String getAccountUniqueID()
    {
        return mUniqueID;
    }

    @Override
    public boolean isEnabled()
    {
        return mEnabled;
    }

    @Override
    public boolean isReloading()
    {
        return mReloading;
    }

    void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    void setReloading(boolean reloading)
    {
        mReloading = reloading;
    }
}
