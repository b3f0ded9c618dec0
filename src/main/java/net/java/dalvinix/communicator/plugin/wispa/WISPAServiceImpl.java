package net.java.dalvinix.communicator.plugin.wispa;

import net.java.dalvinix.communicator.plugin.wispa.connection.AbstractAPIConnector;
import net.java.dalvinix.communicator.plugin.wispa.connection.ElectronAPIConnector;
import net.java.dalvinix.communicator.plugin.wispa.processing.ContactsNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.CoreNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.MessagingNamespaceHandler;
import net.java.dalvinix.communicator.plugin.wispa.processing.SettingsNamespaceHandler;
import net.java.dalvinix.communicator.service.commportal.ConnectionState;
import net.java.dalvinix.communicator.service.contactlist.MetaContact;
import net.java.dalvinix.communicator.service.protocol.ChatRoom;
import net.java.dalvinix.communicator.service.wispaservice.WISPAAction;
import net.java.dalvinix.communicator.service.wispaservice.WISPAMotion;
import net.java.dalvinix.communicator.service.wispaservice.WISPANamespace;
import net.java.dalvinix.communicator.service.wispaservice.WISPAService;
import net.java.dalvinix.communicator.util.Logger;

/**
 * Dispatches WISPA notifications to the handler the connector holds for each namespace. Nothing is
 * sent while no client is connected for that namespace, and problems are logged rather than thrown
 * to the caller.
 */
public class WISPAServiceImpl implements WISPAService
{
    private static final Logger sLog = Logger.getLogger(WISPAServiceImpl.class);
    private final AbstractAPIConnector mConnector;
    
    
    public WISPAServiceImpl(AbstractAPIConnector connector)
    {
        mConnector = connector;
    }
    
    
    /**
     * Send the WISPA event without data
     */
    public void notify(WISPANamespace namespace, WISPAAction action) 
    {
        sLog.debug("Notifying WISPA: " + namespace + ", " + action);
        //If there is no client running then ignore
        if (mConnector.getClient(namespace) == null) 
        {   
            sLog.error("Asked to send action " + action + " but not connected");
            
            return;
        }
        
        // Only SETTINGS and CORE accept a call without data, and both receive null as their data.
        // For SETTINGS, null means all settings are sent. Every other namespace is logged and
        // dropped.
        switch (namespace) 
        {
        case SETTINGS:
            handleSettingsAction(action, null);
            break;
        case CORE:
            handleCoreAction(action, null);
            break;
        default:
            sLog.error("Invalid action name " + action + " for WISPA notify action without data");
            break;
        }
    }
    
    
    /** 
     * Send the WISPA event with data
     */
    @Override
    public void notify(WISPANamespace namespace, WISPAAction action, Object data) 
    {
        String namespaceAction = namespace + ", " + action;
        final String errorStart = "Asked to send action " + namespaceAction;
        
        //If there is no client running then ignore
        if (mConnector.getClient(namespace) == null) 
        {
            sLog.error(errorStart + " but no client registered");
            
            return;
        }
        
        // Null data is rejected here, so the handlers only ever see null through the no-data
        // overload.
        if (data == null) 
        {
            sLog.error("Data for action " + namespaceAction + " was null, ignoring");
            
            return;
        }
        
        // The casts here and in the handler methods below throw ClassCastException when the data
        // does not match the action. Catching it turns a mismatched namespace/action/data
        // combination into a log entry.
        try 
        {
            switch (namespace) 
            {
            case SETTINGS:
                handleSettingsAction(action, data);
                break;
            case CORE:
                handleCoreAction(action, data);
                break;
            case CONTACTS:
                handleContactsAction(action, (MetaContact) data);
                break;
            case MESSAGING:
                handleMessagingAction(action, data);
                break;
            default:
                sLog.error("Namespace " + namespace + " not available for notify action");
                break;
            }
        } 
        catch (ClassCastException e) 
        {
            sLog.error("Invalid namespace/action/data combination: " + namespaceAction + ", " + data);
        }
    }
    
    
    /**
     * Set boolean to allow / prevent Electron reboot
     * 
     * @param  allowRelaunch  Whether Electron may be relaunched
     */
    public void allowElectronRelaunch(boolean allowRelaunch)
    {
        ElectronAPIConnector.getOrCreateInstance().allowElectronRelaunch(allowRelaunch);
    }
    
    
    /**
     * If Electron is not connected, restart the Electron UI and set the shutdown check.
     */
    public void checkAndRestartElectronUI()
    {
        ElectronAPIConnector.getOrCreateInstance().checkAndRestartElectronUI();
    }
    
    
    /**
     * Handle a WISPA action from the Contacts namespace
     * 
     * @param  action   The type of action being handled
     * @param  contact  The contact on which the action needs to be applied
     */
    private void handleContactsAction(WISPAAction action, MetaContact contact)
    {
        // A missing handler means the namespace is not registered on this connector. The action is
        // dropped with only a debug log.
        ContactsNamespaceHandler handler = (ContactsNamespaceHandler) mConnector.getHandler(WISPANamespace.CONTACTS);
        
        if (handler == null)
        {
            sLog.debug("Handler null, not sending data for action " + action);
            
            return;
        }
        
        switch (action)
        {
        case DATA:
            handler.notifyUpdateContact(contact);
            break;
            
        case DELETED:
            handler.notifyDeleteContact(contact);
            break;
            
        case MOTION:
            handler.notifyDisplayContact(contact);
            break;
            
        default:
            sLog.error("Action " + action + " not recognised as contact action");
            break;
        }
    }
    
    
    /**
     * Handle a WISPA action from the messaging namespace
     * 
     * @param  action  The type of action being handled
     * @param  data    The chat data on which the action needs to be applied
     */
    private void handleMessagingAction(WISPAAction action, Object data)
    {
        sLog.debug("Handling a messaging WISPA action");
        MessagingNamespaceHandler handler = (MessagingNamespaceHandler) mConnector.getHandler(WISPANamespace.MESSAGING);
        
        if (handler == null)
        {
            sLog.debug("Handler null, not sending data for action " + action);
            
            return;
        }
        
        switch (action)
        {
        case DATA:
            handler.notifyUpdateChat(data);
            break;
            
        case MOTION:
            // Only MOTION needs a ChatRoom. DATA passes the object through uncast.
            handler.notifyDisplayGroupChat((ChatRoom) data);
            break;

        default:
            sLog.error("Action " + action + " not recognised as messaging action");
            break;
        }
    }
    
    
    /**
     * Handle a WISPA action from the Core namespace
     * 
     * @param  action  The type of action being handled
     * @param  data    The data for the action (connection state, motion or remote calls)
     */
    private void handleCoreAction(WISPAAction action, Object data)
    {
        sLog.debug("Handling a core WISPA action");
        CoreNamespaceHandler handler = (CoreNamespaceHandler) mConnector.getHandler(WISPANamespace.CORE);
        
        if (handler == null)
        {
            sLog.debug("Handler null, not sending data for action " + action);
            
            return;
        }
        
        switch (action)
        {        
        case DATA:            
            // From the no-data notify, data is null here. Casting null succeeds, so the handler
            // receives null.
            handler.notifyConnectivityChanged((ConnectionState) data);
            break;
            
        case MOTION:
            handler.notifyCoreMotion((WISPAMotion)data);
            break;
            
        case UPDATE:
            handler.notifyUpdateRemoteCalls(data);
            break;
            
        default:
            sLog.error("Action " + action + " not recognised as core action");
            break;
        }
    }
    
    /**
     * Handle a WISPA action from the Settings namespace
     * 
     * @param  action  The type of action being handled
     * @param  data    The settings data to send, or null to send all settings
     */
    private void handleSettingsAction(WISPAAction action, Object data)
    {
        sLog.debug("Handling a Settings WISPA action");
        SettingsNamespaceHandler handler = (SettingsNamespaceHandler) mConnector.getHandler(WISPANamespace.SETTINGS);
        
        if (handler == null)
        {
            sLog.debug("Handler null, not sending data for action " + action);
            
            return;
        }
        
        switch (action)
        {
        // Null only arrives from the no-data notify, because the data overload rejects null before
        // dispatching.
        case UPDATE:
            if (data != null)
            {
                handler.notifyUpdateSettings(data);
            }
            else
            {
                handler.notifyUpdateSettings();
            }
            break;
            
        default:
            sLog.error("Action " + action + " not recognised as Settings action");
            break;
        }
    }
}
