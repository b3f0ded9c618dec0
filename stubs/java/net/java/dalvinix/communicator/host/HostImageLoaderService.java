// Stand-in for the surrounding communicator's ImageLoaderService: images by
// id from the resources (classpath images/<id>.png), kept in a cache until
// it is cleared.
package net.java.dalvinix.communicator.host;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.java.dalvinix.communicator.service.imageloader.ImageID;
import net.java.dalvinix.communicator.service.imageloader.ImageLoaderService;

import org.jitsi.service.resources.BufferedImageFuture;
import org.jitsi.service.resources.ResourceManagementService;

/**
 * Loads and caches images.
 */
public class HostImageLoaderService implements ImageLoaderService
{
    private final ResourceManagementService mResources;

    /**
     * Images loaded so far, by id.
     */
    private final Map<String, BufferedImageFuture> mCache =
        new ConcurrentHashMap<>();

    /**
     * @param resources where the images are read
     */
    public HostImageLoaderService(ResourceManagementService resources)
    {
        mResources = resources;
    }

    @Override
    public BufferedImageFuture getImage(ImageID imageID)
    {
        BufferedImageFuture cached = mCache.get(imageID.getId());
        if (cached != null)
        {
            return cached;
        }

        BufferedImageFuture future = mResources.getBufferedImage(imageID.getId());
        if (future == null)
        {
            return null;
        }

        BufferedImage image = future.resolve();
        BufferedImageFuture loaded = BufferedImageFuture.of(image);
        mCache.put(imageID.getId(), loaded);
        return loaded;
    }

    @Override
    public void clearCache()
    {
        HostConsole.print("Image cache cleared (" + mCache.size() + " images)");
        mCache.clear();
    }
}
