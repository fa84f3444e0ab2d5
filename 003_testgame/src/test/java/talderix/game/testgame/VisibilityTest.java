/*
 * Red's helicopter, handle 4, flies from (185, 8) to (210, 8) and back, while a red and a blue
 * commander watch. The test checks that each team's helicopter enters the other team's view and
 * leaves it again, and that red's cells change visibility along the way.
 */
package talderix.game.testgame;

import talderix.client.Position;

import org.junit.Test;

import java.awt.Point;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talderix.game.testgame.ActionTest.action;
import static talderix.game.testgame.RecordingClient.await;
import static talderix.game.testgame.RecordingClient.join;

/** What roles see while units move. */
public class VisibilityTest extends OnTheTestGame {
  @Test(timeout = 60000)
  public void unitsAndCellsComeIntoAndGoOutOfView() throws Exception {
    RecordingClient red = join(server, "RED_TEAM_PLAYER1");
    RecordingClient blue = join(server, "BLUE_TEAM_PLAYER1");
    await("own units", () -> red.pieces.size() == 2 && blue.pieces.size() == 2);
    // At the start, (166, 8) is visible to red and (229, 8) has never been sent.
    assertFalse(red.hidden.contains(new Point(166, 8)));
    assertFalse(red.cells.containsKey(new Point(229, 8)));

    long out = red.server.doAction(4, action(red, 4, "Fly", new Position(210, 8)));
    await("red helicopter seen by blue", () -> blue.pieces.containsKey(4));
    await("blue helicopter seen by red", () -> red.pieces.containsKey(6));
    await("arrived", () -> red.replies.containsKey(out));
    // After the flight east, the cell left behind is hidden and the cell ahead has been sent.
    assertTrue(red.hidden.contains(new Point(166, 8)));
    assertTrue(red.cells.containsKey(new Point(229, 8)));

    long back = red.server.doAction(4, action(red, 4, "Fly", new Position(185, 8)));
    // Flying back makes each helicopter leave the other team's view through removePiece.
    await("red helicopter gone from blue's view", () -> blue.removed.contains(4));
    await("blue helicopter gone from red's view", () -> red.removed.contains(6));
    await("back", () -> red.replies.containsKey(back));
  }
}
