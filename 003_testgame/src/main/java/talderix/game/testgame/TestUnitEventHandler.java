/*
 * Applies FIRE and ATTACK events to a unit's Health property, marking the unit destroyed when
 * health would reach zero or less. Other event names are ignored.
 */
package talderix.game.testgame;

import talderix.server.core.EventHandler;
import talderix.server.core.Unit;
import talderix.server.core.UnitEvent;

public class TestUnitEventHandler extends EventHandler {

  public void handleEvent(UnitEvent event, Unit unit) {
    if(event.getName().equals(AutomatonImpl.FIRE)) {
      // Helicopters are not affected by fire.
      if( ! unit.getUnitType().getName().endsWith("Helicopter")) {
        // Lose health.
        double health = ((Double) unit.getProperty("Health")).doubleValue() - 5;
        if(health > 0) {
          unit.setProperty("Health", health);
        } else {
          unit.markAsDestroyed();
        }
      }
    } else if(event.getName().equals("ATTACK")) {
      // Lose health.
      double health = ((Double) unit.getProperty("Health")).doubleValue() - event.getFactor();
      // With factor 10, a unit at 100 Health survives nine hits; the tenth leaves 0 and destroys
      // it.
      if(health > 0) {
        unit.setProperty("Health", health);
      } else {
        unit.markAsDestroyed();
      }
    }
  }
}
