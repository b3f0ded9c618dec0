/*
 * Loads images by ImageID and caches them until clearCache drops them all.
 */
package net.java.dalvinix.communicator.service.imageloader;

import org.jitsi.service.resources.BufferedImageFuture;

/**
 * Loads and caches images.
 */
public interface ImageLoaderService
{
    /**
     * A shared key for the conference avatar, so callers don't build their own ImageID.
     */
    ImageID CONFERENCE_AVATAR = new ImageID("service.gui.avatar.CONFERENCE");

    /**
     * @param imageID the image
     * @return the image
     */
    BufferedImageFuture getImage(ImageID imageID);

    /**
     * Drops all cached images.
     */
    void clearCache();
}
