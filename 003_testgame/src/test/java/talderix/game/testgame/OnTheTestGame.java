package talderix.game.testgame;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests with a server of their own on the shipped test game. */
public abstract class OnTheTestGame {
  static GameServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    server = GameServer.start(GameServer.GAME);
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }
}
