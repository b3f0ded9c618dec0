package net.java.dalvinix.communicator.service.contactsource;

/**
 * A source of contacts (e.g. an LDAP directory).
 */
public interface ContactSourceService
{
    /**
     * The type of a source that searches a directory (LDAP).
     */
    int SEARCH_TYPE = 1;

    /**
     * @return the source's type
     */
    int getType();
}
