package talderix.game.testgame;

import talderix.server.automaton.AutomatonEvent;
import talderix.server.core.LogManager;
import talderix.server.core.ReferenceHolder;
import talderix.server.core.Server;
import talderix.server.startup.StartServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

/* Testcase for the interface to the talderix server. */
public class ServerTest {
  /**
   * Shared action id counter; each action request takes the next value.
   */
  static int actionCtr = 0;
  static HashMap role2BufferedImage = new HashMap();
  static HashMap role2Frame = new HashMap();
  static Server server;
  static byte[] mapColors;
  static int repaintCtr = 0;
  static Dimension mapSize;

  /**
   * Never returns: after setup it loops forever issuing test moves.
   */
  public ServerTest(Server inServer) {
    server = inServer;
    LogManager logManager = ReferenceHolder.getLogManager();
    mapColors = server.getMap();
    mapSize = server.getMapSize();

    // Add some roles and init gfx for them
    initRoleGfx("RED_TEAM_LEADER");
    initRoleGfx("RED_TEAM_PLAYER1");
    initRoleGfx("RED_TEAM_PLAYER2");
    initRoleGfx("BLUE_TEAM_LEADER");
    initRoleGfx("BLUE_TEAM_PLAYER1");
    initRoleGfx("BLUE_TEAM_PLAYER2");

    // Pause between opening the frames and starting visibility updates.
    try {
      Thread.sleep(2000);
    } catch (Exception e) {}

    // Request (start) visibility updates
    ReferenceHolder.getVisibilityManager().startGame("RED_TEAM_LEADER");
    ReferenceHolder.getVisibilityManager().startGame("RED_TEAM_PLAYER1");
    ReferenceHolder.getVisibilityManager().startGame("RED_TEAM_PLAYER2");
    ReferenceHolder.getVisibilityManager().startGame("BLUE_TEAM_LEADER");
    ReferenceHolder.getVisibilityManager().startGame("BLUE_TEAM_PLAYER1");
    ReferenceHolder.getVisibilityManager().startGame("BLUE_TEAM_PLAYER2");
    // Seeds a FIRE event into the automaton queue so fire spreads during the test.
    AutomatonEvent event = new AutomatonEvent(AutomatonImpl.FIRE, 100);
    ReferenceHolder.getQManager().addEventToQueue(event, 200, 50);
    while(true){
      try {
        while(true) {
          Thread.sleep(1000);
          logManager.log("ServerTest: Has slept for 1 second, invoking action on void.");
          try {
            // Unit indices 0 to 3 are fixed per role, the same mapping actionCompleted uses.
            server.actionOnPosition("RED_TEAM_PLAYER1",  actionCtr++, 0, "Move", 200d, 50d);
            server.actionOnPosition("RED_TEAM_PLAYER2",  actionCtr++, 1, "Move", 200d, 50d);
            server.actionOnPosition("BLUE_TEAM_PLAYER1",  actionCtr++, 2, "Move", 200d, 50d);
            server.actionOnPosition("BLUE_TEAM_PLAYER2",  actionCtr++, 3, "Move", 200d, 50d);
            // Long sleep lets the moves run; an exception from any call lands in the catch below.
            Thread.sleep(1000000);
          } catch (Exception e) {
            System.out.println("EXCEPTION: " + e.getMessage());
            // Abort latest action, should make the unit immediately stand still.
            actionCtr--;
            server.abortAction("RED_TEAM_PLAYER1", (actionCtr - 1));
          }
          logManager.log("ServerTest: Action invoked, sleeping...");
          Thread.sleep(3000);
        }
      } catch (Exception e) {
        System.out.println("EXCEPTION: " + e.getMessage());
      }
    }
  }
  /**
   * Starts the server with these arguments and ServerTestClient as its client, then the monitor and
   * the test.
   */
  public static void main(String[] args) {
    ReferenceHolder.setComClient(new ServerTestClient());
    StartServer.main(args);
    new AutomatonMonitor(ReferenceHolder.getAutomatonMap());
    new ServerTest(ReferenceHolder.getComServer());
  }
  /**
   * One frame per role showing the darkened map, stored by role for the static pixel methods.
   */
  private void initRoleGfx(String role) {
    // Create a frame with gfx to keep track of what's going on...
    BufferedImage bufImg = new BufferedImage(mapSize.width, mapSize.height, BufferedImage.TYPE_INT_RGB);
    for(int x = 0; x < mapSize.width; x++) {
      for(int y = 0; y < mapSize.height; y++) {
        // Init the image as the map is initially: three bytes (red, green, blue) a cell.
        int i = (y * mapSize.width + x) * 3;
        Color mapColor = new Color(mapColors[i] & 0xFF, mapColors[i + 1] & 0xFF, mapColors[i + 2] & 0xFF);
        bufImg.setRGB(x, y, mapColor.darker().getRGB());
      }
    }
    ImageIcon imgIcon = new ImageIcon(bufImg);
    JLabel iconLabel = new JLabel(imgIcon);
    JFrame frame = new JFrame("Role: '" + role + "'");
    frame.addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          // Closing any role window ends the whole program.
          System.exit(0);
        }
      }
    );
    frame.getContentPane().add(iconLabel, BorderLayout.CENTER);
    frame.pack();
    frame.setVisible(true);
    role2BufferedImage.put(role, bufImg);
    role2Frame.put(role, frame);
  }
  /**
   * Called when a role's action completes; gives that role a new Move to a random point inside the
   * automaton map. Other roles get nothing.
   */
  public static void actionCompleted(String role) {
    // Initiate a new move-action on random destination.
    // Create two random coordinates...
    double newX = Math.random() * ReferenceHolder.getAutomatonMap().getXBound();
    double newY = Math.random() * ReferenceHolder.getAutomatonMap().getYBound();
    if(role.equals("RED_TEAM_PLAYER1")) {
      server.actionOnPosition(role, actionCtr++, 0, "Move", newX, newY);
    } else if(role.equals("RED_TEAM_PLAYER2")) {
      server.actionOnPosition(role, actionCtr++, 1, "Move", newX, newY);
    } else if(role.equals("BLUE_TEAM_PLAYER1")) {
      server.actionOnPosition(role, actionCtr++, 2, "Move", newX, newY);
    } else if(role.equals("BLUE_TEAM_PLAYER2")) {
      server.actionOnPosition(role, actionCtr++, 3, "Move", newX, newY);
    }
  }
  public static void refresh(String role) {
    JFrame frame = (JFrame) role2Frame.get(role);
    if(frame != null) {
      frame.repaint();
    }
  }
  /**
   * Roles without a frame are ignored.
   */
  public static void updatePixel(String role, int x, int y, Color color) {
    BufferedImage bufImg = (BufferedImage) role2BufferedImage.get(role);
    if(bufImg != null) {
      bufImg.setRGB(x, y, color.getRGB());
      ((JFrame) role2Frame.get(role)).repaint();
    }
  }
  public static void restorePixel(String role, int x, int y) {
    BufferedImage bufImg = (BufferedImage) role2BufferedImage.get(role);
    if(bufImg != null) {
      // Back to the map's initial colour, darkened as the frame started.
      int i = (y * mapSize.width + x) * 3;
      Color mapColor = new Color(mapColors[i] & 0xFF, mapColors[i + 1] & 0xFF, mapColors[i + 2] & 0xFF);
      bufImg.setRGB(x, y, mapColor.darker().getRGB());
      ((JFrame) role2Frame.get(role)).repaint();
    }
  }
}
