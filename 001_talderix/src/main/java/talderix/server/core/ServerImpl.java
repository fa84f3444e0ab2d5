package talderix.server.core;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The server handler class for client connections.
 *
 * This is the implementation of the Server interface.
 */
public class ServerImpl implements Server {

    /**
     * The size is the automaton map's x bound by its y bound.
     */
    public Dimension getMapSize(){
        int xBound = ReferenceHolder.getAutomatonMap().getXBound();
        int yBound = ReferenceHolder.getAutomatonMap().getYBound();
        return new Dimension(xBound, yBound);
    }
    public byte[] getMap(){
        return ReferenceHolder.getAutomatonMap().getInitialMap();
    }

    /**
     * Keys are unit type names and values are their image bytes. A type whose image was never set
     * maps to null, and a later type with the same name replaces an earlier one.
     */
    public Map getUnitTypeIcons(){
        Map map = new HashMap();
        Iterator i = ReferenceHolder.getUnitManager().getUnitTypes().iterator();
        UnitType currentType = null;
        while(i.hasNext()){
            currentType = (UnitType)i.next();
            map.put(currentType.getName(), currentType.getImageData());
        }
        return map;
    }
    
    /**
     * Executes an action that has no target.
     */
    public void actionOnVoid(String role, long actionId, int unitHandle,
                              String actionType){
        // The action id is cast to int, so values outside int range wrap. A null result means the
        // request was refused and the client has already been told.
        Action action = initiateAction(role, unitHandle, actionType, (int)actionId);
        if(action != null){
            // Initiate must run before handing over, since the processor runs or registers the
            // action as given. Instantaneous actions run at once; others are registered under the
            // role name.
            action.initiate((int)actionId, unitHandle);
            if(action.isInstantaneous())
                ReferenceHolder.getActionProcessor().
                    executeInstantaneousAction(action);
            else
                ReferenceHolder.getActionProcessor().initiateAction(role, action);
        }
    }

    public void actionOnUnit(String role, long actionId, int unitHandle,
                               String actionType, int targetUnitHandle){
        Action action = initiateAction(role, unitHandle, actionType, (int)actionId);
        if(action != null){
            action.initiate((int)actionId, unitHandle, targetUnitHandle);
            if(action.isInstantaneous())
                ReferenceHolder.getActionProcessor().
                    executeInstantaneousAction(action);
            else
                ReferenceHolder.getActionProcessor().initiateAction(role, action);
        }
    }

    public void actionOnPosition(String role, long actionId, int unitHandle,
                                  String actionType, double x, double y){
        Action action = initiateAction(role, unitHandle, actionType, (int)actionId);
        if(action != null){
            action.initiate((int)actionId, unitHandle, x, y);
            if(action.isInstantaneous())
                ReferenceHolder.getActionProcessor().
                    executeInstantaneousAction(action);
            else
                ReferenceHolder.getActionProcessor().initiateAction(role, action);
        }
    }

    public void abortAction(String role, long actionId){
        // Only an action that was found is reported back to the client as aborted; a miss is just
        // logged.
        if( ReferenceHolder.getActionProcessor().
             abortAction(role, (int)actionId) )
        {
            ReferenceHolder.getComClient().actionFailed(role, (int)actionId,
                "Action aborted.");
        }
        else
        {
            log("Couldn't find action with id " + (int)actionId
                + " from role '" + role + "'! NOT aborted.");
        }
    }

    /**
     * Initials the game start for the reported role.
     */
    public void startGame(String role){
        ReferenceHolder.getVisibilityManager().startGame(role);
    }

    /**
     * Startup method for all actions executed. Action instances will be
     * created and checked for validity of the action request.
     * @param user The name of the invocing user, cas be valid (if he
     *     controls the unit) or invalid (if he does not).
     * @param actor The handle of the unit performing the action.
     * @param action The name of the action performed.
     * @param actionID The id of the performed action.
     */
    private Action initiateAction(String user, int actor, String action,
            int actionID){
        Unit unit = ReferenceHolder.getUnitManager().getUnit(actor);
        UnitType type = unit.getUnitType();
        // The contains test comes first because isActionInstantaneous reads the definition without
        // a null check and would throw for an undefined action.
        boolean isInstantaneous = type.getActionNames().contains(action)
            && type.isActionInstantaneous(action);
        // now we check if the request is valid
        if(!unit.getCommander().equals( user )){
            ReferenceHolder.getComClient().actionFailed(user, actionID,
                "Action aborted. You are not allowed to control this unit.");
            return null;
        }
        else if( ! isInstantaneous && unit.getActiveAction() != null){
            ReferenceHolder.getComClient().actionFailed(user, actionID,
                "Action aborted. This unit is busy carrying out another action.");
            return null;
        }
        else if(unit.getBlockedActions().contains(action)){
            ReferenceHolder.getComClient().actionFailed(user, actionID,
                "Action aborted. This unit is not able to execute this action.");
            return null;
        }
        else if(!type.getActionNames().contains(action)){
            ReferenceHolder.getComClient().actionFailed(user, actionID,
                "Action aborted. This action is not defined for this unit.");
            return null;
        }
        else{
            Class actionClass = type.getActionClass(action);
            try{
                Action newAction = (Action)actionClass.newInstance();
                // Only non-instantaneous actions become the unit's active action, which marks the
                // unit busy before the caller initiates the action.
                if(isInstantaneous)
                    newAction.setInstantaneous(true);
                else unit.setActiveAction(newAction);
                return newAction;
            }catch(IllegalAccessException e){
                ReferenceHolder.getComClient().actionFailed(user, actionID,
                    "Action aborted due to internal failure.");
                log("FATAL! The action class " + actionClass.getName()
                    + " does not have a publicly accessible empty constructor.");
                return null;
            }catch(InstantiationException e){
                ReferenceHolder.getComClient().actionFailed(user, actionID,
                    "Action aborted due to internal failure.");
                log("FATAL! The action class " + actionClass.getName()
                    + " does not have an empty constructor.");
                return null;
            }
       }
    }

    private void log(String message){
        ReferenceHolder.getLogManager().log("ServerImpl: " + message);
    }
}
