package talderix.server.core;

import java.util.Iterator;

public abstract class EventHandler {
   /**
     * Handles a <code>UnitEvent</code> using its name and value.
     * @param event The event to be executed.
     * @param unit The <code>Unit</code> receiving the event.
     */
  public abstract void handleEvent(UnitEvent event, Unit unit);
	
  /**
    * Send a message to observers of a unit
    */
  protected void sendUnitMessage(Unit unit, String message) {
  	Client comClient = ReferenceHolder.getComClient();
  	int unitHandle = unit.getHandle();
  	Iterator it = unit.getObservers().iterator();
  	while (it.hasNext())
  		comClient.unitMessage((String)it.next(), unitHandle, message);
  	// Sends to each observer role and then to every god's-eye role. A role in both lists gets the
  	// message twice.
  	it = ReferenceHolder.getUnitManager().getGodsEyeRoles().iterator();
  	while (it.hasNext())
  		comClient.unitMessage((String)it.next(), unitHandle, message);
  }
}
