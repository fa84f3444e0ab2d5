package talderix.game.testgame;

import talderix.server.core.ActionDefinition;
import talderix.server.core.Client;
import talderix.server.visibility.Point;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The server's client for ServerTest: cell changes go to the role windows and completed actions
 * give the tanks new moves. Every other call is ignored.
 */
public class ServerTestClient implements Client {

  public void unitVisible(String role, int unitHandle, String name, String type, double x, double y,
      Set actions, Set blockedActions, Map properties) {
  }

  public void unitInvisible(String role, int unitHandle) {
  }

  public void unitDeleted(String role, int unitHandle) {
  }

  /**
   * The window shows no units, only the cells, so a move just repaints it.
   */
  public void unitMoved(String role, int unitHandle, double x, double y) {
    ServerTest.refresh(role);
  }

  public void unitPropertyChanged(String role, int unitHandle, String key, String value) {
  }

  public void unitActionBlocked(String role, int unitHandle, ActionDefinition action, boolean b) {
  }

  public void automatonHasState(String role, int x, int y, Color color) {
    ServerTest.updatePixel(role, x, y, color);
  }

  /**
   * positions and states are parallel lists of Points and Colors.
   */
  public void automatonsHasState(String role, List positions, List states) {
    Iterator colors = states.iterator();
    for(Iterator it = positions.iterator(); it.hasNext();) {
      Point p = (Point) it.next();
      ServerTest.updatePixel(role, p.x, p.y, (Color) colors.next());
    }
  }

  public void automatonInvisible(String role, int x, int y) {
    ServerTest.restorePixel(role, x, y);
  }

  public void automatonsInvisible(String role, List positions) {
    for(Iterator it = positions.iterator(); it.hasNext();) {
      Point p = (Point) it.next();
      ServerTest.restorePixel(role, p.x, p.y);
    }
  }

  public void actionCompleted(String role, int unitHandle, String action) {
    ServerTest.actionCompleted(role);
  }

  public void actionFailed(String role, int unitHandle, String action) {
  }

  public void unitMessage(String role, int unitHandle, String message) {
  }
}
