/*
 * Holds one immutable directory entry for a service provider, set in the constructor and read
 * through getters; CDAPService.getServiceProviders keys these by id.
 */
package net.java.dalvinix.communicator.service.cdap;

/**
 * One service provider listed by the service-provider directory.
 */
public class ServiceProviderDetails
{
    private final String mId;

    private final String mName;

    /**
     * Only stored and returned here; callers decide what a hidden provider means.
     */
    private final boolean mHidden;

    public ServiceProviderDetails(String id, String name, boolean hidden)
    {
        mId = id;
        mName = name;
        mHidden = hidden;
    }

    public String getId()
    {
        return mId;
    }

    public String getName()
    {
        return mName;
    }

    public boolean isHidden()
    {
        return mHidden;
    }
}
