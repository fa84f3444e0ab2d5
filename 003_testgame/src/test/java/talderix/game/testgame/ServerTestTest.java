/*
 * Runs ServerTest.main on a daemon thread in this JVM with a free port. It then finds the windows
 * by title through Frame.getFrames and reads pixels from the images their labels show. Because the
 * server runs in the same JVM, the test also reads the cells and units directly through
 * ReferenceHolder, to follow the fire and the tanks moving towards it.
 */
package talderix.game.testgame;

import talderix.server.core.Action;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Unit;

import org.junit.Test;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import static org.junit.Assert.assertEquals;
import static talderix.game.testgame.RecordingClient.await;

/** ServerTest runs the server with a window a role showing what the role sees, a fire and moving tanks. */
public class ServerTestTest {
  @Test(timeout = 60000)
  public void opensTheWindowsSetsAFireAndMovesTheTanks() throws Exception {
    String[] args = { "-game", GameServer.GAME.getPath(), "port", "" + GameServer.freePort() };
    Thread test = new Thread(() -> ServerTest.main(args));
    // A daemon thread, so the running server does not keep the JVM alive after the test.
    test.setDaemon(true);
    test.start();

    Map<String, Frame> frames = new HashMap<>();
    // The map of frames is refilled on each poll. The wait ends once all six team roles have a
    // window and AutomatonMonitor is open.
    await("a window a role", () -> {
      for (Frame f : Frame.getFrames())
        frames.put(f.getTitle(), f);
      for (String team : new String[] { "RED", "BLUE" })
        for (String role : new String[] { "LEADER", "PLAYER1", "PLAYER2" })
          if (!frames.containsKey("Role: '" + team + "_TEAM_" + role + "'"))
            return false;
      return frames.containsKey("AutomatonMonitor");
    });
    AutomatonMonitor monitor = (AutomatonMonitor) frames.get("AutomatonMonitor");
    assertEquals(400, monitor.getContentPane().getWidth());
    JLabel states = (JLabel) monitor.getContentPane().getComponent(0);
    BufferedImage stateImage = (BufferedImage) ((ImageIcon) states.getIcon()).getImage();
    // The monitor shows state 1 as new Color(47 * 1) and state 2 as new Color(47 * 2), the values
    // these assertions expect.
    Color forest = new Color(47 * 1);
    assertEquals(forest.getRGB(), stateImage.getRGB(210, 50));
    // Setting one cell to state 2 must repaint only that pixel: (210, 50) keeps its colour.
    monitor.updatePixel(200, 50, 2);
    assertEquals(new Color(47 * 2).getRGB(), stateImage.getRGB(200, 50));
    assertEquals("a cell's update leaves its neighbours", forest.getRGB(), stateImage.getRGB(210, 50));
    JLabel map = (JLabel) ((JFrame) frames.get("Role: 'RED_TEAM_LEADER'")).getContentPane().getComponent(0);
    BufferedImage image = (BufferedImage) ((ImageIcon) map.getIcon()).getImage();
    // A role's window shows cells its units do not see in the map colour made darker().
    assertEquals(new Color(10, 170, 10).darker().getRGB(), image.getRGB(200, 50));
    assertEquals(new Color(30, 30, 200).darker().getRGB(), image.getRGB(320, 70));

    int radarCell = ReferenceHolder.getAutomatonMap().getAutomaton(120, 50).getCurrentColor().getRGB();
    // Once a unit sees the cell, the window shows it in the automaton's current colour.
    await("the cells its units see in true colours", () -> image.getRGB(120, 50) == radarCell);

    // The cell at (200, 50) leaves state 1 when the fire reaches it.
    await("fire at (200, 50)", () -> ReferenceHolder.getAutomatonMap().getAutomaton(200, 50).getState() != 1);
    Unit tank = ReferenceHolder.getUnitManager().getUnit(0);
    // Tank 0 moves east past x 141 and unit 3 moves west below x 259.
    await("tanks moving to it", () -> tank.getX() > 141 && ReferenceHolder.getUnitManager().getUnit(3).getX() < 259);
    // The first move is kept so the wait below can tell that a different action replaced it.
    Action first = tank.getActiveAction();
    await("half way", () -> tank.getX() > 170);
    await("a new move once there", () -> tank.getActiveAction() != null && tank.getActiveAction() != first);
  }
}
