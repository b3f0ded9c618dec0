/*
 * Wraps an image's resource key so ImageLoaderService can look the image up by it.
 */
package net.java.dalvinix.communicator.service.imageloader;

/**
 * Names an image by its resource key.
 */
public class ImageID
{
    private final String mId;

    public ImageID(String id)
    {
        mId = id;
    }

    public String getId()
    {
        return mId;
    }
}
