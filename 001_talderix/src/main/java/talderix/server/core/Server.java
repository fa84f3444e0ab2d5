package talderix.server.core;

import java.awt.Dimension;
import java.util.Map;

/**
 * Interface to implement functions in the Server class
 *
 */
public interface Server {

  /**
   * Execute an action on a unit without argument
   * @param sessionId The ID of the session
   * @param actionId The ID of the action
   * @param unitId The ID of the unit
   * @param action The name of the action that will be carried out
 */
public void actionOnVoid (String sessionId, long actionId, int unitId, String action);


  /**
   * Execute an action on a unit with a position
   * @param sessionId The ID of the session
   * @param actionId The ID of the action
   * @param unitId The ID of the unit
   * @param action The name of the action that will be carried out
   * @param x The x-position of the action is directed to
   * @param y The y-position of the action is directed to
 */
public void actionOnPosition (String sessionId, long actionId, int unitId, String action, double x, double y);

	
  /**
    * Execute an action on a unit with a unit
    * @param sessionId The ID of the session
    * @param actionId The ID of the action
    * @param unitId The ID of the unit
    * @param action The name of the action that will be carried out
    * @param argUnitId The ID of the unit which is used as an argument
  */
public void actionOnUnit (String sessionId, long actionId, int unitId, String action, int argUnitId);
	
  /**
   * Abort an action
   * @param sessionId The ID of the session
   * @param actionId The ID of the action
 */
public void abortAction (String sessionId, long actionId);

  /**
   * Start the simulation 
   * @param sessionId The ID of the session
 */
public void startGame (String sessionId);
  
  /**
   * Get the size of the map
   * @return Dimension The size of the map.
 */
public Dimension getMapSize ();

  /**
   * Get the bytemap of the TALDERIX
   * @return byte[] The map of the TALDERIX
 */
public byte[] getMap ();

 
    /**
     * Returns a Map with the icons of the unit types
     * @return Map
     */
  public Map getUnitTypeIcons();
  
}
