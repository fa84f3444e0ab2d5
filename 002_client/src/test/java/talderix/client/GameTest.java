/*
 * Runs the client through a real Game window, with a RecordingServer or TestServer in place of a
 * network server. Each test gets a fresh Game built and shown on the Swing thread, with an 8 by 8
 * red symbol registered for piece type T, and the window is disposed afterwards. Tests act as a
 * user would. Connecting runs on its own thread because its dialogs block, while the test thread
 * finds those dialogs and clicks their buttons. Mouse events go straight to the board component,
 * and assertions check the window, the pieces and the calls the server recorded.
 */
package talderix.client;

import talderix.client.animation.Explosion;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static talderix.client.Swing.await;
import static talderix.client.Swing.click;
import static talderix.client.Swing.dialog;
import static talderix.client.Swing.find;
import static talderix.client.Swing.onEdt;
import static talderix.client.Swing.showing;
import static talderix.client.Swing.texts;

/** The client's jobs, through Game as its main builds it. */
public class GameTest {
  /**
   * Built and shown anew on the Swing thread before each test, and disposed after it.
   */
  Game game;
  /**
   * Set only by tests that connect; it holds the calls checked after each user step.
   */
  RecordingServer server;

  @Before
  public void showGame() throws Exception {
    game = onEdt(() -> new Game("TALDERIX"));
    onEdt(() -> game.setVisible(true));
    // Every piece added by addPiece uses type T, so this solid red symbol is what the drawing test
    // expects to find at a piece's position.
    BufferedImage symbol = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
    java.awt.Graphics g = symbol.getGraphics();
    g.setColor(Color.red);
    g.fillRect(0, 0, 8, 8);
    Symbols.addPieceSymbol("T", symbol);
  }

  @After
  public void closeGame() throws Exception {
    onEdt(() -> game.dispose());
  }

  /** Connects through the dialogs, as a user would, to a recording server. */
  void connect() throws Exception {
    // The recording server must replace the game's server before connecting, or the dialogs would
    // talk to whatever server Game was built with.
    server = new RecordingServer(game);
    game.server = server;
    connectAs("A");
  }

  void connectAs(String role) throws Exception {
    // connectToGame blocks on modal dialogs, so it runs on its own thread while this thread
    // answers them; join waits at most ten seconds so a stuck dialog cannot hang the test.
    Thread connecting = new Thread(game::connectToGame);
    connecting.start();
    click(dialog("Connect to game"), "Connect");
    Dialog roles = dialog("Pick your role");
    // The false argument only keeps the list from scrolling; the role must be one of the server's
    // roles or nothing is selected.
    onEdt(() -> ((JList) find(roles, JList.class, null)).setSelectedValue(role, false));
    click(roles, "Select");
    connecting.join(10000);
  }

  Piece addPiece(int id, String name, int x, int y, Action... actions) throws Exception {
    // Each piece starts with one property, Fuel at 100.0, which the info panel tests look for.
    Vector properties = new Vector(Arrays.asList(new Property("Fuel", "100.0")));
    onEdt(() -> game.addPiece(id, name, new Position(x, y), new Vector(Arrays.asList(actions)).elements(),
        properties.elements(), "T"));
    // The piece is read back from the game's own map, so callers get the object the game updates.
    return (Piece) game.pieces.get(id);
  }

  void press(int x, int y, int button) throws Exception {
    mouse(MouseEvent.MOUSE_PRESSED, x, y, button);
  }

  void mouse(int id, int x, int y, int modifiers) throws Exception {
    // The event goes straight to the board component, with a click count of 1 and the popup flag
    // false, so the button mask alone tells a right press from a left one.
    Component board = game.board.board;
    onEdt(() -> board.dispatchEvent(new MouseEvent(board, id, System.currentTimeMillis(), modifiers, x, y, 1, false)));
  }

  /** Right-clicks at (x, y) and chooses the menu item. */
  void choose(int x, int y, String item) throws Exception {
    press(x, y, InputEvent.BUTTON3_MASK);
    // The item is looked up and checked on the Swing thread, then clicked later in case it opens a
    // dialog.
    JMenuItem menuItem = onEdt(() -> (JMenuItem) find(game.actionMenu, JMenuItem.class, item));
    onEdt(() -> assertTrue(item, menuItem.isEnabled()));
    click(menuItem, item);
  }

  /**
   * Ghosts share the pieces map with real pieces, so they are picked out by type.
   */
  List<Piece> ghosts() {
    List<Piece> ghosts = new Vector<>();
    for (Object p : game.pieces.values())
      if (p instanceof Ghost)
        ghosts.add((Piece) p);
    return ghosts;
  }

  @Test
  public void theWindowHasItsBoardMenusAndInfoPanel() throws Exception {
    onEdt(() -> {
      JMenu gameMenu = game.getJMenuBar().getMenu(0);
      assertEquals("Game", gameMenu.getText());
      // One line per item in menu order, as texts joins them.
      assertEquals("Connect to game...\nDisconnect\nUse ghost units\nQuit\n", texts(gameMenu.getPopupMenu()));
      assertEquals("About...\n", texts(game.getJMenuBar().getMenu(1).getPopupMenu()));
      assertEquals(16, game.board.zoomInButton.getIcon().getIconWidth());
      assertEquals(16, game.board.zoomOutButton.getIcon().getIconWidth());
      // The board's scroll pane is expected to hold exactly one horizontal and one vertical
      // scrollbar.
      assertEquals(2, Swing.all(game.board, JScrollBar.class, null).size());
      assertTrue(texts(game.pieceInfoPanel).contains("Stop selected actions"));
      assertTrue(game.board.board.isShowing());
      assertFalse("no zooming before a map is loaded", game.board.zoomInButton.isEnabled());
    });
  }

  @Test
  public void theConnectDialogChecksHostAndPort() throws Exception {
    // Binding port 0 gets a free port, and closing the socket straight away leaves a port that
    // most likely refuses the connection.
    int closedPort;
    try (ServerSocket s = new ServerSocket(0)) {
      closedPort = s.getLocalPort();
    }
    Thread connecting = new Thread(game::connectToGame);
    connecting.start();
    Dialog connect = dialog("Connect to game");
    List<Component> fields = Swing.all(connect, JTextField.class, null);
    // The second field is the port, filled in with 7000 by default.
    assertEquals("7000", ((JTextField) fields.get(1)).getText());

    // Three failures in turn, each answered with an error dialog that must be closed before the
    // next try: an unknown host, a port that is not a number, and a port nobody listens on.
    onEdt(() -> ((JTextField) fields.get(0)).setText("no such host"));
    click(connect, "Connect");
    assertTrue(texts(dialog("Error")).contains("Invalid hostname."));
    click(dialog("Error"), "OK");

    onEdt(() -> ((JTextField) fields.get(0)).setText("localhost"));
    onEdt(() -> ((JTextField) fields.get(1)).setText("port"));
    click(connect, "Connect");
    assertTrue(texts(dialog("Error")).contains("Invalid port."));
    click(dialog("Error"), "OK");

    onEdt(() -> ((JTextField) fields.get(1)).setText("" + closedPort));
    click(connect, "Connect");
    assertTrue(texts(dialog("Error")).contains("Could not connect to that server."));
    click(dialog("Error"), "OK");
    connecting.join(10000);
    // After the refused connection the connecting thread is expected to end by itself.
    assertFalse(connecting.isAlive());
  }

  @Test
  public void theRoleDialogOffersTheServersRoles() throws Exception {
    server = new RecordingServer(game);
    // Two newline-separated roles, so the role list must show two entries.
    server.roles = "RED\nBLUE";
    game.server = server;
    Thread connecting = new Thread(game::connectToGame);
    connecting.start();
    click(dialog("Connect to game"), "Connect");
    Dialog roles = dialog("Pick your role");
    assertTrue(texts(roles).contains("Available roles"));
    onEdt(() -> assertEquals(2, ((JList) find(roles, JList.class, null)).getModel().getSize()));
    click(roles, "Cancel");
    connecting.join(10000);
    // Cancelling the role dialog disconnects again; a disconnect also comes before the connect.
    assertEquals(Arrays.asList("disconnect", "connect somecomputer.example.com:7000", "disconnect"), server.calls);

    // With joins false the server refuses the role, which must bring an error, a disconnect and no
    // start.
    server.joins = false;
    server.calls.clear();
    connecting = new Thread(game::connectToGame);
    connecting.start();
    click(dialog("Connect to game"), "Connect");
    Dialog roles2 = dialog("Pick your role");
    onEdt(() -> ((JList) find(roles2, JList.class, null)).setSelectedValue("BLUE", false));
    click(roles2, "Select");
    assertTrue(texts(dialog("Error")).contains("Could not use the role BLUE. Please try again."));
    click(dialog("Error"), "OK");
    connecting.join(10000);
    assertEquals("disconnect", server.calls.get(server.calls.size() - 1));
    assertFalse(server.calls.contains("start"));
  }

  @Test
  public void theMapLoadsDimmedAndShowsWhatIsVisible() throws Exception {
    connect();
    // getMap records whether the Loading dialog was up while it ran; it must close once the map is
    // in.
    assertTrue(server.loadingShownWhileMapLoads);
    assertFalse(showing("Loading"));
    // The first two calls are the disconnect and the connect, so the join and start sit at indexes
    // 2 and 3.
    assertEquals(Arrays.asList("join A", "start"), server.calls.subList(2, 4));
    onEdt(() -> {
      assertEquals("TALDERIX - A", game.getTitle());
      // The map colour has red 200 and green 100; unseen parts show at 150 and 75, three quarters
      // of each, within 2.
      Color dimmed = new Color(game.map.map.getRGB(5, 5));
      assertEquals(150, dimmed.getRed(), 2);
      assertEquals(75, dimmed.getGreen(), 2);

      game.mapUpdate(new Point[] { new Point(5, 5), new Point(6, 5) }, new int[] { 0x00FF00, 0x0000FF });
      // getRGB adds an alpha byte, so the mask keeps only the colour set by mapUpdate.
      assertEquals(0x00FF00, game.map.map.getRGB(5, 5) & 0xFFFFFF);
      assertEquals(0x0000FF, game.map.map.getRGB(6, 5) & 0xFFFFFF);
      game.invisibilizeMapPoints(new Point[] { new Point(5, 5) });
      // Hiding a point dims it again: green 0xFF comes back as 0xBE.
      assertEquals(0x00BE00, game.map.map.getRGB(5, 5) & 0xFFFFFF);

      assertFalse(game.board.zoomOutButton.isEnabled());
      // Zooming in from factor 1 gives 2 and makes zooming out possible; at factor 1 it is not.
      game.board.zoomInButton.doClick();
      assertEquals(2, game.board.zoomFactor);
      assertTrue(game.board.zoomOutButton.isEnabled());
      game.board.horizontalScrollbar.setValue(50);
      // A scroll value of 50 must put map x 50 at the view's top left corner, even at factor 2.
      assertEquals(50, game.board.getPositionAt(new Point(0, 0)).x, 0);
      game.board.zoomOutButton.doClick();
      assertEquals(1, game.board.zoomFactor);
    });
  }

  @Test
  public void piecesAreDrawnWithTheirSymbolAndSelectedByClick() throws Exception {
    connect();
    addPiece(1, "Alpha", 100, 100);
    onEdt(() -> {
      // Repainting the whole board fills the offscreen buffer, where the red symbol must sit at
      // the piece's position.
      game.board.repaintBoardArea(new Rectangle(0, 0, Board.WIDTH, Board.HEIGHT));
      assertEquals(Color.red.getRGB(), ((BufferedImage) game.board.offscreenBuffer).getRGB(100, 100));
    });
    press(100, 100, InputEvent.BUTTON1_MASK);
    onEdt(() -> {
      assertEquals(1, game.selectedPiece.getHandle());
      String info = texts(game.pieceInfoPanel);
      // The panel shows the name, then the type, then each property with its value.
      assertTrue(info, info.contains("Alpha\nT\n") && info.contains("Fuel") && info.contains("100.0"));
    });
    // A left press on empty ground clears the selection.
    press(300, 250, InputEvent.BUTTON1_MASK);
    onEdt(() -> assertNull(game.selectedPiece));
  }

  @Test
  public void actionsOnAPositionAPieceAndNothingAreSent() throws Exception {
    connect();
    server.calls.clear();
    // One action of each target kind: a position, a piece, and nothing.
    addPiece(1, "Alpha", 100, 100, new Action("Move", "Move to", Action.POSITION, false),
        new Action("Hit", "Hit", Action.PIECE, true), new Action("Rest", "Rest", Action.VOID, true));
    addPiece(2, "Beta", 200, 200);
    press(100, 100, InputEvent.BUTTON1_MASK);
    // Rest needs no target, so choosing it sends it at once.
    choose(100, 100, "Rest");
    await("rest sent", () -> server.calls.contains("do 1 Rest"));
    choose(100, 100, "Hit");
    await("hit chosen", () -> game.selectedAction != null);
    // With Hit chosen, pressing on Beta sends the action with Beta as its target, as the second
    // call after the clear.
    press(200, 200, InputEvent.BUTTON1_MASK);
    assertEquals("do 1 Hit Beta", server.calls.get(1));
    choose(100, 100, "Move to");
    await("move chosen", () -> game.selectedAction != null);
    press(150, 120, InputEvent.BUTTON1_MASK);
    // A position action sends the pressed point and becomes the piece's executing action.
    assertEquals("do 1 Move to (150,120)", server.calls.get(2));
    onEdt(() -> assertEquals("Move to (150,120)", game.selectedPiece.getExecutingAction().toString()));
  }

  @Test
  public void queuedActionsRunInTurnAndCanBeStopped() throws Exception {
    connect();
    server.calls.clear();
    // Alpha starts with a move, then gets three digs that must wait behind it.
    Piece alpha = addPiece(1, "Alpha", 100, 100, new Action("Move", "Move to", Action.POSITION, false),
        new Action("Dig", "Dig", Action.VOID, false));
    press(100, 100, InputEvent.BUTTON1_MASK);
    press(100, 100, InputEvent.BUTTON3_MASK);
    // With nothing running yet, the stop item in the right-click menu is disabled.
    onEdt(() -> assertFalse(find(game.actionMenu, JMenuItem.class, "Stop ongoing action").isEnabled()));
    choose(100, 100, "Move to");
    await("move chosen", () -> game.selectedAction != null);
    press(150, 100, InputEvent.BUTTON1_MASK);
    for (int i = 0; i < 3; i++)
      choose(100, 100, "Dig");
    await("digs queued", () -> alpha.getAllQueuedActions().size() == 3);
    // Only the move is sent; the digs wait in the queue until it ends.
    assertEquals(Arrays.asList("do 1 Move to (150,100)"), server.calls);
    // During the move the selected piece yields two positions.
    onEdt(() -> assertEquals(2, Collections.list(game.getSelectedPiecePositions()).size()));

    // A successful reply to action id 1, the move, sends the next dig, which gets id 2.
    onEdt(() -> game.actionReply(1, true, ""));
    assertEquals("do 1 Dig", server.calls.get(1));
    // Stopping the running dig aborts id 2 and at once sends the next dig as id 3.
    choose(100, 100, "Stop ongoing action");
    await("dig stopped", () -> server.calls.size() == 4);
    assertEquals(Arrays.asList("abort 2", "do 1 Dig"), server.calls.subList(2, 4));

    JList queue = onEdt(() -> (JList) find(game.pieceInfoPanel, JList.class, null));
    // Selecting the one remaining dig and stopping it empties the queue without a server call.
    onEdt(() -> queue.setSelectedIndex(0));
    click(game.pieceInfoPanel, "Stop selected actions");
    await("queue emptied", () -> alpha.getAllQueuedActions().isEmpty());
    // Stop ends the running dig, id 3, with an abort.
    click(game.pieceInfoPanel, "Stop");
    await("stopped", () -> alpha.getExecutingAction() == null);
    assertEquals("abort 3", server.calls.get(4));

    // A refusal for an action already aborted must not add a message to the piece.
    onEdt(() -> game.actionReply(3, false, "Too late"));
    onEdt(() -> assertFalse(alpha.getMessages().hasMoreElements()));

    // One action done and another queued leave the number of rows the same, but not the rows.
    Action move = new Action("Move", "Move to", Action.POSITION, false);
    onEdt(() -> {
      // The first move is queued and then started, and a second is queued, so the list keeps one
      // row; row 0 must show the new target.
      alpha.queue(new Action(move, new Position(150, 100)));
      game.pieceInfoPanel.updateActionDisplay();
      alpha.executeNextAction();
      alpha.queue(new Action(move, new Position(120, 100)));
      game.pieceInfoPanel.updateActionDisplay();
      assertEquals("Move to (120,100)", queue.getModel().getElementAt(0).toString());
    });
  }

  @Test
  public void serverUpdatesChangeThePieces() throws Exception {
    connect();
    Action move = new Action("Move", "Move to", Action.POSITION, false);
    Piece alpha = addPiece(1, "Alpha", 100, 100, move);
    press(100, 100, InputEvent.BUTTON1_MASK);
    onEdt(() -> {
      // Position updates are applied to the same Piece object the test holds.
      game.updatePiece(1, new Position(120, 110));
      assertEquals(new Position(120, 110), alpha.getPosition());
      game.updatePiece(1, new Property[] { new Property("Fuel", "90.0") });
      game.unitMessage(1, "Out of range");
      assertTrue(texts(game.pieceInfoPanel).contains("90.0"));
      assertTrue(texts(game.pieceInfoPanel).contains("Out of range"));
      // Removing the piece's only action leaves it with none; adding it back restores one.
      game.removePieceAction(1, new Action(move));
      assertFalse(alpha.getActions().hasMoreElements());
      game.addPieceAction(1, new Action(move));
      assertTrue(alpha.getActions().hasMoreElements());

      // Removing the selected real piece leaves a ghost at its last position, and the ghost stays
      // selected.
      game.removePiece(1);
      assertNull(game.pieces.get(1));
    });
    List<Piece> ghosts = ghosts();
    assertEquals(1, ghosts.size());
    assertEquals(new Position(120, 110), ghosts.get(0).getPosition());
    onEdt(() -> assertEquals(ghosts.get(0), game.selectedPiece));

    addPiece(2, "Beta", 200, 200);
    // A destroyed piece is replaced by a 16 pixel wide Explosion at its position, which leaves the
    // pieces map by itself later.
    onEdt(() -> game.destroyPiece(2));
    Piece explosion = onEdt(() -> {
      for (Object p : game.pieces.values())
        if (p instanceof Explosion)
          return (Piece) p;
      return null;
    });
    assertEquals(new Position(200, 200), explosion.getPosition());
    assertEquals(16, explosion.getSymbol().getWidth(null));
    await("explosion over", () -> !game.pieces.containsValue(explosion));
    assertNull(game.pieces.get(2));
  }

  @Test
  public void ghostsArePlacedDraggedReplacedAndRemoved() throws Exception {
    connect();
    // Right-clicking empty ground offers the piece types, here T, and choosing one places a ghost
    // there.
    choose(300, 250, "T");
    await("ghost placed", () -> ghosts().size() == 1);
    Piece ghost = ghosts().get(0);
    assertEquals(new Position(300, 250), ghost.getPosition());
    press(300, 250, InputEvent.BUTTON1_MASK);
    // Dragging with the left button held moves the same ghost, not a copy, to the last drag point.
    mouse(MouseEvent.MOUSE_DRAGGED, 310, 260, InputEvent.BUTTON1_MASK);
    mouse(MouseEvent.MOUSE_DRAGGED, 320, 270, InputEvent.BUTTON1_MASK);
    assertEquals(Arrays.asList(ghost), ghosts());
    assertEquals(new Position(320, 270), ghost.getPosition());
    onEdt(() -> assertEquals(ghost, game.selectedPiece));

    // A real piece arriving at the ghost's position replaces the ghost and takes its selection.
    Piece real = addPiece(5, "Echo", 320, 270);
    assertTrue(ghosts().isEmpty());
    onEdt(() -> assertEquals(real, game.selectedPiece));

    press(100, 50, InputEvent.BUTTON1_MASK);
    choose(100, 50, "T");
    await("second ghost", () -> ghosts().size() == 1);
    press(100, 50, InputEvent.BUTTON1_MASK);
    choose(100, 50, "Remove ghost");
    await("ghost removed", () -> ghosts().isEmpty());

    // Turning ghosts off means a right press on empty ground opens no action menu, and removing a
    // real piece leaves no ghost behind.
    click(game.getJMenuBar().getMenu(0).getPopupMenu(), "Use ghost units");
    await("ghosts off", () -> !game.useGhosts);
    press(100, 50, InputEvent.BUTTON3_MASK);
    onEdt(() -> assertNull(game.actionMenu));
    onEdt(() -> game.removePiece(5));
    assertTrue(ghosts().isEmpty());
  }

  @Test
  public void aboutDisconnectAndALostConnection() throws Exception {
    click(game.getJMenuBar().getMenu(1).getPopupMenu(), "About...");
    assertTrue(texts(dialog("About")).contains("TALDERIX version 1.0"));
    click(dialog("About"), "OK");
    await("about closed", () -> !showing("About"));

    connect();
    addPiece(1, "Alpha", 100, 100);
    click(game.getJMenuBar().getMenu(0).getPopupMenu(), "Disconnect");
    await("disconnected", () -> game.pieces.isEmpty() && game.getTitle().equals("TALDERIX"));
    assertEquals("disconnect", server.calls.get(server.calls.size() - 1));

    connectAs("B");
    addPiece(1, "Alpha", 100, 100);
    // connectionLost shows a modal error, so it is queued on the Swing thread rather than awaited.
    SwingUtilities.invokeLater(game::connectionLost);
    assertTrue(texts(dialog("Error")).contains("Connection to server lost."));
    click(dialog("Error"), "OK");
    // After the error the pieces are cleared and the server told to disconnect.
    await("cleared", () -> game.pieces.isEmpty());
    assertEquals("disconnect", server.calls.get(server.calls.size() - 1));
  }

  @Test
  public void theTestServerFeedsAHundredMovingPieces() throws Exception {
    // TestServer is built on the Swing thread, and with it the game gets a hundred pieces and
    // symbols 12 pixels wide for types 1 to 3.
    game.server = onEdt(() -> new TestServer(game));
    connectAs("Red team leader");
    await("pieces", () -> game.pieces.size() == 100);
    assertFalse(showing("Loading"));
    for (String type : new String[] { "1", "2", "3" })
      assertEquals(12, Symbols.getPieceSymbol(type).getWidth(null));
    await("pieces moving", () -> ((Piece) game.pieces.get(0)).getPosition().x > 0);
    Piece first = (Piece) game.pieces.get(0);
    onEdt(() -> {
      // A queued position action is started by hand; the server's reply must clear the executing
      // action.
      first.queue(new Action("testpos", "Test action Position", Action.POSITION, false, new Position(10, 10)));
      game.executeNextAction(first);
    });
    await("the reply to the action", () -> first.getExecutingAction() == null);
    // Disconnecting at the end stops the server's updates before the window is disposed.
    onEdt(() -> game.disconnectFromGame());
  }
}
