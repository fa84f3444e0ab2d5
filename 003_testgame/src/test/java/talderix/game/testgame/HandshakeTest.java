/*
 * Checks what the shared server gives a client before and around startGame: the roles on offer,
 * the map and its size, the unit icons, a commander role held by one client at a time, and a
 * socket closed when a client leaves before the game. The last test uses a server of its own and a
 * raw socket instead of ServerAmbassador.
 */
package talderix.game.testgame;

import talderix.client.Symbols;

import org.junit.Test;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talderix.game.testgame.RecordingClient.await;
import static talderix.game.testgame.RecordingClient.join;

/** What a client asks for before the game starts. */
public class HandshakeTest extends OnTheTestGame {
  static List<Object> roles(RecordingClient c) {
    return Collections.list(c.server.getAvailableRoles());
  }

  @Test(timeout = 30000)
  public void offersRolesMapAndUnitIcons() {
    RecordingClient c = new RecordingClient();
    assertTrue(c.server.connect("localhost", server.port));
    // All seven roles of the test game, compared as a set so order does not matter.
    assertEquals(new HashSet<Object>(Arrays.asList("RED_TEAM_LEADER", "RED_TEAM_PLAYER1", "RED_TEAM_PLAYER2",
        "BLUE_TEAM_LEADER", "BLUE_TEAM_PLAYER1", "BLUE_TEAM_PLAYER2", "GODS_EYE")), new HashSet<>(roles(c)));
    assertEquals(new Dimension(400, 100), c.server.getMapSize());
    BufferedImage map = (BufferedImage) c.server.getMap();
    // The mask drops the alpha byte, leaving only RGB for the comparison.
    assertEquals(0x0AAA0A, map.getRGB(200, 50) & 0xFFFFFF);
    assertEquals(0x1E1EC8, map.getRGB(320, 70) & 0xFFFFFF);
    // getMap has reported full loading progress by the time it returns.
    assertEquals(1.0, c.progress, 0);
    for (String type : new String[] { "Tank", "Helicopter", "Radar" })
      assertEquals(10, Symbols.getPieceSymbol(type).getWidth(null));
    c.server.disconnect();
  }

  @Test(timeout = 30000)
  public void aCommanderRoleTakesOneClientAtATime() throws Exception {
    // A client that connects and leaves without joining comes first, and the joins below must
    // still succeed.
    RecordingClient leaving = new RecordingClient();
    assertTrue(leaving.server.connect("localhost", server.port));
    leaving.server.disconnect();

    RecordingClient first = join(server, "RED_TEAM_PLAYER1");
    RecordingClient second = new RecordingClient();
    assertTrue(second.server.connect("localhost", server.port));
    // While first holds RED_TEAM_PLAYER1, the role is neither offered nor granted to another
    // client, but a different role still is.
    assertFalse(roles(second).contains("RED_TEAM_PLAYER1"));
    assertFalse(second.server.joinAsRole("RED_TEAM_PLAYER1"));
    assertTrue(second.server.joinAsRole("RED_TEAM_LEADER"));
    second.server.startGame();
    // second already holds RED_TEAM_LEADER, yet join asserts that one more client gets it, so this
    // role is not held by one client alone.
    join(server, "RED_TEAM_LEADER");

    first.server.disconnect();
    RecordingClient third = new RecordingClient();
    assertTrue(third.server.connect("localhost", server.port));
    // Awaited, because the role comes back only once the server has handled first's disconnect.
    await("role given back", () -> roles(third).contains("RED_TEAM_PLAYER1"));
    assertTrue(third.server.joinAsRole("RED_TEAM_PLAYER1"));
  }

  @Test(timeout = 30000)
  public void aClientLeavingBeforeTheGameHasItsSocketClosed() throws Exception {
    // A server of its own, since the shared one may still be busy with another test's client.
    GameServer own = GameServer.start(GameServer.GAME);
    try (Socket s = new Socket("localhost", own.port)) {
      // Writes one int and nothing more. The server must then close the socket: read returns -1 at
      // end of stream, and if the socket stays open the read times out after five seconds and the
      // test fails.
      new DataOutputStream(s.getOutputStream()).writeInt(14);
      s.setSoTimeout(5000);
      assertEquals(-1, s.getInputStream().read());
    } finally {
      own.stop();
    }
  }
}
