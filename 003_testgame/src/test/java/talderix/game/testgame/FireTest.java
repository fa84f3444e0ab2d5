/*
 * Starts a private server on a copy of the game where any unit placed at (140, 40) is moved to
 * (230, 80) and given a Health of 5.0. It then joins GODS_EYE and RED_TEAM_PLAYER1 to watch the
 * fire that the act of God starts there. Both tests share that one server. They check that the
 * fire starts no earlier than five seconds after launch, and that it spreads and destroys tank 0.
 */
package talderix.game.testgame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.awt.Point;

import static org.junit.Assert.assertTrue;
import static talderix.game.testgame.RecordingClient.await;
import static talderix.game.testgame.RecordingClient.join;

/**
 * The act of God of the test game sets the forest on fire, here under a tank that
 * has little health left.
 */
public class FireTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  static GameServer server;
  static long started;
  static RecordingClient god, red;

  @BeforeClass
  public static void startServer() throws Exception {
    // Taken before the server starts, so the elapsed time measured below includes the server's
    // startup.
    started = System.currentTimeMillis();
    // Replaces the start position of Red Tank 1, as StartViewTest locates it, and adds a low
    // Health so the fire can destroy the tank.
    server = GameServer.start(GameServer.edit(GameServer.copyGame(tmp.newFolder()), "units.conf",
        "init_x = 140\n  init_y = 40\n", "init_x = 230\n  init_y = 80\n  property {\n    name = Health\n"
        + "    type = DOUBLE\n    value = 5.0\n  }\n"));
    god = join(server, "GODS_EYE");
    red = join(server, "RED_TEAM_PLAYER1");
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  @Test(timeout = 30000)
  public void theActOfGodFiresAtItsTimeAndPlace() throws Exception {
    await("fire at the act's cell", () -> god.fire.contains(new Point(230, 80)));
    // The fire must appear at least 5000 ms after launch.
    assertTrue(System.currentTimeMillis() - started >= 5000);
  }

  @Test(timeout = 30000)
  public void fireSpreadsAndDestroysTheUnitsInIt() throws Exception {
    // The owning role and GODS_EYE must both get destroyPiece for handle 0.
    await("tank destroyed", () -> red.destroyed.contains(0) && god.destroyed.contains(0));
    // More than three cells must have burned, so the fire has left its first cell.
    await("fire spreading", () -> god.fire.size() > 3);
  }
}
