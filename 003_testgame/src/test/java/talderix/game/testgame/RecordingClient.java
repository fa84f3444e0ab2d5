/*
 * A test client: every ServerAmbassador callback writes what the server sent into a concurrent
 * collection. Those collections are filled on the connection's thread while tests read them, and
 * tests poll them with await. join runs the handshake in this order: connect, joinAsRole,
 * getMapSize, getMap, startGame. The query methods return null rather than throwing, so await
 * conditions can run before the data has arrived.
 */
package talderix.game.testgame;

import talderix.client.Action;
import talderix.client.Client;
import talderix.client.Piece;
import talderix.client.Position;
import talderix.client.Property;
import talderix.communication.client.ServerAmbassador;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * A client that records what the server tells it, connected through the client's
 * ServerAmbassador.
 */
class RecordingClient implements Client {
  /** AutomatonImpl's colour of fire. */
  static final int FIRE = 0xFA5A00;

  final ServerAmbassador server = new ServerAmbassador(this);
  final Map<Integer, Piece> pieces = new ConcurrentHashMap<>();
  /**
   * Left-view handles; their Piece objects stay in pieces so tests can still read them.
   */
  final Set<Integer> removed = ConcurrentHashMap.newKeySet();
  final Set<Integer> destroyed = ConcurrentHashMap.newKeySet();
  final Map<Point, Integer> cells = new ConcurrentHashMap<>();
  /**
   * Cells made invisible and not updated since.
   */
  final Set<Point> hidden = ConcurrentHashMap.newKeySet();
  /** The cells that were ever seen burning. */
  final Set<Point> fire = ConcurrentHashMap.newKeySet();
  /**
   * Each reply is "true:" or "false:" followed by the server's message.
   */
  final Map<Long, String> replies = new ConcurrentHashMap<>();
  /**
   * Set for a handle once a position update has arrived for it.
   */
  final Map<Integer, Boolean> moved = new ConcurrentHashMap<>();
  volatile double progress;

  /** Connects, joins the role, loads the map and starts the game. */
  static RecordingClient join(GameServer gameServer, String role) {
    RecordingClient c = new RecordingClient();
    assertTrue(c.server.connect("localhost", gameServer.port));
    assertTrue(role + " refused", c.server.joinAsRole(role));
    // Both results are unused, but the map is loaded before startGame.
    c.server.getMapSize();
    c.server.getMap();
    c.server.startGame();
    return c;
  }

  /** Polls until the condition holds, for fifteen seconds at most. */
  static void await(String what, BooleanSupplier condition) throws InterruptedException {
    // A fifteen-second deadline, polled every 20 ms. The condition is tested again after each
    // sleep, and the wait fails only once the deadline has passed.
    long end = System.currentTimeMillis() + 15000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting: " + what);
      Thread.sleep(20);
    }
  }

  String property(int handle, String name) {
    Piece p = pieces.get(handle);
    // Gives null for an unknown piece or property, so polling conditions simply stay false.
    return p == null || p.getProperty(name) == null ? null : p.getProperty(name).getValue();
  }

  public void mapUpdate(Point[] grids, int[] values) {
    // The arrays are parallel: values[i] is the colour of grids[i].
    for (int i = 0; i < grids.length; i++)
      mapUpdate(grids[i], values[i]);
  }

  public void mapUpdate(Point grid, int value) {
    // Masked to RGB, so stored values compare directly with FIRE and the tests' hex colours.
    cells.put(grid, value & 0xFFFFFF);
    // fire only grows, so a cell that stopped burning still counts.
    if ((value & 0xFFFFFF) == FIRE)
      fire.add(grid);
    // An update makes a cell visible again.
    hidden.remove(grid);
  }

  public void invisibilizeMapPoints(Point[] grids) {
    for (Point p : grids)
      hidden.add(p);
  }

  public void invisibilizeMapPoint(Point grid) {
    hidden.add(grid);
  }

  public void addPiece(int id, String name, Position point, Enumeration actions,
      Enumeration properties, String type) {
    Piece p = new Piece(id, point, name, type);
    while (actions.hasMoreElements())
      p.addAction((Action) actions.nextElement());
    while (properties.hasMoreElements())
      p.setProperty((Property) properties.nextElement());
    pieces.put(id, p);
    // A piece that comes back into view no longer counts as removed.
    removed.remove(id);
  }

  public void updatePiece(int id, Property[] properties) {
    for (Property p : properties)
      pieces.get(id).setProperty(p);
  }

  public void updatePiece(int id, Position point) {
    pieces.get(id).setPosition(point);
    // Records that a position update, not just the initial placement, reached this piece.
    moved.put(id, true);
  }

  public void removePiece(int id) {
    // Only marks the handle; the Piece stays in pieces.
    removed.add(id);
  }

  public void destroyPiece(int id) {
    destroyed.add(id);
  }

  public void addPieceAction(int id, Action a) {
    pieces.get(id).addAction(a);
  }

  public void removePieceAction(int id, Action a) {
    pieces.get(id).removeAction(a);
  }

  public void actionReply(long id, boolean success, String msg) {
    replies.put(id, success + ":" + msg);
  }

  public void unitMessage(int id, String msg) {
    pieces.get(id).addMessage(msg);
  }

  public void connectionLost() {
  }

  public void mapLoadingProgressUpdate(double p) {
    progress = p;
  }
}
