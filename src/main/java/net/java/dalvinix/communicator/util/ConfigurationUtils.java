/*
 * Reads feature flags and account details from the ConfigurationService, from the per-user scope
 * through user() except for one read from the global scope. Each getter builds its key from a
 * package-style prefix plus a property name. Booleans fall back to false and the group list length
 * to 0, while the string getters pass no default. Values are read again on every call, so
 * configuration changes show up with no caching here.
 */
package net.java.dalvinix.communicator.util;

import org.jitsi.service.configuration.ScopedConfigurationService;

/**
 * Reads the user's and the client's settings from the ConfigurationService.
 */
public class ConfigurationUtils
{
    private static final String GUI = "net.java.dalvinix.communicator.impl.gui.main.";

    private static final String COMMPORTAL = "net.java.dalvinix.communicator.impl.protocol.commportal.";

    private static final String PROVISIONING = "net.java.dalvinix.communicator.plugin.provisioning.";

    public static boolean isStandaloneMeetingUser()
    {
        return user().getBoolean(GUI + "STANDALONE_MEETING_USER", false);
    }

    /**
     * @return whether users log in with an email address (a pre-login, global setting)
     */
    public static boolean isEmailLoginEnabled()
    {
        // Reads global() rather than user(), so every user gets the same answer.
        return UtilActivator.getConfigurationService().global()
            .getBoolean(PROVISIONING + "EMAIL_LOGIN_ENABLED", false);
    }

    public static boolean isWebinarsEnabled()
    {
        return user().getBoolean(GUI + "WEBINARS_ENABLED", false);
    }

    /**
     * @return the subscriber type, e.g. "IndividualLine" or "BusinessGroupLine"
     */
    public static String getSubscriberType()
    {
        return user().getString(COMMPORTAL + "SUBSCRIBER_TYPE");
    }

    public static String getEASBusinessGroup()
    {
        return user().getString(COMMPORTAL + "EAS_BUSINESS_GROUP");
    }

    /**
     * @return the number of lines in the user's business group list
     */
    public static int getGroupListLength()
    {
        // An unset key yields 0, so callers see an empty group list rather than an error.
        return user().getInt(COMMPORTAL + "GROUP_LIST_LENGTH", 0);
    }

    public static boolean isImEnabled()
    {
        return user().getBoolean(GUI + "IM_ENABLED", false);
    }

    public static boolean isMultiUserChatEnabled()
    {
        return user().getBoolean(GUI + "MULTI_USER_CHAT_ENABLED", false);
    }

    public static boolean isSmsEnabled()
    {
        return user().getBoolean(GUI + "SMS_ENABLED", false);
    }

    public static boolean isVoIPEnabledByUser()
    {
        // The user's own VoIP choice, kept apart from the class-of-service permission below; the
        // two are not combined here.
        return user().getBoolean(GUI + "VOIP_ENABLED_BY_USER", false);
    }

    public static boolean isVoIPEnabledInCoS()
    {
        return user().getBoolean(GUI + "VOIP_ENABLED_IN_COS", false);
    }

    /**
     * Fetches the service from UtilActivator on each call instead of keeping a reference, so every
     * getter reads the current user scope.
     */
    private static ScopedConfigurationService user()
    {
        return UtilActivator.getConfigurationService().user();
    }
}
