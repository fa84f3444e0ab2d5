/*
 * Stands in for the game server, answering the client with fixed roles, a fixed map and counted
 * action ids while logging each connect, join, start, action and abort as a line in calls. Tests
 * read calls and the loading flag from their own thread while the client appends from its
 * connecting thread.
 */
package talderix.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

/** A game server that records what the client asks of it. Its map is 400 x 300, all one colour. */
class RecordingServer extends ServerAdapter {
  /**
   * Red 200 and green 100, which the dimmed map test expects at three quarters.
   */
  static final int MAP_COLOR = 0xC86400;

  final Client client;
  /**
   * Appended from the client's threads and read from the test thread, so copy-on-write is used.
   */
  final List<String> calls = new CopyOnWriteArrayList<>();
  String roles = "A\nB";
  /**
   * Set false to make joinAsRole refuse every role.
   */
  boolean joins = true;
  boolean loadingShownWhileMapLoads;
  long lastId = 0;

  RecordingServer(Client client) {
    this.client = client;
  }

  public boolean connect(String host, int port) {
    calls.add("connect " + host + ":" + port);
    return true;
  }

  public void disconnect() {
    calls.add("disconnect");
  }

  public StringTokenizer getAvailableRoles() {
    return new StringTokenizer(roles, "\n");
  }

  public boolean joinAsRole(String role) {
    calls.add("join " + role);
    return joins;
  }

  public Dimension getMapSize() {
    return new Dimension(400, 300);
  }

  public Image getMap() {
    // Reports progress halfway and then complete, so the client's loading display is driven before
    // the map returns.
    loadingShownWhileMapLoads = Swing.showing("Loading");
    client.mapLoadingProgressUpdate(0.5);
    client.mapLoadingProgressUpdate(1);
    BufferedImage map = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    Graphics g = map.getGraphics();
    g.setColor(new Color(MAP_COLOR));
    g.fillRect(0, 0, 400, 300);
    return map;
  }

  public void startGame() {
    calls.add("start");
  }

  public long doAction(int handle, Action action) {
    calls.add("do " + handle + " " + action);
    // Ids count up from 1, so the first action sent gets id 1.
    return ++lastId;
  }

  public void abortAction(long actionId) {
    calls.add("abort " + actionId);
  }
}
