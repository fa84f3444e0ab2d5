package talderix.game.testgame;

import talderix.server.core.Unit;

/* Unit specialized for the needs of the Radar unit. */
public class RadarUnit extends Unit {

  /**
   * Starts with 100 health and no Fuel property, unlike TestUnit.
   */
  public RadarUnit() {
    setProperty("Health", 100.0);
  }
}
