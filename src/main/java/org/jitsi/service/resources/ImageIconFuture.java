package org.jitsi.service.resources;

import javax.swing.ImageIcon;

/**
 * An icon that may still be loading.
 */
public interface ImageIconFuture
{
    /**
     * @return the icon, waiting for it if needed
     */
    ImageIcon resolve();
}
