package talderix.server.core;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface to implement functions in the Client class
 *
 */
public interface Client {
	/** Notify client that the unit has become visible
	  * @param	role	Role of the observer
	  * @param	unitHandle	Handle of unit
	  * @param name	Name of unit
	  * @param type	TALDERIX-type of unit
	  * @param x	X-position of unit
	  * @param y	Y-position of unit
	  * @param actions	Set of actions available on unit
	  * @param blockedActions	Set of blocked actions of unit
	  * @param properties	Map with the values of the properties
	  */
	public void unitVisible(String role, int unitHandle, String name, String type, double x, double y,
								Set actions, Set blockedActions, Map properties);

	/** Notify client that the unit has become invisible
	  * @param	role	Role of the observer
	  * @param	unitHandle	Handle of the unit
	  */
	public void unitInvisible(String role, int unitHandle);


	/** Notify client that a unit was deleted
	  * @param	role	Role of the observer
	  * @param	unitHandle	Handle of the deleted unit
	  */
	public void unitDeleted(String role, int unitHandle);


	/** Notify client that the unit has moved
	  * @param	role	Role of the observer
	  * @param	unitHandle	Handle of the unit that has moved
	  * @param	x	New x-position of the unit
	  * @param	y	New y-position of the unit
	  */
	public void unitMoved(String role, int unitHandle, double x, double y);


	/** Notify client that a property has changed.
	  * @param	role	Role of the observer
	  * @param unitHandle	Handle of the unit that has changed a property
	  * @param	key	Key of the property that has changed
	  * @param	value	New value of the property
	  */
	public void unitPropertyChanged(String role, int unitHandle, String key, String value);


	/** Notify client that an action has been blocked or no longer is blocked.
	  * @param	role	Role of the observer
	  * @param unitHandle	Handle of the unit that has had an action blocked state change
	  * @param action	Reference to the action that has changed state
	  * @param b	<code>true</code> if the action is now blocked, <code>false</code> if nonblocked
	  */
	public void unitActionBlocked(String role, int unitHandle, ActionDefinition action, boolean b);


	/** Notify client that the automaton at [x][y] has the given color
	  * @param	role	Role of the observer
	  * @param x	Int with the x-coordinate 
	  * @param y Int with the y-coordinate
	  * @param color	The new color of the automaton
	  */
	public void automatonHasState(String role, int x, int y, Color color);

	/** Notify client that several automata have new states
	  * @param	role	Role of the observer
	  * @param positions	List with the positions of the automata
	  * @param states	List with new automaton states
	  */
	public void automatonsHasState(String role, List positions, List states);

	/** Notify client that the automaton at [x][y] is invisible
	  * @param	role	Role of the observer
	  * @param x	Int with the x-coordinate 
	  * @param y Int with the y-coordinate
	  */
	public void automatonInvisible(String role, int x, int y);

	/** Notify client that several automata are invisible
	  * @param	role	Role of the observer
	  * @param positions	List with the positions of the automata
	  */
	public void automatonsInvisible(String role, List positions);

	/** Notify client that the action has been completed
	  * @param	role	Role of the observer
	  * @param unitHandle	Handle of the unit that has completed the action
	  * @param action	Reference to the action that has completed
	  */
	public void actionCompleted(String role, int unitHandle, String action);


	/** Notify client that the action has failed
	  * @param	role	Role of the observer
	  * @param unitHandle	Handle of the unit that received the failing action
	  * @param action	Reference to the action that has failed
	  */
	public void actionFailed(String role, int unitHandle, String action);


	/** Notify client of information about a unit's internal state
	  * @param	role	Role of the observer
	  * @param unitHandle	Handle of the unit that has the message
	  * @param message Information represented as a String
	  */
	public void unitMessage(String role, int unitHandle, String message);

}
