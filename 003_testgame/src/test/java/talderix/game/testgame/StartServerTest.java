/*
 * Starts server processes through GameServer and checks three things. A game directory typed on
 * standard input is accepted. A broken game aborts with an exit status and a message that names
 * the problem. A port already in use also aborts. The broken games are copies of the test game,
 * each with one file removed or edited.
 */
package talderix.game.testgame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The server starts on a game directory, and aborts with a status on a broken one. */
public class StartServerTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void startsOnTheGameDirectoryTypedOnStandardInput() throws Exception {
    // true: the game directory is typed on standard input instead of given with -game.
    GameServer server = new GameServer(GameServer.GAME, true);
    try {
      server.awaitReady();
      // The prompt for the directory was printed before the server became ready.
      assertTrue(server.output.toString().contains("Please enter the main directory of a game"));
      RecordingClient c = new RecordingClient();
      assertTrue(c.server.connect("localhost", server.port));
      assertEquals(400, c.server.getMapSize().width);
    } finally {
      server.stop();
    }
  }

  @Test
  public void brokenGamesAbortWithTheirStatus() throws Exception {
    // A missing units.conf must end the start with status 1.
    File missing = GameServer.copyGame(tmp.newFolder());
    new File(missing, "conf/units.conf").delete();
    assertAborts(missing, 1, "units.conf");
    // Status 2 is expected for an automaton class that does not exist. Bad values in units.conf
    // and unittypes.conf give 3, and syntax errors give 4.
    assertAborts(edit("global.conf",
        "talderix.game.testgame.AutomatonImpl", "talderix.game.testgame.NoSuchAutomaton"), 2, "NoSuchAutomaton");
    assertAborts(edit("units.conf", "init_x = 140", "init_x = east"), 3, "east");
    // Removes a unit's type line.
    assertAborts(edit("units.conf", "  type = Tank\n", ""), 3, "type");
    assertAborts(edit("unittypes.conf", "type = INT", "type = LONG"), 3, "STRING, INT or DOUBLE");
    assertAborts(edit("roles.conf", "role = RED_TEAM_LEADER", "role RED_TEAM_LEADER"), 4, "line 2");
    // Adds an extra closing brace to actsofgod.conf.
    assertAborts(edit("actsofgod.conf", "event {", "event {\n}\n}"), 4, "line");
  }

  @Test
  public void aPortInUseAbortsTheStart() throws Exception {
    try (ServerSocket taken = new ServerSocket(0)) {
      GameServer server = new GameServer(GameServer.GAME, false, taken.getLocalPort());
      // The output becomes the assertion message, so a failure shows what the server printed.
      assertEquals(server.output.toString(), 2, server.exitStatus());
      assertTrue(server.output.toString().contains("Server aborted."));
    }
  }

  private File edit(String confFile, String from, String to) throws Exception {
    // Each edit works on a fresh copy, so only one file is broken per case.
    return GameServer.edit(GameServer.copyGame(tmp.newFolder()), confFile, from, to);
  }

  private void assertAborts(File game, int status, String message) throws Exception {
    // No awaitReady here: exitStatus waits up to thirty seconds for the process to end.
    GameServer server = new GameServer(game, false);
    assertEquals(server.output.toString(), status, server.exitStatus());
    assertTrue(server.output.toString(), server.output.toString().contains(message));
    assertTrue(server.output.toString().contains("Server aborted."));
  }
}
