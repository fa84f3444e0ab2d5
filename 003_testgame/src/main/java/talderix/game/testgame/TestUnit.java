package talderix.game.testgame;

import talderix.server.core.Unit;

/* Testcase representation of a unit. */
public class TestUnit extends Unit {

  /**
   * Starts full. Movement actions stop once Fuel drops below 10.
   */
  public TestUnit() {
    setProperty("Fuel", 100.0);
    setProperty("Health", 100.0);
  }
}
