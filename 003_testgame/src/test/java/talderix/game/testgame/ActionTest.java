/*
 * Joins RED_TEAM_PLAYER1 once for the class on the server that OnTheTestGame starts, then orders
 * actions through the client's ServerAmbassador and checks what comes back. RecordingClient stores
 * each reply under the id that doAction returned, as "success:message". Tests poll with await
 * because replies and property updates arrive on the client's own thread. The fuel test runs a
 * second server on an edited copy of the game, so the shared server's units keep their settings.
 * The last test reads the server's log file.
 */
package talderix.game.testgame;

import talderix.client.Action;
import talderix.client.Piece;
import talderix.client.Position;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static talderix.game.testgame.RecordingClient.await;
import static talderix.game.testgame.RecordingClient.join;

/** Actions that clients order, and the server's log. */
public class ActionTest extends OnTheTestGame {
  /**
   * Shared by every test of the class, so a test's effects, such as a moved helicopter or lost
   * health, remain for the tests after it.
   */
  static RecordingClient red;

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void joinRed() throws Exception {
    red = join(server, "RED_TEAM_PLAYER1");
    // This role's own units are handles 0 and 4, as StartViewTest checks.
    await("own units", () -> red.pieces.size() == 2);
  }

  /** The piece's action of that type, with the parameter. */
  static Action action(RecordingClient c, int handle, String type, Object parameter) {
    // Copies the offered action of that type with the parameter. If the type is not offered, it
    // throws with the type's name instead of sending nothing.
    for (Object a : Collections.list(c.pieces.get(handle).getActions()))
      if (((Action) a).getType().equals(type))
        return new Action((Action) a, parameter);
    throw new AssertionError(type + " not offered");
  }

  @Test(timeout = 30000)
  public void aMoveReportsPositionsAndCompletes() throws Exception {
    // The returned id is the key under which actionReply records the outcome.
    long id = red.server.doAction(4, action(red, 4, "Fly", new Position(180, 10)));
    // "true:" is a success with an empty message.
    await("flight done", () -> "true:".equals(red.replies.get(id)));
    assertEquals(new Position(180, 10), red.pieces.get(4).getPosition());
    assertTrue(red.moved.containsKey(4));
    // The flight to (180, 10) takes Fuel from 100.0 to 97.0.
    assertEquals("97.0", red.property(4, "Fuel"));
  }

  @Test(timeout = 30000)
  public void refusedActionsFailWithTheirReason() throws Exception {
    // Built by hand instead of copied from an offered action, and sent for handle 2, a unit this
    // role does not own.
    Action foreign = new Action("Move", "Move to", Action.POSITION, false, new Position(250, 40));
    long id = red.server.doAction(2, foreign);
    await("foreign refused", () -> red.replies.containsKey(id));
    assertEquals("false:Action aborted. You are not allowed to control this unit.", red.replies.get(id));

    long undefined = red.server.doAction(0, new Action("Dance", "Dance", Action.VOID, false));
    await("undefined refused", () -> red.replies.containsKey(undefined));
    assertEquals("false:Action aborted. This action is not defined for this unit.", red.replies.get(undefined));

    // MoveFast takes no parameter and keeps unit 0 busy, so the Move sent right after it must be
    // refused.
    long running = red.server.doAction(0, action(red, 0, "MoveFast", null));
    long busy = red.server.doAction(0, action(red, 0, "Move", new Position(141, 40)));
    await("busy refused", () -> red.replies.containsKey(busy));
    assertEquals("false:Action aborted. This unit is busy carrying out another action.", red.replies.get(busy));
    // Aborting the running action gives it a failed reply with no reason after "Action aborted.".
    red.server.abortAction(running);
    await("aborted", () -> red.replies.containsKey(running));
    assertEquals("false:Action aborted.", red.replies.get(running));
  }

  @Test(timeout = 30000)
  public void anInstantAttackActsAtOnce() throws Exception {
    // Handle 0 is red's own tank, so the attack lowers a Health value this client can see.
    Piece target = new Piece(0);
    red.server.doAction(0, action(red, 0, "InstantAttack", target));
    await("attack reported", () -> red.pieces.get(0).getNumberOfMessages() > 0);
    assertEquals("Instant attack performed OK.", red.pieces.get(0).getMessages().nextElement());
    // Awaited rather than asserted, because the property update may arrive after the message.
    await("attack hurts", () -> "90.0".equals(red.property(0, "Health")));
  }

  @Test(timeout = 60000)
  public void aUnitOutOfFuelHasItsMoveBlocked() throws Exception {
    // Inserts a Fuel property of 12.0 after the name line of Red Tank 1 in a private copy of the
    // game.
    GameServer lowFuel = GameServer.start(GameServer.edit(GameServer.copyGame(tmp.newFolder()), "units.conf",
        "name = Red Tank 1\n", "name = Red Tank 1\n  property {\n    name = Fuel\n    type = DOUBLE\n"
        + "    value = 12.0\n  }\n"));
    try {
      RecordingClient c = join(lowFuel, "RED_TEAM_PLAYER1");
      await("own units", () -> c.pieces.size() == 2);
      long id = c.server.doAction(0, action(c, 0, "Move", new Position(200, 40)));
      await("move failed", () -> c.replies.containsKey(id));
      // The refused move still costs fuel (12.0 down to 9.0), and Move is then withdrawn from the
      // tank's actions.
      assertEquals("false:Unit out of fuel - cannot move.", c.replies.get(id));
      await("move blocked", () -> !describeActions(c.pieces.get(0)).contains("Move;"));
      assertEquals("9.0", c.property(0, "Fuel"));
    } finally {
      // In finally, so the extra server process ends even when an assertion fails.
      lowFuel.stop();
    }
  }

  @Test(timeout = 30000)
  public void anAbortOfAnUnknownActionIsLogged() throws Exception {
    // An id between 1,000,000 and 1,999,999 that changes on every run, so a line left in the log
    // by an earlier run does not satisfy the check.
    long id = 1000000 + (long) (Math.random() * 1000000);
    red.server.abortAction(id);
    await("log line", () -> log().contains("Couldn't find action with id " + id
        + " from role 'RED_TEAM_PLAYER1'! NOT aborted."));
  }

  /**
   * An unreadable log gives "", so await keeps polling until its deadline instead of failing at
   * once.
   */
  static String log() {
    try {
      return new String(Files.readAllBytes(Paths.get("/var/tmp/server.log")));
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Each type ends with ";", so contains("Move;") does not match "MoveFast;".
   */
  static String describeActions(Piece p) {
    String s = "";
    for (Object a : Collections.list(p.getActions()))
      s += ((Action) a).getType() + ";";
    return s;
  }
}
