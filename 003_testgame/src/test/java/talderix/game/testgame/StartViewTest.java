/*
 * Each test joins one role on the shared server and waits for the first units and cells it is
 * sent. It then compares them with the test game for a commander, an observer and GODS_EYE. Each
 * test disconnects at its end, so the role is released before the next test.
 */
package talderix.game.testgame;

import talderix.client.Action;
import talderix.client.Piece;
import talderix.client.Position;

import org.junit.Test;

import java.awt.Point;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talderix.game.testgame.RecordingClient.await;
import static talderix.game.testgame.RecordingClient.join;

/** The view a role gets when its game starts. */
public class StartViewTest extends OnTheTestGame {
  static Set<Integer> handles(Integer... h) {
    return new HashSet<>(Arrays.asList(h));
  }

  @Test(timeout = 30000)
  public void aCommanderGetsItsUnitsWithActionsAndTheCellsTheySee() throws Exception {
    RecordingClient c = join(server, "RED_TEAM_PLAYER1");
    await("own units", () -> c.pieces.size() == 2 && c.cells.size() > 0);
    // RED_TEAM_PLAYER1's units are handles 0 and 4.
    assertEquals(handles(0, 4), c.pieces.keySet());
    Piece tank = c.pieces.get(0);
    assertEquals("Red Tank 1", tank.getName());
    assertEquals("Tank", tank.getType());
    assertEquals(new Position(140, 40), tank.getPosition());
    assertEquals("100.0", c.property(0, "Fuel"));
    assertEquals("4", c.property(0, "Crew"));
    String actions = "";
    for (Object a : Collections.list(tank.getActions()))
      actions += describe((Action) a);
    // Each entry is type/name/parameter type/instantaneous, and contains is used so order and any
    // extra actions do not matter.
    for (String a : new String[] { "Move/Move to/1/false;", "Attack/Attack/2/false;",
        "InstantAttack/Fire once at/2/true;", "MoveFast/Move fast/0/false;" })
      assertTrue(actions, actions.contains(a));

    // The colour of the cell the tank stands on.
    assertEquals(Integer.valueOf(0x78644B), c.cells.get(new Point(140, 40)));
    // The view along row 40 reaches x 155, fifteen cells east of the tank at x 140, and stops
    // there.
    assertTrue(c.cells.containsKey(new Point(155, 40)));
    assertFalse(c.cells.containsKey(new Point(156, 40)));
    assertEquals(Integer.valueOf(0x0AAA0A), c.cells.get(new Point(185, 8)));
    c.server.disconnect();
  }

  @Test(timeout = 30000)
  public void anObserverGetsItsTeamWithoutActions() throws Exception {
    RecordingClient c = join(server, "RED_TEAM_LEADER");
    // The team leader gets the red team's four units, 0, 1, 4 and 5.
    await("the team", () -> c.pieces.size() == 4);
    assertEquals(handles(0, 1, 4, 5), c.pieces.keySet());
    for (Piece p : c.pieces.values())
      assertFalse(p.getActions().hasMoreElements());
    c.server.disconnect();
  }

  @Test(timeout = 30000)
  public void theGodsEyeGetsEveryUnitAndCell() throws Exception {
    RecordingClient c = join(server, "GODS_EYE");
    // Eight units, and 400 * 100 = 40,000 cells: every cell of the map.
    await("the world", () -> c.pieces.size() == 8 && c.cells.size() == 400 * 100);
    assertEquals("Blue Radar", c.pieces.get(7).getName());
    assertEquals("100.0", c.property(7, "Health"));
    assertEquals(Integer.valueOf(0xB4B4B4), c.cells.get(new Point(100, 10)));
    c.server.disconnect();
  }

  /**
   * Ends with ";" so several descriptions can be joined and searched.
   */
  static String describe(Action a) {
    return a.getType() + "/" + a.getName() + "/" + a.getParameterType() + "/" + a.isInstantaneous() + ";";
  }
}
