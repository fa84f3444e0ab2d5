package talderix.server.actionprocessor;

import talderix.server.core.Action;
import talderix.server.core.ActionDefinition;
import talderix.server.core.ActionReturn;
import talderix.server.core.ActionReturnCompleted;
import talderix.server.core.ActionReturnError;
import talderix.server.core.ActionReturnRequeue;
import talderix.server.core.Client;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;
import talderix.server.core.UnitEvent;
import talderix.server.core.UnitType;
import talderix.server.unitmanager.UnitManager;
import talderix.server.visibility.VisibilityManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is used to simulate the actions requested by clients.
 * Queued actions are executed when their time has come; an action may
 * requeue itself to be executed again after a given number of milliseconds.
 */
public class ActionProcessor implements Runnable {

    /**
     * Ordered by QueuedAction.compareTo (wake-up time, then action handle), so first() is always
     * the next due action. The set is also the lock and wait/notify monitor for every unit update
     * in this class.
     */
    private TreeSet actionQueue;
    private UnitManager unitManager;
    private VisibilityManager visibilityManager;
    private Client comClient;

    public ActionProcessor(UnitManager m, VisibilityManager v, Client c) {
        actionQueue = new TreeSet();
        unitManager = m;
        visibilityManager = v;
        comClient = c;
    }
	
    /**
     * Returns the queue of pending actions.
     */
    public TreeSet getActionQueue() {
	return actionQueue;
    }

    public long getCurrentTime() {
	return System.currentTimeMillis();
    }
 	
    /**
     * Queues an action started by a client for immediate execution.
     *@param fromRole Role the action came from. Used to identify return call when action is completed.
     *@param action the action to be executed  	
     */
    public void initiateAction(String fromRole, Action action) {
        // Absolute time 1 ms is always in the past, so the action sorts ahead of every requeued
        // one and runs on the loop's next pass. Ties break by action handle. An action equal in
        // time and handle to one already queued is not added.
        QueuedAction qact = new QueuedAction(fromRole, action, 1); 
        synchronized (actionQueue) {
              actionQueue.add(qact);
              // Wakes run() if it is waiting on an empty queue or for a later action.
              actionQueue.notifyAll();
        }
    }
		
    /** Executes an action immediately, outside the action queue.
     *  Useful with actions without a sequel
     */
    public void executeInstantaneousAction(Action action) {

	// Holding the queue lock serializes this with event handling and queue changes. The action is
	// never queued and its return type is ignored; only its unit message is used.
	synchronized (actionQueue) {

		Unit unit = action.getUnit();

		double oldX = unit.getX();
		double oldY = unit.getY();

		// Clear records from update operations
		unit.resetUpdatedActions();
	        unit.resetUpdatedProperties();

		// After the resets above, the unit's updated-action and updated-property records hold only
		// this checkpoint's changes, which the check methods below report.
		ActionReturn actionRetVal = action.checkPoint();		

			if(unit.isDestroyed()) {
				// Deletion uses the position from before the step, which is where the managers
				// last recorded the unit.
				visibilityManager.deleteUnit(unit, oldX, oldY);
                                unitManager.deleteUnit(unit, oldX, oldY);
			}
			else {
				checkChangedPosition(oldX, oldY, unit); //update position changes
			  	checkChangedProperties(unit);		//property changes
                                checkActionBlocklist(unit);

			}
		// Sent to every observer, including the commander.
		String unitMessage = actionRetVal.getUnitMessage();
		if (unitMessage != null)
			sendUnitMessageToAll(unit, unitMessage);
		}	
			
	}
	
	/**
	 * Passes an event to all units at the given automaton position.
	 */
	public void handleAutomatonUnitEvent(int x, int y, UnitEvent e) {
		synchronized(actionQueue) {
			// Each unit at the cell handles the event under the lock, with the same before/after
			// bookkeeping as run().
			Iterator unitIt = unitManager.getUnitsAtAutomatonPosition(x, y).iterator();
			Unit unit;
			UnitType type;
			double oldX, oldY;

			while(unitIt.hasNext()) {
				unit = (Unit) unitIt.next();
				type = unit.getUnitType();

				oldX = unit.getX();
				oldY = unit.getY();

				unit.resetUpdatedActions();
                                unit.resetUpdatedProperties();

				type.getEventHandler().handleEvent(e, unit);
				if(unit.isDestroyed()) {
					visibilityManager.deleteUnit(unit, oldX, oldY);
		                        unitManager.deleteUnit(unit, oldX, oldY);
				}
				else {
					checkChangedPosition(oldX, oldY, unit); //update position changes
				  	checkChangedProperties(unit);		//property changes
                                	checkActionBlocklist(unit);
				}
			}	 
		}
	}
        /**
         * This is used when a Unit triggers a Unit Event, affecting one unit directly.
         *
         */
        public void handleUnitToUnitEvent(Unit unit, UnitEvent e) {
                synchronized(actionQueue) {

                                UnitType type = unit.getUnitType();

                                double oldX, oldY;

                                oldX = unit.getX();
                                oldY = unit.getY();

                                unit.resetUpdatedActions();
                                unit.resetUpdatedProperties();

                                type.getEventHandler().handleEvent(e, unit);
                                if(unit.isDestroyed()) {
                                        visibilityManager.deleteUnit(unit, oldX, oldY);
                                        unitManager.deleteUnit(unit, oldX, oldY);
                                }
                                else {
                                        checkChangedPosition(oldX, oldY, unit); //update position changes
                                        checkChangedProperties(unit);           //property changes
                                        checkActionBlocklist(unit);
                                }

                 
                }
        }

    /**
     * This method is used to abort an action prior to completion
     */
    public boolean abortAction(String fromRole, int actionHandle) {
        // Only queued actions can be aborted. The action run() is executing has already been taken
        // out of the set, so this returns false for it, just as for an unknown handle or another
        // role.
        synchronized (actionQueue) {
            Iterator it = actionQueue.iterator();
            QueuedAction qact;

            while (it.hasNext()) {
                qact = (QueuedAction) it.next();

                // Is this the right action?
                if (qact.getAction().getActionHandle() == actionHandle) {

                    // Does it come from the right role?
                    if (qact.getFromRole().equals(fromRole)) {
      
                        // Clean up:
                        qact.getAction().getUnit().setActiveAction(null);
                        // Removing through the iterator keeps the TreeSet traversal valid.
                        it.remove();
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public void run() {
        while (true) {
            long timeToWait = 0;
            QueuedAction qact = null;
	    double oldX, oldY;

            synchronized (actionQueue) {

                // Handle current event(s)
                long currentTime = getCurrentTime();

                // An empty queue leaves qact null and timeToWait 0, so the wait below blocks until
                // notified.
                if (actionQueue.size() > 0) {
                    qact = (QueuedAction) actionQueue.first();
                    // The action is removed before it executes, so a requeue can change its time
                    // without disturbing the set's ordering.
                    if (qact.getTimeToExecute() <= currentTime) {
                        // We have the current top of the list
                        // Get it out and update the actions timestep
                        actionQueue.remove(qact);
                    }
                    else {
			// nothing to do now, find out when there's something to do
                        timeToWait = qact.getTimeToExecute();
			// timeToWait holds an absolute time here; it is turned into a delta below.
			qact = null;
                    }
                }
            }

            // This means that the top of the actionQueue had time to 
            // execute. We can then run the update command. So, run it
            // fetch the return time and add back to queue
            if (qact != null) {
              // The step runs under the queue lock, like event handling and instantaneous actions,
              // so no other thread changes the unit or the managers' records meanwhile.
              synchronized (actionQueue) {
                Action action = qact.getAction();
		Unit unit = unitManager.getUnit(action.getUnitHandle());
                
                	oldX = unit.getX();
			oldY = unit.getY();

			// Clear records from update operations
			unit.resetUpdatedActions();
		        unit.resetUpdatedProperties();

			ActionReturn actionRetVal = action.checkPoint();		


			if(unit.isDestroyed()) {
					visibilityManager.deleteUnit(unit, oldX, oldY);
				        unitManager.deleteUnit(unit, oldX, oldY);
			}
			else {
						
				checkChangedPosition(oldX, oldY, unit); //update position changes
			  	checkChangedProperties(unit);		//property changes
                                checkActionBlocklist(unit);		//blocked actions changes

				//process result
				checkActionReturn(qact, unit, actionRetVal);
			}
              }
                // A hint that lets threads waiting for the lock get in between actions.
                Thread.yield();
            }
            else {
		// find delta-time
		timeToWait = timeToWait - getCurrentTime();
                if (timeToWait <= 0) {
                    // wait(0) would block until notified, so a due or past time becomes a 1 ms
                    // wait.
                    timeToWait = 1;
                }
                synchronized (actionQueue) {
                    try {
			if (actionQueue.size() == 0)
			    timeToWait = 0;
                        // Interrupts and spurious wakeups just restart the loop, which rechecks
                        // the queue.
                        actionQueue.wait(timeToWait);
                    }
                    catch (InterruptedException e) {
                        // Do nothing
                    }
                }
            }
        }
    }

/**
   * This method adds the specified action to the action queue to be executed
   * after the specified delay.
   *@param qact the action to be run when the wakeup time is reached
   *@param delta delay in milliseconds from the current time
   */
    private void addUpdateToQueue(QueuedAction qact, long delta) {
        // Only run()'s own thread calls this, so no notify is needed: the loop reads the queue
        // again before waiting. qact must be outside the set while its time changes, because the
        // time is its sort key.
        long time = getCurrentTime() + delta;

        synchronized (actionQueue) {
            qact.setTimeToExecute(time);
            actionQueue.add(qact);
        }
    }
    
    // Reports position changes to the unit manager (when the integer
    // position changed) and to the visibility manager.

    private void checkChangedPosition(double oldX, double oldY, Unit unit) {
 	if (oldX != unit.getX() ||
	    oldY != unit.getY()) {

	    // The unit manager hears only of integer cell changes. For example, 3.2 to 3.9 updates
	    // visibility only, while 3.9 to 4.1 also reports old cell 3.
	    if ((int)oldX != unit.getIntX() ||
            		(int)oldY != unit.getIntY()) {

            		    unitManager.reportUpdatedUnitPosition(unit, (int)oldX, (int)oldY);
		}

	    visibilityManager.updateUnitPosition(unit, oldX,oldY,unit.getX(),unit.getY());
        }
    }
	
 private void checkActionBlocklist(Unit unit) {
	// These are the actions whose blocked state changed during this step. Each is sent with its
	// current state to the commander only.
	Set blockedActions = unit.getUpdatedActions();

	if (!blockedActions.isEmpty()) {
	    String commander = unit.getCommander();
	    UnitType ut = unit.getUnitType();

	    Iterator actionIt = blockedActions.iterator();
	    String action;
	    ActionDefinition ad;
	    boolean blocked;

	    while (actionIt.hasNext()) {
		action = (String) actionIt.next();
		blocked = unit.getBlockedActions().contains(action);
		ad = ut.getActionDefinition(action);
		this.comClient.unitActionBlocked(commander, unit.getHandle(), ad, blocked);	
	    } 
	}	
    }
    // Sends changed properties to all roles observing the unit and to the
    // god's eye roles.

	private void checkChangedProperties(Unit unit) {
		HashMap changedPropertiesTable = unit.getUpdatedProperties();
	
		if(!changedPropertiesTable.keySet().isEmpty()) {
			String[] observingRoles = unitManager.getRolesObservingUnit(unit);
			// Copy the observingRoles and the god's eye roles into a set,
			// so no role gets sent two updates.
			Set rolesToReceiveUpdateTable = new HashSet(unitManager.getGodsEyeRoles());

			for(int i = 0; i < observingRoles.length; i++)
			    rolesToReceiveUpdateTable.add(observingRoles[i]);

			Iterator roleIt = rolesToReceiveUpdateTable.iterator();    
			String role;

                        Iterator propertyIt;
                        String propertyName, newValue;
                
                        while(roleIt.hasNext()) {
				role = (String) roleIt.next();

				propertyIt = changedPropertiesTable.keySet().iterator();
	                        while(propertyIt.hasNext()) {
        	                        propertyName = (String) propertyIt.next();
                	                // Property values are expected to be Strings; any other type
                	                // fails this cast.
                	                newValue = (String) changedPropertiesTable.get(propertyName);
				        comClient.unitPropertyChanged(role, unit.getHandle(), propertyName, newValue);
	                        }

			}
                }
	}

	private void checkActionReturn(QueuedAction qact, Unit unit, ActionReturn actionRetVal) {
		// Completed and error replies go to the unit's current commander with the unit message
		// attached; observers and god's eye roles get the message separately. Any other return
		// type drops the action with no reply and leaves the active action set.
		String unitMessage = actionRetVal.getUnitMessage();
		if(actionRetVal instanceof ActionReturnCompleted) { // action completed
			String fromRole = unit.getCommander();
			int actionHandle = qact.getAction().getActionHandle();

			if(unitMessage != null)				// send message to all observers but the commander
				sendUnitMessageToAllButCommander(unit, unitMessage);

			unit.setActiveAction(null);			// no more active actions, so the reply may start the next one

			comClient.actionCompleted(fromRole, actionHandle, unitMessage);
		}
		else if (actionRetVal instanceof ActionReturnError) {	// action Error
                        String fromRole = unit.getCommander();
                        int actionHandle = qact.getAction().getActionHandle();

		    	comClient.actionFailed(fromRole, actionHandle, unitMessage);
	
			if(unitMessage != null)				// send message to all observers but the commander
			    sendUnitMessageToAllButCommander(unit, unitMessage);

                        unit.setActiveAction(null);                     // no more active actions

		}
		else if (actionRetVal instanceof ActionReturnRequeue) {
			// The same QueuedAction is reused, with its delay counted from now. For example, a
			// wake-up of 500 queues it 500 ms after this call. Requeue messages also reach the
			// commander.
			addUpdateToQueue(qact, ((ActionReturnRequeue)actionRetVal).getTimeToWakeup());
			if(unitMessage != null)
				sendUnitMessageToAll(unit, unitMessage);
		}

		
	}

	private void sendUnitMessageToAllButCommander(Unit unit, String message) {
		int unitHandle = unit.getHandle();
		String commander = unit.getCommander();
		
		// Observers and god's eye roles are not merged. A role in both gets the message twice, and
		// a commander who is a god's eye role still gets it.
		Set sendTo = unit.getObservers();
		Iterator it = sendTo.iterator();
		String observer;

		while(it.hasNext()) {
			observer = (String) it.next();
			if(!observer.equals(commander))
	                	comClient.unitMessage(observer, unitHandle, message);
		}

		// send message to GodsEyeRoles as well
                it = unitManager.getGodsEyeRoles().iterator();

                while(it.hasNext()) {
			observer = (String) it.next();
                        comClient.unitMessage(observer, unitHandle, message);
                }

	}

	private void sendUnitMessageToAll(Unit unit, String message) {
                int unitHandle = unit.getHandle();

                Set sendTo = unit.getObservers();
                Iterator it = sendTo.iterator();
                String observer;

                while(it.hasNext()) {
                        observer = (String) it.next();
                        comClient.unitMessage(observer, unitHandle, message);
                }

                // send message to GodsEyeRoles as well
                it = unitManager.getGodsEyeRoles().iterator();

                while(it.hasNext()) {
                        observer = (String) it.next();
                        comClient.unitMessage(observer, unitHandle, message);
                }

        }

	private static void log(String s) {
		ReferenceHolder.getLogManager().log("ActionProcessor\t: " + s);
	}

	private static void debug(String s) {
		ReferenceHolder.getLogManager().debug("ActionProcessor\t: " + s);
		// Also printed to standard output.
		System.out.println(s);
	}
}
