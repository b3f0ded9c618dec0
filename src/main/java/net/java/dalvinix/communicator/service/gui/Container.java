/*
 * Identifies a UI placement point by a string id. The constructor is private, so the static
 * constants are the only instances and CONTAINER_HELP_MENU is the only one; with no equals
 * override, instances compare by reference.
 */
package net.java.dalvinix.communicator.service.gui;

/**
 * A place in the user interface that plug-in components are added to.
 */
public class Container
{
    /**
     * The help menu.
     */
    public static final Container CONTAINER_HELP_MENU =
            new Container("CONTAINER_HELP_MENU");

    /**
     * The id of this container.
     */
    private final String mContainerId;

    /**
     * Creates a container with the given id.
     *
     * @param containerId the id of the container
     */
    private Container(String containerId)
    {
        mContainerId = containerId;
    }

    /**
     * Returns the id of this container.
     *
     * @return the id of this container
     */
    public String getID()
    {
        return mContainerId;
    }
}
