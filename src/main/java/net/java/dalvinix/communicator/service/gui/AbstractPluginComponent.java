/*
 * Lets a plug-in supply a named UI component tied to a fixed Container, such as
 * CONTAINER_HELP_MENU. The container is set once at construction, and subclasses provide the
 * component object and its name for the host to place.
 */
package net.java.dalvinix.communicator.service.gui;

/**
 * A component that a plug-in adds to a container of the user interface.
 */
public abstract class AbstractPluginComponent
{
    /**
     * The container the component is added to.
     */
    private final Container mContainer;

    /**
     * Creates a component for the given container.
     *
     * @param container the container the component is added to
     */
    protected AbstractPluginComponent(Container container)
    {
        // The field is final, so getContainer always returns the constructor's argument.
        mContainer = container;
    }

    /**
     * Returns the container the component is added to.
     *
     * @return the container the component is added to
     */
    public Container getContainer()
    {
        return mContainer;
    }

    /**
     * Returns the Swing component to add to the container.
     *
     * @return the Swing component to add to the container
     */
    public abstract Object getComponent();

    /**
     * Returns the name of the component.
     *
     * @return the name of the component
     */
    public abstract String getName();
}
