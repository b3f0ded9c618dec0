/*
 * Names the two licence agreements: the application's and the carrier's.
 */
package net.java.dalvinix.communicator.plugin.eula;

/**
 * The legal documents the user may need to accept.
 */
public enum LegalDocumentType
{
    APP_EULA,
    CARRIER_EULA
}
